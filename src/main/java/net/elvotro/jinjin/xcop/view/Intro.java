/*
 * Startup screen that prepares the app and hands over to MainActivity. onCreate creates the
 * download folders, resets the AppConfig flags, stores the internal files path and display
 * metrics, and then posts MSG_COM_ACTINIT. That message reposts itself every 10 ms until
 * getIsPermission returns true. After that, actinit shows a dialog and posts MSG_COM_START, and
 * startApp opens MainActivity for a result with request code ACT_MAIN. When MainActivity returns,
 * onActivityResult finishes this screen, so Intro only waits in the back stack while the main
 * screen runs.
 */
package net.elvotro.jinjin.xcop.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.FileUtil;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.common.widget.CustomActivity;

public class Intro extends CustomActivity {
    private Activity act;
    private AppConfig appConfig;

    private final int MY_PERMISSION_REQUEST_STORAGE = 100;

    private Intent intent;
    private ProgressDialog progdialog;
    private File fDownFile;

    private static final int MSG_COM_ACTINIT = 1;
    private static final int MSG_COM_VERCHECK = 2;
    private static final int MSG_COM_START = 3;

    private int iType = 0;
    private Util util = new Util();

    private Handler ComHandler = new Handler(new IncomingHandlerCallBack());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DLog.v("onCreate");
        act = this;
        appConfig = (AppConfig) act.getApplicationContext();

        // 1. 폴더생성
        FileUtil.makeDirectory(Constants.PATH_DOWNLOAD);
        FileUtil.makeDirectory(Constants.PATH_DOWNLOAD_EVENT);
        FileUtil.makeDirectory(Constants.PATH_DOWNLOAD_DRIVING);
        FileUtil.makeDirectory(Constants.PATH_DOWNLOAD_PARKING);
        // This image folder is the parent that FilePlayerActivity.getOutputMediaFile needs,
        // because that method creates only the per-day folder beneath it.
        FileUtil.makeDirectory(Constants.PATH_DOWNLOAD_IMAGE);
        FileUtil.makeDirectory(Constants.PATH_DOWNLOAD_FIRMWARE);

        View viewToLoad = LayoutInflater.from(act).inflate(R.layout.intro, null);
        act.setContentView(viewToLoad);

        // 1. Init Java Property
        appConfig.initAll();
        // Clears the stored state, then marks that startup is running. setExit clears the intro
        // flag again, and setFinish only logs it.
        appConfig.setIntro(true);
        appConfig.setGoErr(false);
        appConfig.setMain(false);

        // Stores the app-private files directory path for other screens to read from AppConfig.
        appConfig.setDataFolder(getFilesDir().getAbsolutePath());

        setDisplayInfo();

        // Starts the message chain: ACTINIT, then START.
        ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_ACTINIT), 10);
    }

    private void setDisplayInfo() {
        float scale = util.getDisplayScale(act);
        appConfig.setScale(scale);

        // The helpers return the display size as strings, which str2int turns into pixel counts
        // for AppConfig.
        int iHeight = util.str2int(util.getMyDisplayHeight(act));
        int iWidth = util.str2int(util.getMyDisplayWidth(act));

        appConfig.setDisplayHeight(iHeight);
        appConfig.setDisplayWidth(iWidth);
    }

    private void actinit() {
        dialog_show1();
        // Posting MSG_COM_START, rather than calling startApp directly, lets startApp run after
        // the current message has returned.
        ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_START), 10);

    }

    private void startApp() {
        gotoLoginStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-OK result finishes Intro for any request code. An OK result finishes it only for
        // ACT_MAIN and is otherwise ignored.
        if (resultCode != Activity.RESULT_OK) {
            setFinish();
        } else {
            switch (requestCode) {
                // returned from MainActivity
                case Constants.ACT_MAIN: {
                    setFinish();

                    break;
                }

            }
        }
    }

    /**
     * Request code ACT_MAIN must match the case in onActivityResult. CLEAR_TOP with SINGLE_TOP reuses
     * an existing MainActivity instead of stacking a new one.
     */
    void gotoLoginStart() {
        // Closes the startup dialog before MainActivity opens.
        dialog_dismiss();
        Intent intent = new Intent(act, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        util.callActivityForResultNoAnim(act, intent, Constants.ACT_MAIN);

    }

    /**
     * 앱 종료
     */
    private void setFinish() {
        dialog_dismiss();
        DLog.v("appConfig.getIntro()=" + appConfig.getIntro());

        act.finish();
    }

    /**
     * 앱 종료
     */
    private void setExit() {
        dialog_dismiss();

        appConfig.setIntro(false);
        DLog.v(appConfig.getIntro());

        finish();
    }

    private class IncomingHandlerCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            iType = msg.what;

            switch (msg.what) {
            //초기화 함수
                case MSG_COM_ACTINIT: {
                    DLog.v("MSG_COM_ACTINIT");
                    // iType has just been set to MSG_COM_ACTINIT, so reposting iType retries this
                    // same step every 10 ms until getIsPermission returns true.
                    if (getIsPermission()) {
                        actinit();
                    } else {
                        DLog.v("MSG_COM_ACTINIT");
                        ComHandler.sendMessageDelayed(ComHandler.obtainMessage(iType), 10);
                    }

                    break;
                }
                case MSG_COM_START: {
                    startApp();
                    break;
                }
            }

            // Returning true marks every message as handled, including message codes that neither
            // case matches.
            return true;
        }
    }

}
