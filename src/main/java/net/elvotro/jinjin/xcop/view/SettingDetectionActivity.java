/*
 * Shows an editable list of detection settings and writes each change straight into the shared
 * settings map held by AppConfig. onCreate parses the embedded JSON table into alSetting.
 * displayView then inflates one row per entry whose map_name is on the current model's supported
 * list, picking the row layout by ctrl_type and reading the current value from
 * appConfig.getHmSetting(). Row listeners update that same map and the row labels in place, so
 * there is no separate save step. receivedSocket handles socket broadcasts: a disconnect, or a
 * reply with a nonzero rval, posts MSG_COM_GOTO_MAIN to ComHandler, whose callback closes the
 * screen with an END_FLAG result.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.AmbaJsonParser;
import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.common.gps.LocationTrack;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.DialogUtils;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.common.widget.CustomActivity;

import org.json.JSONObject;

/**
 * The View.OnClickListener implemented here serves only the back button; row controls get their
 * own anonymous listeners inside displayView.
 */
public class SettingDetectionActivity extends CustomActivity implements View.OnClickListener{

    /**
     * Table of setting rows. map_name is both the key into the AppConfig settings map and the
     * suffix of the title string resource, and ctrl_type picks the row layout. value_list holds
     * the stored values separated by '|', and select_list_en / select_list_ru hold the labels at
     * the same indices. That alignment is required: for rdSpeedLimit the value "60" sits at index
     * 6 of value_list, so label index 6, "60Km/h", is shown. rdAAF1 has empty lists because its
     * etc1 row builds its own lists in code.
     */
    String sDefineJson = "[{\"order\":\"0\",\"map_name\":\"rdAutoMuteEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"},\n" +
            "{\"order\":\"1\",\"map_name\":\"rdSpeedLimit\",\"ctrl_type\":\"select1\",\"value_list\":\"0\u007C10\u007C20\u007C30\u007C40\u007C50\u007C60\u007C70\u007C80\u007C90\u007C100\u007C110\u007C120\u007C130\",\"select_list_en\":\"Off\u007C10Km/h\u007C20Km/h\u007C30Km/h\u007C40Km/h\u007C50Km/h\u007C60Km/h\u007C70Km/h\u007C80Km/h\u007C90Km/h\u007C100Km/h\u007C110Km/h\u007C120Km/h\u007C130Km/h\",\"select_list_ru\":\"Выкл\u007C10Км/ч\u007C20Км/ч\u007C30Км/ч\u007C40Км/ч\u007C50Км/ч\u007C60Км/ч\u007C70Км/ч\u007C80Км/ч\u007C90Км/ч\u007C100Км/ч\u007C110Км/ч\u007C120Км/ч\u007C130Км/ч\",\"default_value\":\"60\"},\n" +
            "{\"order\":\"2\",\"map_name\":\"rdAlarmVoiceEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"},\n" +
            "{\"order\":\"3\",\"map_name\":\"rdAlarmBeepEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"},\n" +
            "{\"order\":\"4\",\"map_name\":\"poiAlarmEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"},\n" +
            "{\"order\":\"5\",\"map_name\":\"rdAlarmEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"},\n" +
            "{\"order\":\"6\",\"map_name\":\"poiGPSPriority\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"0\"},\n" +
            "{\"order\":\"7\",\"map_name\":\"poiRadiusSilenceZone\",\"ctrl_type\":\"select1\",\"value_list\":\"200\u007C300\u007C400\",\"select_list_en\":\"200m\u007C300m\u007C400m\",\"select_list_ru\":\"200м\u007C300м\u007C400м\",\"default_value\":\"200\"},\n" +
            "{\"order\":\"8\",\"map_name\":\"poiRadiusUserZone\",\"ctrl_type\":\"select1\",\"value_list\":\"200\u007C300\u007C400\u007C500\u007C600\u007C700\u007C800\",\"select_list_en\":\"200m\u007C300m\u007C400m\u007C500m\u007C600m\u007C700m\u007C800m\",\"select_list_ru\":\"200м\u007C300м\u007C400м\u007C500м\u007C600м\u007C700м\u007C800м\",\"default_value\":\"600\"},\n" +
            "{\"order\":\"9\",\"map_name\":\"poiSilenceModeSpeedSetting\",\"ctrl_type\":\"select1\",\"value_list\":\"0\u007C10\u007C20\u007C30\u007C40\u007C50\u007C60\u007C70\u007C80\u007C90\u007C100\u007C110\u007C120\u007C130\",\"select_list_en\":\"Off\u007C10Km/h\u007C20Km/h\u007C30Km/h\u007C40Km/h\u007C50Km/h\u007C60Km/h\u007C70Km/h\u007C80Km/h\u007C90Km/h\u007C100Km/h\u007C110Km/h\u007C120Km/h\u007C130Km/h\",\"select_list_ru\":\"Выкл\u007C10Км/ч\u007C20Км/ч\u007C30Км/ч\u007C40Км/ч\u007C50Км/ч\u007C60Км/ч\u007C70Км/ч\u007C80Км/ч\u007C90Км/ч\u007C100Км/ч\u007C110Км/ч\u007C120Км/ч\u007C130Км/ч\",\"default_value\":\"0\"},\n" +
            "{\"order\":\"10\",\"map_name\":\"rdLegalOverspeed\",\"ctrl_type\":\"select1\",\"value_list\":\"0\u007C5\u007C10\u007C15\u007C20\u007C25\u007C30\",\"select_list_en\":\"0Km/h\u007C+5Km/h\u007C+10Km/h\u007C+15Km/h\u007C+20Km/h\u007C+25Km/h\u007C+30Km/h\",\"select_list_ru\":\"0Км/ч\u007C+5Км/ч\u007C+10Км/ч\u007C+15Км/ч\u007C+20Км/ч\u007C+25Км/ч\u007C+30Км/ч\",\"default_value\":\"0\"},\n" +
            "{\"order\":\"11\",\"map_name\":\"poiMaxOverspeedSetting\",\"ctrl_type\":\"select1\",\"value_list\":\"0\u007C80\u007C90\u007C100\u007C110\u007C120\u007C130\u007C140\u007C150\u007C160\u007C170\u007C180\",\"select_list_en\":\"Off\u007C80Km/h\u007C90Km/h\u007C100Km/h\u007C110Km/h\u007C120Km/h\u007C130Km/h\u007C140Km/h\u007C150Km/h\u007C160Km/h\u007C170Km/h\u007C180Km/h\",\"select_list_ru\":\"Выкл\u007C80Км/ч\u007C90Км/ч\u007C100Км/ч\u007C110Км/ч\u007C120Км/ч\u007C130Км/ч\u007C140Км/ч\u007C150Км/ч\u007C160Км/ч\u007C170Км/ч\u007C180Км/ч\",\"default_value\":\"0\"},\n" +
            "{\"order\":\"12\",\"map_name\":\"poiDetectionDistance\",\"ctrl_type\":\"select1\",\"value_list\":\"0\u007C1\u007C300\u007C400\u007C500\u007C600\u007C700\u007C800\u007C900\",\"select_list_en\":\"Set by DB\u007CSet by car Speed\u007C300m\u007C400m\u007C500m\u007C600m\u007C700m\u007C800m\u007C900m\",\"select_list_ru\":\"По значению в базе\u007CОт скорости\u007C300м\u007C400м\u007C500м\u007C600м\u007C700м\u007C800м\u007C900м\",\"default_value\":\"0\"},\n" +
            "{\"order\":\"13\",\"map_name\":\"rdAAF1\",\"ctrl_type\":\"etc1\",\"value_list\":\"\",\"select_list_en\":\"\",\"select_list_ru\":\"\",\"default_value\":\"0\"},\n" +
            "{\"order\":\"14\",\"map_name\":\"rdXBandEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"0\"},\n" +
            "{\"order\":\"15\",\"map_name\":\"rdKBandEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"},\n" +
            "{\"order\":\"16\",\"map_name\":\"rdKaBandEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"0\"},\n" +
            "{\"order\":\"17\",\"map_name\":\"rdLaserBandEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"},\n" +
            "{\"order\":\"18\",\"map_name\":\"rdStrelkaBandEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"},\n" +
            "{\"order\":\"19\",\"map_name\":\"poiPolicePostEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"},\n" +
            "{\"order\":\"20\",\"map_name\":\"poiFakeRadarsEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"},\n" +
            "{\"order\":\"21\",\"map_name\":\"poiAutodoriaEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"},\n" +
            "{\"order\":\"22\",\"map_name\":\"poiStrelkaOnlyVideoModuleEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"},\n" +
            "{\"order\":\"23\",\"map_name\":\"poiStrelkaEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"},\n" +
            "{\"order\":\"24\",\"map_name\":\"poiFixedRadarEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0\u007C1\",\"select_list_en\":\"Off\u007COn\",\"select_list_ru\":\"Выкл\u007CВкл\",\"default_value\":\"1\"}]\n";


    /**
     * Message code that makes ComHandler leave the screen; every sender posts it with a 500 ms
     * delay.
     */
    private static final int MSG_COM_GOTO_MAIN = 1;


    /**
     * Set to this in onCreate and used as the Context for dialogs, views, resources and
     * preferences, including inside listeners.
     */
    private Activity act;
    /**
     * Application object cast in onCreate. It owns the settings map that rows read and write, the
     * socket flags and the model name.
     */
    private AppConfig appConfig;
    /**
     * One map per JSON entry, in table order; the row index stored as a view tag is an index into
     * this list.
     */
    ArrayList<HashMap<String, Object>> alSetting = new ArrayList<HashMap<String, Object>>();
    /**
     * Created during construction with the current thread's Looper, so the delayed messages from
     * dialog callbacks run onBackPressedEnd on that same thread.
     */
    Handler ComHandler = new Handler(new IncomingHandlerCallBack());
    private Util util = new Util();
    /**
     * Holds the what of the last message handled by ComHandler.
     */
    private int iType = 0;

    // <editor-fold defaultstate="collapsed" desc="▶ Socket 대응">
    @Override
    public void receivedSocket(Intent intentReceived) {
        // Chooses among three branches: connect, disconnect, and any other type, which is treated
        // as a command reply carrying RESULT_STATE and RESULT extras.
        String nameType = intentReceived.getStringExtra("INTENT_NAME_TYPE");

        if (nameType.equals("INTENT_ACTION_SOCKET_CONNECT")) {
            // Connect only sets the flag; the disconnect branch depends on it to decide whether to
            // clear settings and save the location.
            DLog.v("INTENT_ACTION_SOCKET_CONNECT");
            appConfig.setIsSocketConnect(true);

        }
        //=======================================================================================
        else if (nameType.equals("INTENT_ACTION_SOCKET_DISCONNECT")) {
            // The settings map is cleared and the location saved only when the flag was still
            // true. This keeps the rows from showing values from a device that is no longer
            // connected.
            DLog.v("INTENT_ACTION_SOCKET_DISCONNECT");

            //Socket 이 연결된 상태였던 경우에만 설정값 초기화 및 위치정보 저장
            if (appConfig.getIsSocketConnect()) {
                //알수없는 에러 발생시 연결이 끊기면 HashMap 초기화 시켜야 함!!
                appConfig.getHmSetting().clear();
                //연결이 끊기면 gps 위치정보 수신하여 파라미터값(변하는 값)들을 set 해줌
                LocationTrack gps = new LocationTrack(SettingDetectionActivity.this);

                // Check if GPS enabled
                if (gps.canGetLocation()) {
                    // Coordinates are stored as decimal strings built by concatenation, so 55.75
                    // becomes "55.75" under the key longitude.
                    double longitude = gps.getLongitude();
                    double latitude = gps.getLatitude();
                    util.setPreferences(act, "longitude", longitude+"");
                    util.setPreferences(act, "latitude", latitude+"");
                } else {
                    // can't get location
                    // GPS or Network is not enabled
                    // Ask user to enable GPS/network in settings
                    gps.showSettingsAlert();
                }
            }
            // Cleared after the check above, so a second disconnect broadcast skips clearing and
            // location saving but still shows the alert.
            appConfig.setIsSocketConnect(false);
            // Alert with a single confirm button; the screen closes only after the user confirms
            // and the delayed message arrives.
            DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000),
                    act.getString(R.string.MSG804),
                    act.getString(R.string.MSG_BTN_CONFIRM),
                    new DialogInterface.OnClickListener() {
                        // Only the positive button acts; any other dismissal leaves the screen
                        // open.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Posted with a 500 ms delay rather than called directly, so the
                                // dismiss on the next line runs before onBackPressedEnd finishes
                                // the activity.
                                ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
                                dialog.dismiss();
                            }
                        }
                    });

        }
        //=======================================================================================
        else {
            String result = null;
            // Defaults to 0 when the extra is absent, so such a reply is still parsed; any nonzero
            // state is ignored entirely.
            int receivedState = intentReceived.getIntExtra("RESULT_STATE", 0);

            if (receivedState == 0) {
                try {
                    result = intentReceived.getStringExtra("RESULT");

                    // The reply body is JSON. A parse failure throws JSONException, which the
                    // catch at the end only prints.
                    JSONObject joResult = new JSONObject(result);
                    // A reply without rval, or with rval 0, counts as success and goes to the else
                    // branch.
                    if (joResult.has("rval") && joResult.getInt("rval") != 0) {
                        // Inherited from CustomActivity and called before either error path runs.
                        dialog_dismiss();
                        // <editor-fold defaultstate="collapsed" desc="▶ 에러 팝업">
                        if (Constants.ERR_ALERT_DISP) {
                            // The title adds the text AmbaJsonParser gives for the rval code, and
                            // the raw reply becomes the message body. Confirming tears the
                            // connection down and leaves the screen.
                            DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000)+"\nERROR TYPE : "+AmbaJsonParser.getAmbaErrorMessage(joResult.getInt("rval")),
                                    result,
                                    act.getString(R.string.MSG_BTN_CONFIRM),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                // Teardown order is disconnect, clear isSocket, then
                                                // schedule leaving; the same order is used when no
                                                // alert is shown.
                                                disconnectSocketService();
                                                appConfig.setIsSocket(false);
                                                ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
                                                dialog.dismiss();

                                            }
                                        }
                                    });
                        } else {
                            // The same teardown as the confirm path, run at once when
                            // Constants.ERR_ALERT_DISP is false.
                            disconnectSocketService();
                            appConfig.setIsSocket(false);
                            ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
                        }
                        // </editor-fold>
                    } else {
                        // getInt throws JSONException when msg_id is missing or not numeric, which
                        // skips the log line below; the returned value is not kept.
                        joResult.getInt("msg_id");

                        DLog.v(result);
                    }

                } catch (Exception ex) {
                    // Every parse or lookup failure ends here, and the screen stays open.
                    ex.printStackTrace();
                }
            }
        }
    }
    // </editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        // The cast requires the application object to be an AppConfig; otherwise it throws
        // ClassCastException.
        appConfig = (AppConfig) act.getApplicationContext();

        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setting_detection);

        // Must run before displayView, which iterates alSetting to build the rows.
        alSetting = util.jsonToArrayListMap(sDefineJson);
        DLog.v("alSetting =" + alSetting);

        // Rows are built once from the current settings map; later edits change views in place
        // rather than calling this again.
        displayView();

    }

    /**
     * Rebuilds the row list. It clears llBodyList, then, for each alSetting entry whose map_name
     * the model supports, inflates the layout for its ctrl_type, fills the labels from the current
     * value, and attaches listeners that write changes back into appConfig.getHmSetting(). An
     * entry with any other ctrl_type produces no row.
     */
    private void displayView() {

        // <editor-fold defaultstate="collapsed" desc="▶  상단 버튼">
        //  버튼 리스너 설정
        util.getView(act, R.id.btnBack).setOnClickListener(this);
        // </editor-fold>


        // <editor-fold defaultstate="collapsed" desc="▶  LinearLayout 설정">
        //체낙 내용 모두 삭제
        LinearLayout llBody = util.getLinearLayout(act, R.id.llBodyList);
        // Clearing first means a repeated call does not duplicate rows.
        llBody.removeAllViews();
        LinearLayout llChildView;
        // Computed once, so every row and dialog built in this pass uses the same label language.
        Boolean isRu = getLocaleRu();
        for (int row = 0; row < alSetting.size(); row++) {
            HashMap<String, Object> hmTempLine = new HashMap<String, Object>();
            hmTempLine = alSetting.get(row);

            final String ctrlType = util.null2string(hmTempLine.get("ctrl_type"));
            final String mapName = util.null2string(hmTempLine.get("map_name"));
            //-------------------
            Boolean isValCheck = false;
            // Current value for this row, read once for the initial display; listeners reread the
            // map at click time, so they see changes made since.
            String param = appConfig.getHmSetting().get(mapName);


            // The exact model string compared here selects the supported-name list; any other
            // model uses the _700 list.
            if (appConfig.getRdModel().equals("X-COP R750")) {
                // Linear search that stops at the first match; rows whose map_name is not found
                // are skipped.
                for (String element : Constants.AMBA_GET_SETTING_TYPE_750) {
                    if (mapName.equals(element)) {
                        isValCheck = true;
                        break;
                    }
                }
            } else {
                for (String element : Constants.AMBA_GET_SETTING_TYPE_700) {
                    if (mapName.equals(element)) {
                        isValCheck = true;
                        break;
                    }
                }
            }
            //-------------------
            if (isValCheck) {
                // The title comes from a string resource named layout_setting_ plus map_name, for
                // example layout_setting_rdSpeedLimit.
                String title = util.getStringValues(act, "layout_setting_"+mapName);

                final String valueList = util.null2string(hmTempLine.get("value_list"));
                final String selectListEn = util.null2string(hmTempLine.get("select_list_en"));
                final String selectListRu = util.null2string(hmTempLine.get("select_list_ru"));
                // Only the labels depend on language; stored values are the same in both.
                final String selectList = isRu ? selectListRu : selectListEn;
                final String[] arrValue;
                final String[] arrSelect;
                int iPosition = 0;
                // Only etc1 has an empty value_list in the table. Its arrays stay null, and the
                // etc1 branch builds its own instead.
                if (!valueList.equals("")) {
                    // Limit -1 keeps trailing empty fields, so the value and label arrays split
                    // the same way and stay index-aligned.
                    arrValue = valueList.split("\\|", -1);
                    arrSelect = selectList.split("\\|", -1);
                    // Position of the current value in value_list; for example, rdLegalOverspeed
                    // "15" gives 3, so the label is "+15Km/h". The map's value must be one of the
                    // value_list entries for the label lookups below to have an index.
                    iPosition = Arrays.asList(arrValue).indexOf(param);
                } else {
                    arrValue = null;
                    arrSelect = null;
                }

                // Reset for each row, so an unmatched ctrl_type adds nothing at the end of the
                // loop.
                llChildView = null;

                // <editor-fold defaultstate="collapsed" desc="▶ 1번째 : 해당 정보표시 + 체크박스 1개">
                if (ctrlType.equals("check1")) {
                    // check1 row: a title, a state label and a toggle image whose selected state
                    // means "not the first value".
                    llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_check1, null);
                    //리스트 제목
                    ((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(title);
                    //행동 제목
                    ((TextView) llChildView.findViewById(R.id.tvRowBody_Check_Title)).setText(arrSelect[iPosition]);

                    // Index 0 of value_list is the off state. A value equal to arrValue[0] shows
                    // unselected, and any other value shows selected. With "0|1" and param "1",
                    // the row is selected and shows label index 1, "On".
                    if (param.equals(arrValue[0])) {
                        ((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setSelected(false);
                    } else {
                        ((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setSelected(true);
                    }
                    ((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setTag(row);
                    ((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setOnClickListener(new View.OnClickListener() {
                        // Filled with the row index on each click.
                        int tag = 0;
                        @Override
                        public void onClick(View view) {
                            // Row index from setTag(row); looking it up in alSetting gives the
                            // same map_name captured as mapName.
                            tag = (int) view.getTag();

                            int iPosition = 0;
                            // Toggling gives index 0 when the row becomes unselected and index 1
                            // when selected, so only the first two values of value_list are ever
                            // stored.
                            if (view.isSelected()) {
                                view.setSelected(false);
                                iPosition = 0;
                            } else {
                                view.setSelected(true);
                                iPosition = 1;
                            }
                            ((TextView) ((View)view.getParent()).findViewById(R.id.tvRowBody_Check_Title)).setText(arrSelect[iPosition]);
                            // Writes the new value straight into the shared map; there is no
                            // confirm step and no device call here.
                            appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[iPosition]);
                        }

                    });
                }
                // </editor-fold>
                // <editor-fold defaultstate="collapsed" desc="▶ 2번째 : 해당 정보표시 + 체크박스 1개">
                else if (ctrlType.equals("check2")) {
                    // Behaves exactly like check1, with a different row layout.
                    llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_check2, null);
                    //리스트 제목
                    ((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(title);
                    //행동 제목
                    ((TextView) llChildView.findViewById(R.id.tvRowBody_Check_Title)).setText(arrSelect[iPosition]);
                    // Same off rule as check1: matching arrValue[0] means unselected.
                    if (param.equals(arrValue[0])) {
                        ((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setSelected(false);
                    } else {
                        ((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setSelected(true);
                    }
                    ((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setTag(row);
                    ((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setOnClickListener(new View.OnClickListener() {
                        int tag = 0;

                        @Override
                        public void onClick(View view) {
                            tag = (int) view.getTag();

                            int iPosition = 0;
                            if (view.isSelected()) {
                                view.setSelected(false);
                                iPosition = 0;
                            } else {
                                view.setSelected(true);
                                iPosition = 1;
                            }

                            ((TextView) ((View)view.getParent()).findViewById(R.id.tvRowBody_Check_Title)).setText(arrSelect[iPosition]);
                            appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[iPosition]);

                        }
                    });
                }
                // </editor-fold>
                // <editor-fold defaultstate="collapsed" desc="▶ 3번째 : 해당 정보표시 + 해당행동 선택 1개">
                else if (ctrlType.equals("select1")) {
                    // select1 row: the button shows the current label, and clicking it opens a
                    // single-choice dialog over all labels.
                    llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_select1, null);
                    //리스트 제목
                    ((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(title);
                    //행동 제목
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setText(arrSelect[iPosition]);
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setTag(row);
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setOnClickListener(new View.OnClickListener() {
                        // Filled with the row index on each click and read inside the dialog
                        // callback.
                        int tag = 0;
                        @Override
                        public void onClick(View view) {
                            tag = (int) view.getTag();

                            // Reread at click time, so the preselected item reflects earlier
                            // picks. After choosing 80 km/h for rdSpeedLimit, for example, the
                            // dialog opens at index 8.
                            String param = appConfig.getHmSetting().get(mapName);
                            int iPosition = Arrays.asList(arrValue).indexOf(param);
                            // The callback's which indexes arrSelect, and the same index selects
                            // the value in arrValue.
                            DialogUtils.showSingleSelectDialog(act, arrSelect, iPosition,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DLog.d("Select Idx : " + which);
                                            // Stores the chosen value, then updates the button
                                            // label before dismissing.
                                            appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[which]);
                                            ((Button)view).setText(arrSelect[which]);
                                            dialog.dismiss();
                                        }
                                    }
                            );
                        }
                    });

                }
                // </editor-fold>
                // <editor-fold defaultstate="collapsed" desc="▶ 3번째-2 : 해당 정보표시 + 해당행동 선택 1개">
                else if (ctrlType.equals("select2")) {
                    // select2 row: only the title is set; it shows no value and has no listener.
                    llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_select2, null);
                    //리스트 제목
                    ((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(title);
                }
                // </editor-fold>
                // <editor-fold defaultstate="collapsed" desc="▶ 4번째 : 해당 정보표시 + 행동 선택 2개 (설정값 2개있음)">
                else if (ctrlType.equals("etc1")) { //rdAAF2의 값 변경시 rdAAF1 리스트 값 변동됨 (최소값 제한)
                    // etc1 row with two linked ranges. Buttons 1 and 2 show the start and value of
                    // rdAAF2, and buttons 3 and 4 show the start and value of rdAAF1. rdAAF1 may
                    // only be Off or a value above rdAAF2.
                    llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_etc1, null);
                    //리스트 제목
                    ((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(title);

                    //고정값 선언(rdAAF2 : 0~130/10단위로 설정)
                    final String sDesc;
                    // Index-aligned with valueList1; the trailing comments give each index.
                    String selectListTempEn = "Off" // 00
                            + "|10Km/h" // 01
                            + "|20Km/h" // 02
                            + "|30Km/h" // 03
                            + "|40Km/h" // 04
                            + "|50Km/h" // 05
                            + "|60Km/h" // 06
                            + "|70Km/h" // 07
                            + "|80Km/h" // 08
                            + "|90Km/h" // 09
                            + "|100Km/h" // 10
                            + "|110Km/h" // 11
                            + "|120Km/h" // 12
                            + "|130Km/h"; // 13

                    // The Russian labels have the same fourteen entries in the same order as the
                    // English list above.
                    String selectListTempRu = "Выкл" // 00
                            + "|10Км/ч" // 01
                            + "|20Км/ч" // 02
                            + "|30Км/ч" // 03
                            + "|40Км/ч" // 04
                            + "|50Км/ч" // 05
                            + "|60Км/ч" // 06
                            + "|70Км/ч" // 07
                            + "|80Км/ч" // 08
                            + "|90Км/ч" // 09
                            + "|100Км/ч" // 10
                            + "|110Км/ч" // 11
                            + "|120Км/ч" // 12
                            + "|130Км/ч"; // 13
                    // The language choice matches the rest of the screen.
                    final String selectList1 = isRu ? selectListTempRu : selectListTempEn;
                    // Unit suffix appended to computed labels such as "51Km/h".
                    sDesc = isRu ? "Км/ч" : "Km/h";

                    // rdAAF2 values run from 0 to 130 in steps of 10, fourteen entries.
                    final String valueList1 = "0|10|20|30|40|50|60|70|80|90|100|110|120|130";
                    final String[] arrValue1 = valueList1.split("\\|", -1);
                    final String[] arrSelect1 = selectList1.split("\\|", -1);
                    String param1 = appConfig.getHmSetting().get("rdAAF2");
                    // rdAAF2 must hold one of these fourteen values for the labels below to be
                    // indexed.
                    int iPosition1 = Arrays.asList(arrValue1).indexOf(param1);
                    // Initial labels. With rdAAF2 "50" (index 5), sVal1 is "0Km/h", sVal2 is
                    // "50Km/h", and sVal3, the start of the rdAAF1 range, is one above rdAAF2:
                    // "51Km/h".
                    String sVal1 = "0"+sDesc;
                    String sVal2 = arrSelect1[iPosition1];
                    String sVal3 = (util.str2int(arrValue1[iPosition1])+1)+sDesc;
                    // When rdAAF2 is Off (index 0), the start label reads "Off" and the rdAAF1
                    // start reads "0Km/h".
                    if (iPosition1==0){
                        sVal1 = arrSelect1[iPosition1];
                        sVal3 = "0"+sDesc;
                    }
                    //rdAAF2 구간 시작값 (고정)
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setText(sVal1);
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setEnabled(false);
                    //rdAAF2 설정값 행동 제목
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select2)).setText(sVal2);
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select2)).setTag(row);
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select2)).setOnClickListener(new View.OnClickListener() {
                        // Filled with the row index on each click.
                        int tag = 0;
                        @Override
                        public void onClick(View view) {
                            tag = (int) view.getTag();

                            // Reread at click time so the dialog preselects the current rdAAF2.
                            String param1 = appConfig.getHmSetting().get("rdAAF2");
                            int iPosition1 = Arrays.asList(arrValue1).indexOf(param1);

                            DialogUtils.showSingleSelectDialog(act, arrSelect1, iPosition1,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DLog.d("Select Idx : " + which);
                                            // Labels for the new choice. With which 5 (50): sVal3
                                            // is "51Km/h" and sVal4 is "60Km/h". With which 0, the
                                            // +1 is skipped, so sVal3 is "0Km/h" and sVal1 becomes
                                            // "Off".
                                            String sVal1 = "0"+sDesc;
                                            String sVal2 = arrSelect1[which];
                                            String sVal3 = (util.str2int(arrValue1[which])+(util.str2int(arrValue1[which])==0?0:1))+sDesc;
                                            String sVal4 = (util.str2int(arrValue1[which])+10)+sDesc;
                                            if (which==0){
                                                sVal1 = arrSelect1[which];
                                            }
                                            ((Button)view).setText(sVal2);

                                            // 설정값 저장
                                            appConfig.getHmSetting().put("rdAAF2", arrValue1[which]);


                                            //rdAAF1 표시값 다시 재설정
                                            View parentView = (View) view.getParent().getParent();
                                            //rdAAF2 구간 시작값
                                            ((Button) parentView.findViewById(R.id.btnRowBody_Select1)).setText(sVal1);
                                            // When rdAAF1 is "0" (Off), the rdAAF1 buttons and
                                            // value are left unchanged.
                                            String param1 = appConfig.getHmSetting().get("rdAAF1");
                                            if (!param1.equals("0")){
                                                //rdAAF1설정값이 0인경우는 로직 탈출
                                                ((Button) parentView.findViewById(R.id.btnRowBody_Select3)).setText(sVal3);
                                                // Keeps rdAAF1 above rdAAF2. If rdAAF1 is at or
                                                // below the new rdAAF2, it is raised to rdAAF2 + 10:
                                                // with rdAAF1 40 and rdAAF2 set to 50, rdAAF1
                                                // becomes "60" and button 4 shows "60Km/h". A higher
                                                // rdAAF1 is kept as is.
                                                if (util.str2int(param1)<=util.str2int(arrValue1[which])) {
                                                    appConfig.getHmSetting().put("rdAAF1", ""+(util.str2int(arrValue1[which])+10));
                                                    ((Button) parentView.findViewById(R.id.btnRowBody_Select4)).setText(sVal4);
                                                }
                                            }

                                            // Dismissed last, after the map and all four button
                                            // labels are updated.
                                            dialog.dismiss();
                                        }
                                    }
                            );
                        }
                    });

                    //고정값 선언(rdAAF1 : 10~250/10단위로 설정)
                    String selectListTempEn2 = "10Km/h" // 00
                            + "|20Km/h" // 01
                            + "|30Km/h" // 02
                            + "|40Km/h" // 03
                            + "|50Km/h" // 04
                            + "|60Km/h" // 05
                            + "|70Km/h" // 06
                            + "|80Km/h" // 07
                            + "|90Km/h" // 08
                            + "|100Km/h" // 09
                            + "|110Km/h" // 10
                            + "|120Km/h" // 11
                            + "|130Km/h" // 12
                            + "|140Km/h" // 13
                            + "|150Km/h" // 14
                            + "|160Km/h" // 15
                            + "|170Km/h" // 16
                            + "|180Km/h" // 17
                            + "|190Km/h" // 18
                            + "|200Km/h" // 19
                            + "|210Km/h" // 20
                            + "|220Km/h" // 21
                            + "|230Km/h" // 22
                            + "|240Km/h" // 23
                            + "|250Km/h"; // 24

                    // The Russian labels have the same 25 entries in the same order as the English
                    // list above.
                    String selectListTempRu2 = "10Км/ч" // 00
                            + "|20Км/ч" // 01
                            + "|30Км/ч" // 02
                            + "|40Км/ч" // 03
                            + "|50Км/ч" // 04
                            + "|60Км/ч" // 05
                            + "|70Км/ч" // 06
                            + "|80Км/ч" // 07
                            + "|90Км/ч" // 08
                            + "|100Км/ч" // 09
                            + "|110Км/ч" // 10
                            + "|120Км/ч" // 11
                            + "|130Км/ч" // 12
                            + "|140Км/ч" // 13
                            + "|150Км/ч" // 14
                            + "|160Км/ч" // 15
                            + "|170Км/ч" // 16
                            + "|180Км/ч" // 17
                            + "|190Км/ч" // 18
                            + "|200Км/ч" // 19
                            + "|210Км/ч" // 20
                            + "|220Км/ч" // 21
                            + "|230Км/ч" // 22
                            + "|240Км/ч" // 23
                            + "|250Км/ч"; // 24
                    // rdAAF1 base list runs from 10 to 250 km/h; index i holds (i + 1) * 10.
                    final String selectListTemp = isRu ? selectListTempRu2 : selectListTempEn2;
                    final String valueListTemp = "10|20|30|40|50|60|70|80|90|100|110|120|130|140|150|160|170|180|190|200|210|220|230|240|250";
                    // Limit -1 keeps both arrays the same length, so a base index selects matching
                    // value and label.
                    final String[] arrValueTemp = valueListTemp.split("\\|", -1);
                    final String[] arrSelectTemp = selectListTemp.split("\\|", -1);

                    //rdAAF2 설정값보다 큰 값만 목록으로 만들고 맨 앞에 Off(0) 추가
                    String valueList2 = "";
                    // Filled in parallel with valueList2 so the two split into aligned arrays.
                    String selectList2 = "";
                    // Starts at rdAAF2's index, which in the base list is the value rdAAF2 + 10;
                    // the first pass also prefixes Off ("0"). With rdAAF2 50 the start is index 5,
                    // giving "0|60|70|...|250"; with rdAAF2 0 it gives "0|10|...|250".
                    for (int i = iPosition1; i < arrValueTemp.length; i++) {
                        if (!valueList2.equals("")) {
                            valueList2 = valueList2 + "|";
                            selectList2 = selectList2 + "|";
                        } else {
                            valueList2 = valueList2 + "0|";
                            if (isRu) {
                                selectList2 = selectList2 + "Выкл|";
                            } else {
                                selectList2 = selectList2 + "Off|";
                            }
                        }
                        valueList2 = valueList2 + arrValueTemp[i];
                        selectList2 = selectList2 + arrSelectTemp[i];
                    }
                    // Index 0 is always Off/"0", followed by the allowed values.
                    final String[] arrValue2 = valueList2.split("\\|", -1);
                    final String[] arrSelect2 = selectList2.split("\\|", -1);
                    String param2 = appConfig.getHmSetting().get("rdAAF1");
                    // rdAAF1 must be "0" or one of the listed values; position 0 means Off.
                    int iPosition2 = Arrays.asList(arrValue2).indexOf(param2);
                    // When rdAAF1 is Off, the start label also shows Off instead of the rdAAF2 + 1
                    // value.
                    String sVal4 = arrSelect2[iPosition2];
                    if (iPosition2==0){
                        sVal3 = sVal4;
                    }
                    //rdAAF1 구간 시작값 (고정)
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select3)).setText(sVal3);
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select3)).setEnabled(false);
                    //rdAAF1 설정값 행동 제목
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select4)).setText(sVal4);
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select4)).setTag(row);
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select4)).setOnClickListener(new View.OnClickListener() {
                        // Filled with the row index on each click.
                        int tag = 0;
                        @Override
                        public void onClick(View view) {
                            tag = (int) view.getTag();

                            //rdAAF1 선택 목록 다시 재설정
                            String param1 = appConfig.getHmSetting().get("rdAAF2");
                            // The list is rebuilt at click time because rdAAF2 may have changed
                            // since the row was built, so the options always start above the
                            // current rdAAF2.
                            int iPosition1 = Arrays.asList(arrValue1).indexOf(param1);

                            // Same construction as the initial list above: Off first, then base
                            // values from rdAAF2's index onward.
                            String valueList2 = "";
                            String selectList2 = "";
                            for (int i = iPosition1; i < arrValueTemp.length; i++) {
                                if (!valueList2.equals("")) {
                                    valueList2 = valueList2 + "|";
                                    selectList2 = selectList2 + "|";
                                } else {
                                    valueList2 = valueList2 + "0|";
                                    if (isRu) {
                                        selectList2 = selectList2 + "Выкл|";
                                    } else {
                                        selectList2 = selectList2 + "Off|";
                                    }
                                }
                                valueList2 = valueList2 + arrValueTemp[i];
                                selectList2 = selectList2 + arrSelectTemp[i];
                            }
                            // Arrays local to this click; the dialog callback indexes them with
                            // which.
                            final String[] arrValue2 = valueList2.split("\\|", -1);
                            final String[] arrSelect2 = selectList2.split("\\|", -1);
                            String param2 = appConfig.getHmSetting().get("rdAAF1");
                            // Preselects the current rdAAF1 within the rebuilt list.
                            int iPosition2 = Arrays.asList(arrValue2).indexOf(param2);
                            DialogUtils.showSingleSelectDialog(act, arrSelect2, iPosition2,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DLog.d("Select Idx : " + which);
                                            ((Button)view).setText(arrSelect2[which]);
                                            // Stores the chosen value, "0" when Off is picked.
                                            appConfig.getHmSetting().put("rdAAF1", arrValue2[which]);
                                            // Two levels up reaches the view that holds buttons 3
                                            // and 4.
                                            View parentView = (View) view.getParent().getParent();
                                            // Off makes the start label "Off". Otherwise the start
                                            // shows rdAAF2 + 1, for example "51Km/h" for rdAAF2
                                            // 50, or "0Km/h" for rdAAF2 0.
                                            if (which==0){
                                                //rdAAF1 이 0(Off)이면 구간 시작값도 Off 로 표시
                                                ((Button) parentView.findViewById(R.id.btnRowBody_Select3)).setText(arrSelect2[which]);
                                            }else {
                                                //rdAAF1 구간 시작값을 rdAAF2의 설정값보다 1 높게 표시한다
                                                String param1 = appConfig.getHmSetting().get("rdAAF2");
                                                // rdAAF2 is reread here because it can change
                                                // between dialogs.
                                                int iPosition1 = Arrays.asList(arrValue1).indexOf(param1);
                                                String sVal3 = (util.str2int(arrValue1[iPosition1])+(util.str2int(arrValue1[iPosition1])==0?0:1))+sDesc;
                                                //rdAAF1 구간 시작값
                                                ((Button) parentView.findViewById(R.id.btnRowBody_Select3)).setText(sVal3);
                                            }

                                            // Dismissed only after the value and both labels are
                                            // updated.
                                            dialog.dismiss();
                                        }
                                    }
                            );
                        }
                    });

                }
                // </editor-fold>

                //
                if (llChildView != null) llBody.addView(llChildView);
            }
        }
        // </editor-fold>

    }

    //각 버튼들 이벤트 설정
    @Override
    public void onClick(View view) {
        // Only btnBack is registered with this listener; any other id does nothing.
        switch (view.getId()) {
            case R.id.btnBack:
                // Goes through onBackPressed, not onBackPressedEnd, so no END_FLAG extra is set on
                // this path.
                onBackPressed();
                break;
        }
    }

    /**
     * Reached only through MSG_COM_GOTO_MAIN. It finishes with RESULT_CANCELED and END_FLAG true
     * for a caller that reads the result.
     */
    private void onBackPressedEnd() {
        Intent mIntent = new Intent();
        mIntent.putExtra("END_FLAG", true);
        act.setResult(RESULT_CANCELED, mIntent);
        finish();
    }

    /**
     * Runs on ComHandler's Looper; the only message it acts on is MSG_COM_GOTO_MAIN.
     */
    class IncomingHandlerCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Recorded for every message, including codes with no case.
            iType = msg.what;
            switch (msg.what) {
                case MSG_COM_GOTO_MAIN: {
                    onBackPressedEnd();
                    break;
                }

            }
            // Returns true for every message, so the Handler's own handleMessage is not called.
            return true;
        }
    }

    /**
     * True only when the app's language id equals "ru", the language of the Russian locale; any
     * other id gives English labels.
     */
    private Boolean getLocaleRu(){
        Locale myLocale = new Locale("ru", "RU");
        return (AppConfig.getInstance().getLanguage_Id().equals(myLocale.getLanguage())) ? true : false;
    }

}
