/*
 * Base activity that app screens extend, sharing one AppConfig application object and one bound
 * SocketService. onCreate reads a screen name and a two-character animation code from the saved
 * state or the intent, then registers a local receiver for the app-wide action. onStart binds the
 * socket service and onStop unbinds it. onResume records the time zone and locale in AppConfig,
 * starts the runtime permission check when none is running, and reconnects the socket once it is
 * bound. finish applies an exit animation chosen by the code's second character, and
 * receivedSocket and setHomeHubStateAll are empty hooks a subclass can override.
 */
package net.elvotro.jinjin.xcop.common.widget;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;
import java.util.TimeZone;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.common.broadcast.KneetMessageLocalBroadCast;
import net.elvotro.jinjin.xcop.common.socket.SocketService;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.DialogUtils;
import net.elvotro.jinjin.xcop.common.util.RecycleUtils;

public class CustomActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; it
     * covers all seven requested permissions, not only storage.
     */
    private final int MY_PERMISSION_REQUEST_STORAGE = 100;
    private Dialog mDialog;
    /**
     * Filled from the "ACT_NAME" extra or the saved state and may be null.
     */
    private String mActName = "";
    /**
     * Two-character animation code. finish reads only from the second character on, and onCreate
     * defaults it to "00" when absent.
     */
    private String mActAnim = "";
    private AppConfig mAppConfig;
    /**
     * Becomes true only in exitPermissionCheckSuccess. onResume sets it back to false before each
     * new check.
     */
    private Boolean mIsPermission = false;
    /**
     * True while a permission check is in progress, so that onResume does not start a second
     * request over the one already shown. Only exitPermissionCheckSuccess clears it, so it stays
     * true after the user cancels the retry dialog.
     */
    private Boolean mIsPermissionCheckLogic = false;
    private Boolean mIsResume = false;

    /** Socket */
    private SocketService mSocketService;

    protected static final int BACK_PRESS_VALID_TIME = 2000;

    /** Socket Service **/
    public SocketService getSocketService() {
        return mSocketService;
    }

    public void setSocketService(SocketService socketService) {
        this.mSocketService = socketService;
    }

    /**
     * Replaces the whole code. For example, "03" gives "3" in finish, which selects
     * right_in/left_out; a one-character value gives "" and falls through to the last branch.
     */
    public void setAnimFinish(String sVal) {
        mActAnim = sVal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast succeeds only when the app's Application class is AppConfig.
        mAppConfig = (AppConfig) getApplicationContext();
        // Saved state takes priority over the intent, so after recreation AppConfig is reloaded
        // from the bundle that onSaveInstanceState filled.
        if (savedInstanceState != null) {
            mAppConfig.loadApplication(savedInstanceState);
            mActName = savedInstanceState.getString("ACT_NAME");
            mActAnim = savedInstanceState.getString("ACT_ANIM");
        } else {
            Intent intent = getIntent();
            mActName = intent.getStringExtra("ACT_NAME");
            mActAnim = intent.getStringExtra("ACT_ANIM");
        }
        // The default keeps the substring call in finish from failing; "00" yields "0", which
        // matches no animation.
        if (mActAnim == null) {
            mActAnim = "00";
        }

        /* ---------------------------------------------------------------------
        / Start ~ 서버 푸쉬메시지 받는부분
        ----------------------------------------------------------------------*/

        LocalBroadcastManager.getInstance(this).registerReceiver(mKneetMessageReceiver, new IntentFilter("Kneet.LocalBoradCast.App"));

        /* ---------------------------------------------------------------------
        / End ~ 서버 푸쉬메시지 받는부분
        ----------------------------------------------------------------------*/

    }

    /*
     * 최초 들어 왔을때와 두번째 여는 경우 Resume  해 줌.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DLog.v("onResume");

        // Refreshed on every resume, so time zone or locale changes made while the screen was
        // paused reach AppConfig.
        TimeZone tz = TimeZone.getDefault();
        String sTZ_ID = tz.getID();
        mAppConfig.setTimezone_Id(sTZ_ID);
        mAppConfig.setLanguage_Id(getApplicationContext().getResources().getConfiguration().locale.getLanguage());
        mAppConfig.setCountry_Id(getApplicationContext().getResources().getConfiguration().locale.getCountry());

        DLog.v("onResume");
        // Resetting mIsPermission makes getIsPermission report false until this check ends.
        if (mIsPermissionCheckLogic == false) {
            mIsPermission = false;
            checkPermissionInit();
        }
        DLog.v("isAppIsInBackground = " + isAppIsInBackground());
        // bindService is asynchronous, so on the first resume after onStart mSocketService is
        // usually still null and no reconnect happens here.
        if (mAppConfig.getIsSocket()) {
            if (mSocketService != null) {
                if (!mSocketService.isSocketClientConnected()) {
                    mSocketService.socketConnect();
                }
            }
        }

        mIsResume = true;

    }

    @Override
    protected void onPause() {
        super.onPause();

        DLog.v("onPause");
        DLog.v("isAppIsInBackground = " + isAppIsInBackground());

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Unbinds also when the binder has not arrived yet; unbindService throws for a connection
        // that is not registered, hence the catch.
        if (mAppConfig.getIsSocket()) {
            try {
                unbindService(mServiceConnection);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        DLog.v("onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts the service if it is not running; the binding is released in
        // onStop.
        if (mAppConfig.getIsSocket()) {
            Intent intent = new Intent(this, SocketService.class);
            bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The progress dialog is dismissed on every finish, so an open spinner does not outlive
        // the screen.
        dialog_dismiss();
        // For example, code "12" gives "2", which selects the bottom slide pair.
        String sAnimFinish = mActAnim.substring(1);

        if (sAnimFinish.equals("1"))
            overridePendingTransition(R.anim.abc_slide_in_top,R.anim.abc_slide_out_top);
        else if (sAnimFinish.equals("2"))
            overridePendingTransition(R.anim.abc_slide_in_bottom,R.anim.abc_slide_out_bottom);
        else if (sAnimFinish.equals("3"))
            overridePendingTransition(R.anim.right_in,R.anim.left_out);
        else if (sAnimFinish.equals("4"))
            overridePendingTransition(R.anim.left_in,R.anim.right_out);
        else if (Constants.CHANGE_EVENT_CHECK == false)
            overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        // Exceptions are only logged, so super.onDestroy still runs if the unregister or the view
        // recycling fails.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mKneetMessageReceiver);
            RecycleUtils recycleUtils = new RecycleUtils();
            // Walks the whole view tree from the decor view through RecycleUtils before the
            // activity is torn down.
            recycleUtils.recursiveRecycle(getWindow().getDecorView());
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart and reloads the same values as onCreate. ACT_NAME is not restored
        // here, so it keeps the value onCreate read.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mAppConfig.loadApplication(savedInstanceState);
            mActAnim = savedInstanceState.getString("ACT_ANIM");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // saveApplication returns the bundle that ACT_ANIM is then written into.
        mAppConfig.saveApplication(outState).putString("ACT_ANIM",mActAnim);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Shows a non-cancelable spinner only when no dialog is held. Repeated calls therefore show
     * one spinner, and a single dialog_dismiss closes it.
     */
    public void dialog_show() {
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.NTLES_Dialog1);
            mDialog.addContentView(new ProgressBar(this, null,
                    android.R.attr.progressBarStyleInverse),
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            mDialog.setCancelable(false);
            mDialog.show();
        }

    }

    /**
     * Behaves like dialog_show but uses the NTLES_Dialog2 style, and it shares the same mDialog
     * slot.
     */
    public void dialog_show1() {
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.NTLES_Dialog2);
            mDialog.addContentView(new ProgressBar(this, null,
                            android.R.attr.progressBarStyleInverse),
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    public void dialog_dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Clearing the field lets the next dialog_show or dialog_show1 build a new dialog.
            mDialog = null;
        }

    }

    /*
     * permission 권한 처리 여부
     */
    public Boolean getIsPermission() {
        return mIsPermission;
    }

    /*
     * Permission Check 위한 호출 Function.
     */
    private void checkPermissionInit() {
        // The flag is set before branching, so both paths end in exitPermissionCheckSuccess or
        // leave the flag set while a request is pending.
        mIsPermissionCheckLogic = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            // Below Marshmallow, permissions are granted at install, so the check counts as
            // passed.
            mAppConfig.setPermission_External_Storage(true);
            exitPermissionCheckSuccess();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        // If any one of the seven permissions is missing, all seven are requested together; if all
        // are held, the check completes at once.
        if (checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[] {
                            Manifest.permission.VIBRATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.CHANGE_WIFI_STATE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
            }, MY_PERMISSION_REQUEST_STORAGE);
        } else {
            mAppConfig.setPermission_External_Storage(true);
            exitPermissionCheckSuccess();

        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is handled; other codes are ignored.
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_STORAGE: {
                // The decision re-queries checkSelfPermission instead of reading grantResults, so
                // a permission granted elsewhere also counts.
                if (checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Confirm runs checkPermission again, which can repeat this dialog as long as
                    // the user keeps denying. Cancel stores false and broadcasts the exit request.
                    DialogUtils.confirm(this,
                            getString(R.string.MSG_TITLE_000), getString(R.string.MSG923),
                            getString(R.string.MSG_BTN_CONFIRM), getString(R.string.MSG_BTN_CANCEL), new
                                    DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    checkPermission();
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    mAppConfig.setPermission_External_Storage(false);
                                    Intent intent = new Intent("Kneet.LocalBoradCast.App");
                                    // The INTENT_NAME_TYPE value becomes the messageType in
                                    // mKneetMessageReceiver, which finishes the activity.
                                    intent.putExtra("INTENT_NAME_TYPE", "INTENT_ACTION_APP_EXIT");
                                    intent.putExtra("INTENT_ACTION_APP_EXIT", true);
                                    LocalBroadcastManager.getInstance(CustomActivity.this).sendBroadcast(intent);
                                }
                            }
                    });
                } else {
                    mAppConfig.setPermission_External_Storage(true);
                    exitPermissionCheckSuccess();
                }
            }
        }
    }

    /*
     * Permission Check 완료되었을때 처리.
     */
    void exitPermissionCheckSuccess() {
        DLog.v("exitPermissionCheckSucess");
        // Clearing the in-progress flag lets the next onResume run a fresh check.
        mIsPermission = true;
        mIsPermissionCheckLogic = false;
    }

    /********************************************************************************
     /** Socket Service
     *********************************************************************************/
    public Boolean getSocketState() {

        // Returns false both when the service is not bound yet and when it is bound but its client
        // is not connected.
        Boolean isSocketState = false;
        if (getSocketService() != null) {
            if (getSocketService().isSocketClientConnected()) {
                isSocketState = true;
            }
        }
        return isSocketState;
    }

    /**
     * Uses the same binding as onStart, so it can rebind after disconnectSocketService.
     */
    public void initSocketService() {
        if (mAppConfig.getIsSocket()) {
            Intent intent = new Intent(this, SocketService.class);
            bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Disconnects the socket before unbinding; nulling the field then makes getSocketState report
     * false.
     */
    public void disconnectSocketService() {
        if (mAppConfig.getIsSocket()) {
            if (getSocketService() != null) {
                getSocketService().socketDisconnect();
            }
            unbindService(mServiceConnection);
            mSocketService = null;
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // 서비스와 연결되었을 때 호출되는 메서드

            // 서비스 객체를 전역변수로 저장
            DLog.i("onServiceConnected!!");
            // The cast requires the service to return a SocketService.socketClientBinder from its
            // binding.
            SocketService.socketClientBinder binder = (SocketService.socketClientBinder) service;
            mSocketService = binder.getService(); //서비스 받아옴
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // 서비스와 연결이 끊겼을 때 호출되는 메서드
            DLog.i("onServiceDisconnected!!");
            // Android calls this when the connection is lost, not on unbindService, so onStop's
            // unbind leaves mSocketService holding the last service.
            mSocketService = null;
            DLog.i("onServiceDisconnected11!!");
        }
    };

    public void setHomeHubStateAll(){
        //Override
    }

    /********************************************************************************
     /** Socket Service END
     *********************************************************************************/
    private KneetMessageLocalBroadCast mKneetMessageReceiver = new KneetMessageLocalBroadCast() {
        @Override
        public void onMessage(String messageType, Intent intentData) {
            super.onMessage(messageType, intentData);
            // The exit request closes every screen that hears it; every other local broadcast on
            // the app action is handed to receivedSocket.
            if (messageType.equals("INTENT_ACTION_APP_EXIT")) {
                finish();
                return;
            }
            receivedSocket(intentData);
        }
    };

    /**
     * Receives every broadcast on the app action except the exit request; it does nothing unless a
     * subclass overrides it.
     */
    public void receivedSocket(Intent intentReceived) {
        //Override
    }

    /**
     * Returns true when a running process is named after this package. When that process is in the
     * foreground, it also sets RESULT_CANCELED.
     */
    public boolean isRunningProcess() {
        boolean isRunning = false;

        ActivityManager actMng = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = actMng.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rap : list) {
            if (rap.processName.equals(getPackageName())) {
                if (rap.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // RESULT_CANCELED is set only when the process is in the foreground.
                    this.setResult(RESULT_CANCELED);
                }
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    /**
     * Starts from true and turns false only when this package appears in a foreground process
     * (Lollipop and later) or owns the top activity (older versions).
     */
    private boolean isAppIsInBackground() {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // 5.0 and above: running processes; older: top task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Asks only for the single top task, whose top activity decides the result.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }
}
