/*
 * Settings screen that sends three device commands over a socket, each behind a confirm dialog:
 * factory reset, SD format and deletion of all user areas. On open, a handler polls the socket
 * state and, once it is ready, asks the device to stop recording; a successful record-stop reply
 * triggers a stop-VF request, giving the chain record stop, stop VF, dismiss. Socket connect and
 * disconnect events and JSON replies all arrive through receivedSocket, which dispatches replies
 * on msg_id and shows toasts or alerts. The mFactReset flag is shared between the reset button and
 * the disconnect path and decides whether a disconnect alerts the user or leaves quietly. Every
 * exit posts MSG_COM_GOTO_MAIN to ComHandler, which finishes the screen with an END_FLAG result.
 */
package net.elvotro.jinjin.xcop.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.AmbaJsonParser;
import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.common.gps.LocationTrack;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.DialogUtils;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.common.widget.CustomActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket traffic reaches this screen through the overridden receivedSocket hook, and the activity
 * is itself the click listener for its buttons; the socket, progress-dialog and state helpers it
 * calls are inherited, since none is declared here.
 */
public class SettingSystemActivity extends CustomActivity implements View.OnClickListener {

    /**
     * Message code that makes the handler call onBackPressedEnd; it is posted 500 ms after alerts
     * and errors and 1500 ms after a confirmed factory reset.
     */
    private static final int MSG_COM_GOTO_MAIN = 1;
    /**
     * Message code of the socket-ready poll that re-posts itself until the record-stop request can
     * be sent.
     */
    private static final int MSG_COM_SOCKET_RECORD_STOP = 2;
    private Activity act = null;
    private AppConfig appConfig = null;
    ArrayList<HashMap<String, Object>> alSetting = new ArrayList<HashMap<String, Object>>();
    /**
     * Created during construction, which runs on the main thread, so this Handler is bound to the
     * main looper and its callbacks may touch views and dialogs.
     */
    Handler ComHandler = new Handler(new IncomingHandlerCallBack());
    private Util util = new Util();
    private int iType = 0;
    /**
     * True once a factory reset has been sent or confirmed; a later disconnect then closes the
     * progress dialog and leaves without the MSG804 alert.
     */
    private Boolean mFactReset = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.act = this;
        // The application object must be an AppConfig, or the cast throws; it holds the auth
        // token, the socket flags and the cached settings map used below.
        this.appConfig = (AppConfig)this.act.getApplicationContext();

        // Keeps the display on for as long as this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setting_system);
        displayView();
        // Starts the record-stop poll 10 ms after the layout is set. The handler re-posts itself
        // every 10 ms, with no retry limit, until getSocketState() is true or the screen finishes.
        this.ComHandler.sendMessageDelayed(this.ComHandler.obtainMessage(MSG_COM_SOCKET_RECORD_STOP), 10);
    }

    /**
     * Attaches this activity as the click listener of the back button and the three command
     * buttons, so all four are handled in onClick.
     */
    private void displayView() {

        util.getView(this.act, R.id.btnBack).setOnClickListener(this);
        util.getView(this.act, R.id.btnFactorySet).setOnClickListener(this);
        util.getView(this.act, R.id.btnSdFormat).setOnClickListener(this);
        util.getView(this.act, R.id.btnUseaAreaDel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each command button only opens a confirm dialog; a command is sent only when the
        // positive button is pressed, while the negative button and cancel just close the dialog.
        switch (v.getId()){
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnFactorySet:
               // Factory reset sends AMBA_SET_SETTING with type factoryReset and param "1" and
               // shows the progress dialog first; the reply is handled under the AMBA_SET_SETTING
               // case in receivedSocket.
               DialogUtils.confirm(act, act.getString(R.string.MSG_TITLE_000), act.getString(R.string.MSG806), act.getString(R.string.MSG_BTN_CONFIRM), act.getString(R.string.MSG_BTN_CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    try {
                                        dialog_show();
                                        // Set before sending so that the disconnect that follows
                                        // the reset returns without the MSG804 alert (see the
                                        // check in receivedSocket).
                                        mFactReset = true;
                                        JSONObject jsonSend = new JSONObject();
                                        jsonSend.put("token", appConfig.getAuth_Token());
                                        jsonSend.put("msg_id", AmbaJsonParser.AMBA_SET_SETTING);
                                        jsonSend.put("type", "factoryReset");
                                        jsonSend.put("param", "1");
                                        DLog.v(jsonSend.toString());
                                        getSocketService().send(jsonSend.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs after the try block, so the confirm dialog closes
                                    // whether or not the message was built and sent.
                                    dialog.dismiss();
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    dialog.dismiss();
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.btnSdFormat:
               // SD format sends AMBA_FORMAT with param "D" and shows no progress dialog; the
               // MSG924 toast appears only when the reply carries rval 0.
               DialogUtils.confirm(act, act.getString(R.string.MSG_TITLE_000), act.getString(R.string.MSG808), act.getString(R.string.MSG_BTN_CONFIRM), act.getString(R.string.MSG_BTN_CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    try {
                                        JSONObject jsonSend = new JSONObject();
                                        jsonSend.put("token", appConfig.getAuth_Token());
                                        jsonSend.put("msg_id", AmbaJsonParser.AMBA_FORMAT);
                                        jsonSend.put("param", "D");
                                        DLog.v(jsonSend.toString());
                                        getSocketService().send(jsonSend.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    dialog.dismiss();
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.btnUseaAreaDel:
               // Deletes all user areas through the same AMBA_SET_SETTING message with type
               // allUserAreaDelete; the MSG925 toast appears only when the reply's param equals
               // "Success".
               DialogUtils.confirm(act, act.getString(R.string.MSG_TITLE_000), act.getString(R.string.MSG809), act.getString(R.string.MSG_BTN_CONFIRM), act.getString(R.string.MSG_BTN_CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    try {
                                        JSONObject jsonSend = new JSONObject();
                                        jsonSend.put("token", appConfig.getAuth_Token());
                                        jsonSend.put("msg_id", AmbaJsonParser.AMBA_SET_SETTING);
                                        jsonSend.put("type", "allUserAreaDelete");
                                        jsonSend.put("param", "1");
                                        DLog.v(jsonSend.toString());
                                        getSocketService().send(jsonSend.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    dialog.dismiss();
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                break;

            default:
                break;
        }
    }

    /**
     * Every delayed MSG_COM_GOTO_MAIN ends here: it reports RESULT_CANCELED with END_FLAG true to
     * the caller and then finishes this screen.
     */
    private void onBackPressedEnd() {
        Intent mIntent = new Intent();
        mIntent.putExtra("END_FLAG", true);
        this.act.setResult(Activity.RESULT_CANCELED, mIntent);
        this.finish();

    }

    @Override
    public void receivedSocket(Intent intentReceived) {

        // INTENT_NAME_TYPE selects one of three paths: connect, disconnect, or any other value,
        // which is treated as a device reply carrying RESULT_STATE and RESULT.
        String nameType = intentReceived.getStringExtra("INTENT_NAME_TYPE");
        if(nameType.equals("INTENT_ACTION_SOCKET_CONNECT")){
            DLog.v("INTENT_ACTION_SOCKET_CONNECT");
            appConfig.setIsSocketConnect(true);
        }else if(nameType.equals("INTENT_ACTION_SOCKET_DISCONNECT")){
            DLog.v("INTENT_ACTION_SOCKET_DISCONNECT");
            // Runs only on a change from connected to disconnected: it clears the cached settings
            // and stores the last location in preferences as strings, so a longitude of 127.5 is
            // saved as "127.5"; without a location it shows the settings alert instead.
            if(appConfig.getIsSocketConnect()){
                appConfig.getHmSetting().clear();
                LocationTrack locationTrack = new LocationTrack(SettingSystemActivity.this);
                if (locationTrack.canGetLocation()) {
                    double longitude = locationTrack.getLongitude();
                    double latitude = locationTrack.getLatitude();
                    util.setPreferences(act, "longitude", "" + longitude);
                    util.setPreferences(act, "latitude", "" + latitude);
                } else {
                    locationTrack.showSettingsAlert();
                }
            }
            // Cleared after the check above, so a second disconnect in a row skips the cache clear
            // and the location save.
            appConfig.setIsSocketConnect(false);
            // Without a reset in progress, the user must confirm the MSG804 alert before the
            // screen leaves; after a reset the screen leaves 500 ms later without asking.
            if(!mFactReset){
               DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000), act.getString(R.string.MSG804),
                        act.getString(R.string.MSG_BTN_CONFIRM), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
                                    dialog.dismiss();
                                }

                            }
                        });
            }else{
                dialog_dismiss();
                ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
            }
        }else{
            // RESULT_STATE defaults to 0, so a reply without this extra is still parsed; replies
            // with any other state are ignored.
            int receivedState = intentReceived.getIntExtra("RESULT_STATE", 0);
            if (receivedState == 0) {
                try {
                    String result = intentReceived.getStringExtra("RESULT");
                    JSONObject joResult = new JSONObject(result);
                    // A nonzero rval counts as an error for any msg_id and is checked before the
                    // msg_id dispatch; a reply with rval 0 or with no rval goes on to the switch
                    // below.
                    if (joResult.has("rval") && joResult.getInt("rval") != 0) {
                        dialog_dismiss();
                        // System busy is the only error that keeps the screen open: after the user
                        // confirms, the record-stop request is sent again.
                        if (joResult.getInt("rval") == AmbaJsonParser.AMBA_ERROR_SYSTEM_BUSY)
                        {
                           DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000),
                                    act.getString(R.string.MSG927),
                                    act.getString(R.string.MSG_BTN_CONFIRM),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                sendSocketRecordStop();
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                        }
                        else if (Constants.ERR_ALERT_DISP)
                        {
                            DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000) + "\n" + "ERROR TYPE" + " : " + AmbaJsonParser.getAmbaErrorMessage(joResult.getInt("rval")), result,
                                    act.getString(R.string.MSG_BTN_CONFIRM), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                disconnectSocketService();
                                                appConfig.setIsSocket(false);
                                                ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);

                                                dialog.dismiss();
                                            }

                                        }
                                    });
                        }
                        else
                        {
                            disconnectSocketService();
                            appConfig.setIsSocket(false);
                            ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
                        }

                    }else{
                        // getInt throws JSONException if msg_id is missing, and the outer catch
                        // only prints it, so such a reply is dropped.
                        switch (joResult.getInt("msg_id")) {
                            case AmbaJsonParser.AMBA_NOTIFICATION:
                                // A notification that video recording has started triggers another
                                // record-stop request, so recording is stopped again while this
                                // screen is open.
                                if (joResult.getString("type").equals("starting_video_record")) sendSocketRecordStop();
                                break;
                            //AMBA_RECORD_STOP:
                            case AmbaJsonParser.AMBA_RECORD_STOP:
                                // The record-stop reply closes the progress dialog and, on rval 0,
                                // reopens it while the stop-VF request is sent.
                                dialog_dismiss();
                                if (joResult.getInt("rval") == 0)
                                {
                                    dialog_show();
                                    sendSocketStopVf();
                                }
                                break;
                            //AMBA_STOP_VF:
                            case AmbaJsonParser.AMBA_STOP_VF:
                                // The stop-VF reply ends the chain started in onCreate by closing
                                // the progress dialog.
                                dialog_dismiss();
                                if (joResult.getInt("rval") == 0)
                                {
                                }
                                break;
                            case AmbaJsonParser.AMBA_SET_SETTING:
                                // getString throws if type or param is absent, which ends
                                // processing of this reply in the catch below.
                                String type = joResult.getString("type");
                                String param = joResult.getString("param");
                                if(type.equals("allUserAreaDelete")){
                                    if(param.equals("Success")){
                                       util.setShowToast(act, util.getString(act, R.string.MSG925), Toast.LENGTH_SHORT);
                                    }
                                }else if(type.equals("factoryReset")){
                                    // The socket is closed and the screen leaves 1.5 s later,
                                    // without holding the UI thread. mFactReset is set again here
                                    // so the disconnect event that follows takes the no-alert path.
                                    if(param.equals("1")){
                                       util.setShowToast(act, util.getString(act, R.string.MSG926), Toast.LENGTH_SHORT);
                                        disconnectSocketService();
                                        mFactReset = true;
                                        appConfig.setIsSocket(false);
                                        // The 1500 ms delay gives the MSG926 toast time to appear
                                        // before the screen finishes.
                                        ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 1500);
                                    }
                                }
                                break;
                            case AmbaJsonParser.AMBA_FORMAT:
                                if (joResult.getInt("rval") == 0){
                                   util.setShowToast(act, util.getString(act, R.string.MSG924), Toast.LENGTH_SHORT);
                                }
                                break;
                            default:
                                break;
                        }
                        // The raw reply is logged only when the dispatch above finishes without an
                        // exception.
                        DLog.v(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Handles both message codes on the main looper and returns true, so no other handler
     * processes them.
     */
    class IncomingHandlerCallBack implements Handler.Callback {

        public boolean handleMessage(Message msg) {
            iType = msg.what;
            switch (msg.what) {
                // Leaves the screen through onBackPressedEnd with the END_FLAG result.
                case MSG_COM_GOTO_MAIN:
                    onBackPressedEnd();
                    break;
                case MSG_COM_SOCKET_RECORD_STOP:
                    // retry until the socket is ready, while the screen is open
                    if(getSocketState()){
                        // Once the socket reports ready, the progress dialog opens and stays up
                        // until the record-stop reply arrives.
                        dialog_show();
                        sendSocketRecordStop();
                    }else if(!isFinishing()){
                        ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_SOCKET_RECORD_STOP),10);
                    }
                    break;
            }
            return true;
        }

    }

    /**
     * Sends msg_id 514 with the auth token only. Its reply is handled under case 514 in
     * receivedSocket.
     */
    private void sendSocketRecordStop(){
        DLog.v("dev AMBA_RECORD_STOP");
        try {
            JSONObject jsonSend = new JSONObject();
            jsonSend.put("token", appConfig.getAuth_Token());
            jsonSend.put("msg_id", AmbaJsonParser.AMBA_RECORD_STOP);
            DLog.v(jsonSend.toString());
            getSocketService().send(jsonSend.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends AMBA_STOP_VF with only the auth token; this is called after a record-stop reply with
     * rval 0, and its reply is handled under AMBA_STOP_VF in receivedSocket.
     */
    private void sendSocketStopVf(){
        DLog.v("dev AMBA_STOP_VF");
        try {
            JSONObject jsonSend = new JSONObject();
            jsonSend.put("token", appConfig.getAuth_Token());
            jsonSend.put("msg_id", AmbaJsonParser.AMBA_STOP_VF);
            DLog.v(jsonSend.toString());
            getSocketService().send(jsonSend.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same two-field message as the other senders, with AMBA_RESETVF as msg_id; a
     * JSONException is printed and nothing is sent.
     */
    private void sendSocketResetVf(){
        DLog.v("dev AMBA_RESETVF");
        try {
            JSONObject jsonSend = new JSONObject();
            jsonSend.put("token", appConfig.getAuth_Token());
            jsonSend.put("msg_id", AmbaJsonParser.AMBA_RESETVF);
            DLog.v(jsonSend.toString());
            getSocketService().send(jsonSend.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends AMBA_RECORD_START with the auth token in the same two-field form; its reply has no
     * case of its own in receivedSocket and falls to the default branch.
     */
    private void sendSocketRecordStart(){
        DLog.v("dev AMBA_RECORD_START");
        try {
            JSONObject jsonSend = new JSONObject();
            jsonSend.put("token", appConfig.getAuth_Token());
            jsonSend.put("msg_id", AmbaJsonParser.AMBA_RECORD_START);
            DLog.v(jsonSend.toString());
            getSocketService().send(jsonSend.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
