/*
 * Builds a video and device settings screen from the embedded JSON list of setting definitions,
 * and keeps the chosen values in the map shared through AppConfig. onCreate parses the definitions
 * into alSetting and calls displayView. displayView inflates one row per definition that the
 * connected model supports, picking the row type from ctrl_type and wiring listeners that write
 * each choice into appConfig.getHmSetting(). receivedSocket reacts to socket connect, disconnect
 * and command-result broadcasts. On a disconnect or a nonzero rval it posts MSG_COM_GOTO_MAIN to
 * ComHandler, which closes the screen through onBackPressedEnd.
 */
package net.elvotro.jinjin.xcop.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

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
 * Only the back button uses this class as its click listener; every row control gets its own
 * anonymous listener. receivedSocket is an override, and disconnectSocketService and
 * dialog_dismiss are called without being declared here, so they come from CustomActivity.
 */
public class SettingVideoActivity extends CustomActivity implements OnClickListener {
	/**
	 * Set to this activity in onCreate and used as the Context for dialogs, toasts, string lookups
	 * and preferences.
	 */
	private Activity act;
	/**
	 * The application object. Its getHmSetting() map is the store that every row reads its initial
	 * value from and writes edits into, keyed by map_name or by companion keys such as pmMdEnable.
	 */
	private AppConfig appConfig;
	/**
	 * The only message code ComHandler acts on; it is posted with a 500 ms delay after an alert is
	 * confirmed, so the dialog is dismissed before the activity finishes.
	 */
	private static final int MSG_COM_GOTO_MAIN = 1;

	// Setting definitions: device key, control type, values and localized labels
	String sDefineJson = "[" +
			"{\"order\":\"0\",\"map_name\":\"psLcdBrightness\",\"ctrl_type\":\"select1\",\"value_list\":\"1|2|3|4|5|6|7|8|9|10\",\"select_list_en\":\"1|2|3|4|5|6|7|8|9|10\",\"select_list_ru\":\"1|2|3|4|5|6|7|8|9|10\",\"default_value\":\"10\"}," +
			"\n{\"order\":\"1\",\"map_name\":\"psLcdOffTime\",\"ctrl_type\":\"select1\",\"value_list\":\"0|10|20|30|60\",\"select_list_en\":\"Off|10 sec|20 sec|30 sec|1 min\",\"select_list_ru\":\"Выкл|10 сек|20 сек|30 сек|1 мин\",\"default_value\":\"60\"}," +
			"\n{\"order\":\"2\",\"map_name\":\"videoResolution\",\"ctrl_type\":\"select1\",\"value_list\":\"FullHD30|HD30\",\"select_list_en\":\"1920*1080|1280*720\",\"select_list_ru\":\"1920*1080|1280*720\",\"default_value\":\"FullHD30\"}," +
			"\n{\"order\":\"3\",\"map_name\":\"micMute\",\"ctrl_type\":\"check1\",\"value_list\":\"1|0\",\"select_list_en\":\"Off|On\",\"select_list_ru\":\"Выкл|Вкл\",\"default_value\":\"0\"}," +
			"\n{\"order\":\"4\",\"map_name\":\"videoQuality\",\"ctrl_type\":\"select1\",\"value_list\":\"SFINE|FINE|NORMAL\",\"select_list_en\":\"Super Fine|Fine|Normal\",\"select_list_ru\":\"Высокое|Среднее|Обычное\",\"default_value\":\"SFINE\"}," +
			"\n{\"order\":\"5\",\"map_name\":\"sharpness\",\"ctrl_type\":\"select1\",\"value_list\":\"1|2|3|4|5\",\"select_list_en\":\"1|2|3|4|5\",\"select_list_ru\":\"1|2|3|4|5\",\"default_value\":\"5\"}," +
			"\n{\"order\":\"6\",\"map_name\":\"contrast\",\"ctrl_type\":\"select1\",\"value_list\":\"32|48|64|76|88\",\"select_list_en\":\"1|2|3|4|5\",\"select_list_ru\":\"1|2|3|4|5\",\"default_value\":\"64\"}," +
			"\n{\"order\":\"7\",\"map_name\":\"brightness\",\"ctrl_type\":\"select1\",\"value_list\":\"-10|-8|-6|-4|-2|0|2|4|6|8|10|12|14|16|18|20|22|24|26|28|30\",\"select_list_en\":\"-2.0|-1.8|-1.6|-1.4|-1.2|-1.0|-0.8|-0.6|-0.4|-0.2|0|+0.2|+0.4|+0.6|+0.8|+1.0|+1.2|+1.4|+1.6|+1.8|+2.0\",\"select_list_ru\":\"-2.0|-1.8|-1.6|-1.4|-1.2|-1.0|-0.8|-0.6|-0.4|-0.2|0|+0.2|+0.4|+0.6|+0.8|+1.0|+1.2|+1.4|+1.6|+1.8|+2.0\",\"default_value\":\"18\"}," +
			"\n{\"order\":\"8\",\"map_name\":\"wdr\",\"ctrl_type\":\"check1\",\"value_list\":\"0|1\",\"select_list_en\":\"Off|On\",\"select_list_ru\":\"Выкл|Вкл\",\"default_value\":\"1\"}," +
			"\n{\"order\":\"9\",\"map_name\":\"nmImpactSensi\",\"ctrl_type\":\"select1\",\"value_list\":\"0|1|2|3|4|5|6|7|8|9|10\",\"select_list_en\":\"Off|1|2|3|4|5|6|7|8|9|10\",\"select_list_ru\":\"Выкл|1|2|3|4|5|6|7|8|9|10\",\"default_value\":\"2\"}," +
			"\n{\"order\":\"10\",\"map_name\":\"pmImpactSensi\",\"ctrl_type\":\"select1\",\"value_list\":\"0|1|2|3\",\"select_list_en\":\"Off|1|2|3\",\"select_list_ru\":\"Выкл|1|2|3\",\"default_value\":\"3\"}," +
			"\n{\"order\":\"11\",\"map_name\":\"pmMdSensi\",\"ctrl_type\":\"etc2\",\"value_list\":\"0|1|2|3\",\"select_list_en\":\"Off|1|2|3\",\"select_list_ru\":\"Выкл|1|2|3\",\"default_value\":\"3\"}," +
			"\n{\"order\":\"12\",\"map_name\":\"pmAutoEnterTime\",\"ctrl_type\":\"etc3\",\"value_list\":\"0|On|1|5|10|15|20|25|30\",\"select_list_en\":\"Off|On|1min|5min|10min|15min|20min|25min|30min\",\"select_list_ru\":\"Выкл|Вкл|1мин|5мин|10мин|15мин|20мин|25мин|30мин\",\"default_value\":\"5\"}," +
			"\n{\"order\":\"13\",\"map_name\":\"recTime\",\"ctrl_type\":\"select1\",\"value_list\":\"1|2|3|5\",\"select_list_en\":\"1min|2min|3min|5min\",\"select_list_ru\":\"1мин|2мин|3мин|5мин\",\"default_value\":\"1\"}," +
			"\n{\"order\":\"14\",\"map_name\":\"eventLoopRecording\",\"ctrl_type\":\"check1\",\"value_list\":\"0|1\",\"select_list_en\":\"Off|On\",\"select_list_ru\":\"Выкл|Вкл\",\"default_value\":\"1\"}," +
			"\n{\"order\":\"15\",\"map_name\":\"gpsSoundEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0|1\",\"select_list_en\":\"Off|On\",\"select_list_ru\":\"Выкл|Вкл\",\"default_value\":\"0\"}," +
			"\n{\"order\":\"16\",\"map_name\":\"gmt\",\"ctrl_type\":\"etc4\",\"value_list\":\"-12|-11|-10|-9|-8|-7|-6|-5|-4|-3|-2|-1|0|+0|+1|+2|+3|+4|+5|+6|+7|+8|+9|+10|+11|+12|+13\",\"select_list_en\":\"GMT -12|GMT -11|GMT -10|GMT -9|GMT -8|GMT -7|GMT -6|GMT -5|GMT -4|GMT -3|GMT -2|GMT -1|Off|GMT +0|GMT +1|GMT +2|GMT +3|GMT +4|GMT +5|GMT +6|GMT +7|GMT +8|GMT +9|GMT +10|GMT +11|GMT +12|GMT +13\",\"select_list_ru\":\"GMT -12|GMT -11|GMT -10|GMT -9|GMT -8|GMT -7|GMT -6|GMT -5|GMT -4|GMT -3|GMT -2|GMT -1|Выкл|GMT +0|GMT +1|GMT +2|GMT +3|GMT +4|GMT +5|GMT +6|GMT +7|GMT +8|GMT +9|GMT +10|GMT +11|GMT +12|GMT +13\",\"default_value\":\"3\"}," +
			"\n{\"order\":\"18\",\"map_name\":\"stampDateTimeEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0|1\",\"select_list_en\":\"Off|On\",\"select_list_ru\":\"Выкл|Вкл\",\"default_value\":\"1\"}," +
			"\n{\"order\":\"19\",\"map_name\":\"stampGPSSpeedEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0|1\",\"select_list_en\":\"Off|On\",\"select_list_ru\":\"Выкл|Вкл\",\"default_value\":\"1\"}," +
			"\n{\"order\":\"20\",\"map_name\":\"stampSpeedLimitEnable\",\"ctrl_type\":\"check1\",\"value_list\":\"0|1\",\"select_list_en\":\"Off|On\",\"select_list_ru\":\"Выкл|Вкл\",\"default_value\":\"1\"}," +
			"\n{\"order\":\"21\",\"map_name\":\"ssType\",\"ctrl_type\":\"select1\",\"value_list\":\"0|1|2\",\"select_list_en\":\"Off|Type1|Type2\",\"select_list_ru\":\"Выкл|Режим 1|Режим 2\",\"default_value\":\"1\"}," +
			"\n{\"order\":\"22\",\"map_name\":\"ldwsSpeedLimit\",\"ctrl_type\":\"etc6\",\"value_list\":\"0|20|30|40|50|60|70|80|90|100|110|120|130|140\",\"select_list_en\":\"Off|20Km/h|30Km/h|40Km/h|50Km/h|60Km/h|70Km/h|80Km/h|90Km/h|100Km/h|110Km/h|120Km/h|130Km/h|140Km/h\",\"select_list_ru\":\"Выкл|20Км/ч|30Км/ч|40Км/ч|50Км/ч|60Км/ч|70Км/ч|80Км/ч|90Км/ч|100Км/ч|110Км/ч|120Км/ч|130Км/ч|140Км/ч\",\"default_value\":\"30\"}," +
			"\n{\"order\":\"23\",\"map_name\":\"nightMode\",\"ctrl_type\":\"etc7\",\"value_list\":\"0|1\",\"select_list_en\":\"Off|On\",\"select_list_ru\":\"Выкл|Вкл\",\"default_value\":\"1\"}," +
			"\n{\"order\":\"24\",\"map_name\":\"carNumber\",\"ctrl_type\":\"input1\",\"value_list\":\"\",\"select_list_en\":\"\",\"select_list_ru\":\"\",\"default_value\":\"\"}," +
			"\n{\"order\":\"25\",\"map_name\":\"sgBatSafeVoltage\",\"ctrl_type\":\"etc8\",\"value_list\":\"0|10.0|10.1|10.2|10.3|10.4|10.5|10.6|10.7|10.8|10.9|11.0|11.1|11.2|11.3|11.4|11.5|11.6|11.7|11.8|11.9|12.0|12.1|12.2|12.3|12.4|12.5|12.6|12.7|12.8\",\"select_list_en\":\"Off|10.0V|10.1V|10.2V|10.3V|10.4V|10.5V|10.6V|10.7V|10.8V|10.9V|11.0V|11.1V|11.2V|11.3V|11.4V|11.5V|11.6V|11.7V|11.8V|11.9V|12.0V|12.1V|12.2V|12.3V|12.4V|12.5V|12.6V|12.7V|12.8V\",\"select_list_ru\":\"Выкл|10.0V|10.1V|10.2V|10.3V|10.4V|10.5V|10.6V|10.7V|10.8V|10.9V|11.0V|11.1V|11.2V|11.3V|11.4V|11.5V|11.6V|11.7V|11.8V|11.9V|12.0V|12.1V|12.2V|12.3V|12.4V|12.5V|12.6V|12.7V|12.8V\",\"default_value\":\"0\"}," +
			"\n{\"order\":\"26\",\"map_name\":\"language\",\"ctrl_type\":\"select1\",\"value_list\":\"RUS|ENG\",\"select_list_en\":\"Русский|English\",\"select_list_ru\":\"Русский|English\",\"default_value\":\"RUS\"}" +
			"]\n";

	/**
	 * Filled in onCreate from sDefineJson, one map per definition in list order. Each row's
	 * control is tagged with its index here, and listeners use that tag to read the row's map_name
	 * back from this list.
	 */
	ArrayList<HashMap<String, Object>> alSetting = new ArrayList<HashMap<String, Object>>();

	/**
	 * Built with a Callback and no explicit Looper, so it binds to the looper of the thread that
	 * creates the activity, which is the main thread.
	 */
	Handler ComHandler = new Handler(new IncomingHandlerCallBack());

	private Util util = new Util();
	/**
	 * Records the what code of the last message handled by the callback.
	 */
	private int iType = 0;

	/**
	 * Sends MSG_COM_GOTO_MAIN to onBackPressedEnd and ignores any other code. It returns true for
	 * every message, so the Handler's own handleMessage is never reached.
	 */
	class IncomingHandlerCallBack implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			iType = msg.what;

			switch (msg.what) {
				case MSG_COM_GOTO_MAIN:
					onBackPressedEnd();
					break;
				default:
					break;
			}
			return true;
		}
	}

	/**
	 * Branches on the INTENT_NAME_TYPE extra. A connect sets the socket flag, a disconnect tears
	 * down the cached state and leaves the screen, and any other name type is treated as a command
	 * result carrying RESULT_STATE and a JSON RESULT.
	 */
	@Override
	public void receivedSocket(Intent intent) {

		String nameType = intent.getStringExtra("INTENT_NAME_TYPE");

		if (nameType.equals("INTENT_ACTION_SOCKET_CONNECT")) {

			DLog.v("INTENT_ACTION_SOCKET_CONNECT");

			appConfig.setIsSocketConnect(true);
		}
		else if (nameType.equals("INTENT_ACTION_SOCKET_DISCONNECT")) {

			DLog.v("INTENT_ACTION_SOCKET_DISCONNECT");

			// The clean-up runs only if the flag was still set, so a second disconnect broadcast
			// skips it. Clearing the settings map leaves no stale device values once the screen is
			// rebuilt.
			if(appConfig.getIsSocketConnect()) {
				appConfig.getHmSetting().clear();
				LocationTrack locationTrack = new LocationTrack(this);
				if (locationTrack.canGetLocation()) { // gps enabled
					double longitude = locationTrack.getLongitude();
					double latitude = locationTrack.getLatitude();
					// Coordinates are stored as the string form of the double, for example
					// "55.75", under the preference keys longitude and latitude.
					util.setPreferences(act, "longitude", "" + longitude);
					util.setPreferences(act, "latitude", "" + latitude);
				} else {
					// can't get location
					// GPS or Network is not enabled
					// Ask user to enable GPS/network in settings
					locationTrack.showSettingsAlert();
				}
			}
			// Reset after the check above, so the clearing block runs once per connection.
			appConfig.setIsSocketConnect(false);
			// Only the positive button leaves the screen: it posts the go-to-main message with a
			// delay and then dismisses the dialog.
			DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000), act.getString(R.string.MSG804), act.getString(R.string.MSG_BTN_CONFIRM), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
						dialog.dismiss();
					}
				}
			});
		} else {
			// A missing RESULT_STATE reads as 0, so results without the extra are still parsed;
			// any nonzero state is ignored.
			int receivedState = intent.getIntExtra("RESULT_STATE", 0);
			if (receivedState == 0) {
				try {
					String result = intent.getStringExtra("RESULT");

					// A nonzero rval is treated as a device error. The progress dialog is closed,
					// and then the socket service is disconnected, isSocket is cleared and the
					// screen is closed after 500 ms. With Constants.ERR_ALERT_DISP set, this
					// happens only after the user confirms an alert showing the raw result and the
					// text from AmbaJsonParser; otherwise it happens at once.
					JSONObject joResult = new JSONObject(result);
					if (joResult.has("rval") && (joResult.getInt("rval") != 0)) {
						dialog_dismiss();
						if (Constants.ERR_ALERT_DISP) {
							DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000) + "\nERROR TYPE : " + AmbaJsonParser.getAmbaErrorMessage(joResult.getInt("rval")), result, act.getString(R.string.MSG_BTN_CONFIRM),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (which == DialogInterface.BUTTON_POSITIVE) {
												disconnectSocketService();
												appConfig.setIsSocket(false);

												ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
												dialog.dismiss();
											}
										}
									});

						} else {
							disconnectSocketService();
							appConfig.setIsSocket(false);
							ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
						}

					} else {
						// The value is discarded. getInt throws JSONException when msg_id is
						// absent or not numeric, and the catch below then skips the log line.
						joResult.getInt("msg_id");

						DLog.v(result);
					}
				} catch (Exception e) {
					// Any failure, including a null or malformed RESULT string, is only printed,
					// and the screen stays open.
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * act and appConfig must be set before displayView, because building the rows reads the shared
	 * settings map and the model name. FLAG_KEEP_SCREEN_ON keeps the display awake while this
	 * window is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		act = this;
		appConfig = (AppConfig) act.getApplicationContext();

		act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_setting_video);
		// Replaces the empty list created at field initialisation with the parsed definitions.
		alSetting = util.jsonToArrayListMap(sDefineJson);
		DLog.v("alSetting =" + alSetting);

		displayView();
	}

	/**
	 * Shared date and time state of the etc4 row. month is a 0-based Calendar month, so it is
	 * printed as month+1. Both pickers rebuild the "time" value from all five fields, so a time
	 * change keeps the last chosen or loaded date, and a date change keeps the time.
	 */
	int year, month, day, hour, minute;

	/**
	 * Rebuilds the settings list from scratch. Each definition is kept only if its map_name is in
	 * the model's supported list. Its current value and localized labels are resolved, and then a
	 * row is built for its ctrl_type. Rows are appended in definition order, and a ctrl_type with
	 * no branch adds nothing.
	 */
	private void displayView() {

		util.getView(act, R.id.btnBack).setOnClickListener(this);
		LinearLayout llBody = util.getLinearLayout(act, R.id.llBodyList);
		// Clearing first means a repeated call rebuilds the rows instead of appending duplicates.
		llBody.removeAllViews();

		// Chooses between select_list_ru and select_list_en for every row label built below.
		Boolean isRu = getLocaleRu();

		// 설정값 가져오기
		for(int i=0;i<alSetting.size(); i++){
			// The new map is replaced at once; hm is the definition map held in alSetting itself.
			HashMap<String, Object> hm = new	HashMap<String, Object>();

			hm = alSetting.get(i);
			String sCtrlType = util.null2string(hm.get("ctrl_type")),
					sMapName = util.null2string(hm.get("map_name"));

			Boolean isValCheck = false;

			int j;
			String element;

			// The model string must equal "X-COP R750" exactly to use the 750 list; any other
			// model, including an unknown one, uses the 700 list. The scan stops at the first
			// match.
			if (appConfig.getRdModel().equals("X-COP R750")) {
				for (j = 0; j < Constants.AMBA_GET_SETTING_TYPE_750.length; j++) {
					element = Constants.AMBA_GET_SETTING_TYPE_750[j];
					if(sMapName.equals(element)){
						isValCheck = true;
						break;
					}
				}
			} else {
				for (j = 0; j < Constants.AMBA_GET_SETTING_TYPE_700.length; j++) {
					element = Constants.AMBA_GET_SETTING_TYPE_700[j];
					if(sMapName.equals(element)){
						isValCheck = true;
						break;
					}
				}
			}

			if(isValCheck) {


				// sParam is the device's current value for this key from the shared map. sTitle is
				// looked up by resource name, for example "layout_setting_recTime" for the recTime
				// definition.
				String sParam = appConfig.getHmSetting().get(sMapName),
						sTitle = util.getStringValues(act, "layout_setting_" + sMapName),
						sValueList = util.null2string(hm.get("value_list")),
						sSelectListEn = util.null2string(hm.get("select_list_en")),
						sSelectListRu = util.null2string(hm.get("select_list_ru")),
						sSelectList = (isRu) ? sSelectListRu : sSelectListEn;

				String arrTempValue[] = null, arrTempSelect[] = null;

				int iPosition = 0;

				// For input1 the value list is empty, so both arrays stay null and iPosition stays
				// 0. split with limit -1 keeps trailing empty entries, so value and label arrays
				// keep equal lengths. For example, psLcdOffTime with value "30" gives iPosition 3
				// and the label "30 sec".
				if (!sValueList.equals("")) {
					arrTempValue = sValueList.split("\\|", -1);
					arrTempSelect = sSelectList.split("\\|", -1);
					iPosition = Arrays.asList(arrTempValue).indexOf(sParam);
				}

				// The temporaries are assigned twice, so final copies are needed for the anonymous
				// listeners below to capture them.
				final String[] arrValue = arrTempValue;
				final String[] arrSelect = arrTempSelect;

				LinearLayout llChildView = null;

				// A two-state toggle where arrValue[0] means unselected and index 1 means
				// selected. For micMute, with values "1|0", a stored "1" shows unselected with the
				// label "Off", and a tap selects it, stores "0" and shows "On".
				if (sCtrlType.equals("check1")) {
					llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_check1, null);
					((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(sTitle);
					((TextView) llChildView.findViewById(R.id.tvRowBody_Check_Title)).setText(arrSelect[iPosition]);
					// Only a match with the first value counts as unselected; any other stored
					// value shows as selected.
					if (sParam.equals(arrValue[0])) {
						((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setSelected(false);
					} else {
						((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setSelected(true);
					}
					((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setTag(i);
					((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setOnClickListener(new OnClickListener() {
						int tag = 0;
						@Override
						public void onClick(View view) {
						// The tag is the row index i set above, used to find this row's map_name
						// in alSetting.
						tag = (Integer) view.getTag();
						int iPosition = 0;
						// Flips the image's selected state and maps it to index 0 or 1. The label
						// and the stored value both come from that index, so they stay in step.
						if (view.isSelected()) {
							view.setSelected(false);
							iPosition = 0;
						} else {
							view.setSelected(true);
							iPosition = 1;
						}
						((TextView) ((View) view.getParent()).findViewById(R.id.tvRowBody_Check_Title)).setText(arrSelect[iPosition]);
						// Writes the new value straight into the shared map; nothing else is
						// called here.
						appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[iPosition]);
						}
					});

				} else if (sCtrlType.equals("check2")) {
					// Behaves like check1 but inflates the row_setting_check2 layout.
					llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_check2, null);
					((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(sTitle);
					((TextView) llChildView.findViewById(R.id.tvRowBody_Check_Title)).setText(arrSelect[iPosition]);
					if (sParam.equals(arrValue[0])) {
						((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setSelected(false);
					} else {
						((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setSelected(true);
					}
					((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setTag(i);
					((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setOnClickListener(new OnClickListener() {
						int tag = 0;
						@Override
						public void onClick(View view) {
						tag = (Integer) view.getTag();
						int iPosition = 0;
						if (view.isSelected()) {
							view.setSelected(false);
							iPosition = 0;
						} else {
							view.setSelected(true);
							iPosition = 1;
						}
						((TextView) ((View) view.getParent()).findViewById(R.id.tvRowBody_Check_Title)).setText(arrSelect[iPosition]);
						appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[iPosition]);
						}
					});

				} else if (sCtrlType.equals("input1")) {
					// Text row prefilled with the current value. The filters allow at most 10
					// characters and only ASCII letters and digits (see CustomInputFilter).
					llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_input, null);
					((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(sTitle);
					((EditText) llChildView.findViewById(R.id.edtRowBody_Input)).setText(sParam);
					// Captures the loop index for the watcher, which reads the map_name from
					// alSetting with it.
					final int iCarPosition = i;
					((EditText) llChildView.findViewById(R.id.edtRowBody_Input)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new CustomInputFilter()});
					((EditText) llChildView.findViewById(R.id.edtRowBody_Input)).addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						String carnum = s.toString();
						// Runs on every edit, so the map always holds the full current text,
						// including an empty string after everything is deleted.
						appConfig.getHmSetting().put(util.null2string(alSetting.get(iCarPosition).get("map_name")), carnum);
						}
					});
				} else if (sCtrlType.equals("select1")) {
					// Selection row. On each click the current value is read again from the shared
					// map, not the one captured at build time, so a reopened dialog preselects the
					// last choice. Picking item which stores arrValue[which] and shows
					// arrSelect[which].
					llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_select1, null);
					((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(sTitle);
					((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setText(arrSelect[iPosition]);
					((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setTag(i);
					((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setOnClickListener(new OnClickListener() {
						int tag = 0;

						@Override
						public void onClick(final View view) {
							tag = (Integer) view.getTag();
							final String sMapName = util.null2string(alSetting.get(tag).get("map_name"));
							String sParam = appConfig.getHmSetting().get(sMapName);

							// The index of the stored value is passed as the preselected item of
							// the single-choice dialog.
							int iPosition = Arrays.asList(arrValue).indexOf(sParam);
						DialogUtils.showSingleSelectDialog(act, arrSelect, iPosition, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									DLog.d("Select Idx : " + which);
									appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[which]);
									((Button) view).setText(arrSelect[which]);

									dialog.dismiss();

								}
							});
						}
					});


				} else if (sCtrlType.equals("select2")) {
					// Only the title is filled in; no value or listener is attached to this row
					// type.
					llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_select2, null);
					((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(sTitle);

				} else if (sCtrlType.equals("etc2")) {
					// pmMdSensi row, which also drives pmMdEnable. Index 0 ("Off") sets pmMdEnable
					// to "0" and any other choice sets it to "1". The chosen sensitivity value is
					// stored in both cases; for example, picking "2" stores pmMdSensi "2" and
					// pmMdEnable "1".
					llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_select1, null);
					((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(sTitle);
					((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setText(arrSelect[iPosition]);
					((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setTag(i);
					((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setOnClickListener(new OnClickListener() {
						int tag = 0;
						@Override
						public void onClick(final View view) {
						    tag = (Integer) view.getTag();
							// Uses the sMapName captured from the loop rather than the tag lookup;
							// both name the same definition.
							String sParam = appConfig.getHmSetting().get(sMapName);
							int iPosition = Arrays.asList(arrValue).indexOf(sParam);

							DialogUtils.showSingleSelectDialog(act, arrSelect, iPosition, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DLog.d("Select Idx : " + which);
                                    appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[which]);
                                    if(which == 0){
                                        appConfig.getHmSetting().put(util.null2string("pmMdEnable"), "0");
                                    }else{
                                        appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[which]);
                                        appConfig.getHmSetting().put(util.null2string("pmMdEnable"), "1");
                                    }

									((Button) view).setText(arrSelect[which]);
									dialog.dismiss();
								}
							});
						}
					});

				} else if (sCtrlType.equals("etc3")) {


				// pmAutoEnterTime row, combined with the pmAutoEnterEnable flag. In its value
				// list, index 0 means off, index 1 means on with time "0", and the later entries
				// are minutes.
				String sParamEtc = appConfig.getHmSetting().get("pmAutoEnterEnable"),
						sSelectListEnEtc = "Off|On",
						sSelectListRuEtc = "Выкл|Вкл",
						sSelectListEtc = (isRu) ? sSelectListRuEtc : sSelectListEnEtc;

				// Value and localized label arrays for the enable flag; their labels match entries
				// 0 and 1 of the main label list, which the dialog handler below relies on.
				String arrValueEtc[] = "0|1".split("\\|", -1), arrSelectEtc[] = sSelectListEtc.split("\\|", -1);
				int iPositionEtc = Arrays.asList(arrValueEtc).indexOf(sParamEtc);

					// Maps the two stored keys onto one label. An enable index of 0 shows "Off".
					// Otherwise a time of "0" (index 0) is bumped to index 1, "On", and any other
					// time keeps its index. For example, enable "1" with time "10" gives index 4,
					// "10min".
					iPosition = (iPositionEtc == 0) ? 0 : ((iPosition == 0) ? iPosition+1 : iPosition);


					llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_select1, null);
					((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(sTitle);
					((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setText(arrSelect[iPosition]);
					((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setTag(i);

					((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setOnClickListener(new OnClickListener() {
						int tag = 0;
						@Override
						public void onClick(final View view) {
							tag = (Integer) view.getTag();
							String sParam = appConfig.getHmSetting().get(sMapName);
							int iPosition = Arrays.asList(arrValue).indexOf(sParam);

							String sParamEtc = appConfig.getHmSetting().get("pmAutoEnterEnable");
							int iPositionEtc = Arrays.asList(arrValueEtc).indexOf(sParamEtc);
							// Repeats the build-time mapping with the current map values, so the
							// dialog preselects what the button shows after earlier changes.
							iPosition = (iPositionEtc == 0) ? 0 : iPosition;

							if(iPositionEtc == 1) {
								DLog.v("iPosition = " + iPosition);
								iPosition = (iPosition == 0) ? iPosition+1 : iPosition;
								DLog.v("iPosition = " + iPosition);
							}

							DialogUtils.showSingleSelectDialog(act, arrSelect, iPosition, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DLog.d("Select Idx : " + which);

                                    // Items 0 and 1 are turned into the enable flag by finding the
                                    // chosen label in arrSelectEtc, and the time is reset to "0".
                                    // For example, picking "On" stores enable "1" and time "0",
                                    // which the mapping above shows as "On" again. Later items
                                    // store enable "1" and their minute value, so item 3 stores
                                    // "5".
                                    if(which < 2){
                                        int iPositionEtc = Arrays.asList(arrSelectEtc).indexOf(arrSelect[which]);
                                        appConfig.getHmSetting().put(util.null2string("pmAutoEnterEnable"), arrValueEtc[iPositionEtc]);
                                        appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), "0");
									}else{
                                        appConfig.getHmSetting().put(util.null2string("pmAutoEnterEnable"), "1");
                                        appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[which]);
									}

									((Button) view).setText(arrSelect[which]);
									dialog.dismiss();
								}
							});
						}
					});

                } else if (sCtrlType.equals("etc4")) {


				// gmt row, combined with useGpsTime, the wifiTimeSync toggle and the manual date
				// and time buttons. In the value list "0" (index 12) means Off, while "+0" (index
				// 13) is GMT +0.
				String sParamGpsTime = appConfig.getHmSetting().get("useGpsTime"),
                        sSelectListEnGpsTime = "Off|On",
                        sSelectListRuGpsTime = "Выкл|Вкл",
						sSelectListGpsTime = (isRu) ? sSelectListRuGpsTime : sSelectListEnGpsTime;

				String arrValueGpsTime[] = "0|1".split("\\|", -1), arrSelectGpsTime[] = sSelectListGpsTime.split("\\|", -1);

				int iPositionGpsTime = Arrays.asList(arrValueGpsTime).indexOf(sParamGpsTime);

				DLog.v("iPosition = " + iPosition);

				// When useGpsTime is "0", the button shows the "0" entry (index 12, "Off")
				// whatever gmt holds. Otherwise it shows the stored offset; for example, "+3" is
				// index 16, "GMT +3".
				if (iPositionGpsTime == 0) {
					iPosition = Arrays.asList(arrValue).indexOf(arrValueGpsTime[iPositionGpsTime]);
					DLog.v("iPosition = " + iPosition);
				}
				DLog.v("iPosition = " + iPosition);





				// The row_setting_etc4 layout holds llRowBody2, the wifi-sync toggle, and
				// llRowBody3, the manual date and time buttons; both are shown or hidden from here
				// and from the handlers below.
				llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_etc4, null);
				((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(sTitle);
				((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setText(arrSelect[iPosition]);
                ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setTag(i);
                ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setOnClickListener(new OnClickListener() {
                    int tag = 0;

                    @Override
                    public void onClick(final View view) {
						tag = (Integer) view.getTag();
						final String sMapName = util.null2string(alSetting.get(tag).get("map_name"));
						String sParam = appConfig.getHmSetting().get(sMapName);

						// Recomputes the preselected item from the current map values, with the
						// same "0" override as at build time.
						int iPosition = Arrays.asList(arrValue).indexOf(sParam);

						String sParamGpsTime = appConfig.getHmSetting().get("useGpsTime");
						int iPositionGpsTime = Arrays.asList(arrValueGpsTime).indexOf(sParamGpsTime);
						if (iPositionGpsTime == 0) {
							iPosition = Arrays.asList(arrValue).indexOf(arrValueGpsTime[iPositionGpsTime]);
							DLog.v("iPosition = " + iPosition);
						}



						DialogUtils.showSingleSelectDialog(act, arrSelect, iPosition, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							// The sub-rows are found from the button's grandparent, so the button
							// has to stay two levels below the view containing llRowBody2 and
							// llRowBody3.
							View parent = (View) view.getParent();
							View parentparent = (View) parent.getParent();

							DLog.d("Select Idx : " + which);

							// Choosing "Off" sets only useGpsTime to "0" and leaves gmt as it was.
							// It reveals the wifi-sync row and shows the manual date row unless
							// wifiTimeSync is "1".
							if (arrValue[which].equals("0")) {
								appConfig.getHmSetting().put("useGpsTime", arrValue[which]);
								((LinearLayout) parentparent.findViewById(R.id.llRowBody2)).setVisibility(View.VISIBLE);
								
								
								if (appConfig.getHmSetting().get("wifiTimeSync").equals("1")) {
									((LinearLayout) parentparent.findViewById(R.id.llRowBody3)).setVisibility(View.GONE);
								} else {
									((LinearLayout) parentparent.findViewById(R.id.llRowBody3)).setVisibility(View.VISIBLE);
								}
								
								
							} else {
								// Any real offset turns GPS time on, stores the offset and hides
								// both sub-rows.
								appConfig.getHmSetting().put("useGpsTime", "1");
								appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[which]);
								((LinearLayout) parentparent.findViewById(R.id.llRowBody2)).setVisibility(View.GONE);
								((LinearLayout) parentparent.findViewById(R.id.llRowBody3)).setVisibility(View.GONE);
							}
							((Button) view).setText(arrSelect[which]);
							dialog.dismiss();
						}
					});
				}
			});

                    // The wifiTimeSync toggle is part of the same etc4 row. Its title comes from
                    // the resource named "layout_setting_wifiTimeSync", and its value "0" or "1"
                    // maps to the localized Off/On labels.
                    String sParamEtc = appConfig.getHmSetting().get("wifiTimeSync"),
                            sTitleEtc = util.getStringValues(act, "layout_setting_wifiTimeSync"),
							sSelectListEnEtc = "Off|On",
                            sSelectListRuEtc = "Выкл|Вкл",
                            sSelectListEtc = (isRu) ? sSelectListRuEtc : sSelectListEnEtc;

                    String arrValueEtc[] = "0|1".split("\\|", -1), arrSelectEtc[] = sSelectListEtc.split("\\|", -1);

                    int iPositionEtc = Arrays.asList(arrValueEtc).indexOf(sParamEtc);

                    ((TextView) llChildView.findViewById(R.id.tvRowBody_Title1)).setText(sTitleEtc);
                    ((TextView) llChildView.findViewById(R.id.tvRowBody_Check_Title1)).setText(arrSelectEtc[iPositionEtc]);

					// As with check1, only the first value "0" shows unselected.
					if (sParamEtc.equals(arrValueEtc[0])) {
                        ((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setSelected(false);
                    } else {
                        ((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setSelected(true);
                    }

                    // The wifi-sync sub-row is visible only when useGpsTime is not "1", matching
                    // what the gmt dialog does when it changes.
                    if (appConfig.getHmSetting().get("useGpsTime").equals("1")) {
                        ((LinearLayout) llChildView.findViewById(R.id.llRowBody2)).setVisibility(View.GONE);
                    } else {
                        ((LinearLayout) llChildView.findViewById(R.id.llRowBody2)).setVisibility(View.VISIBLE);
                    }

                    ((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setTag(i);
                    ((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setOnClickListener(new OnClickListener() {
                        int tag = 0;

                        @Override
                        public void onClick(View view) {
                            // Turning the sync off shows and enables the manual date and time
                            // buttons, and turning it on hides and disables them. The new value
                            // "0" or "1" goes into the shared map as wifiTimeSync.
                            tag = (Integer) view.getTag();

                                View parent = (View) view.getParent();
                                View parentparent = (View) parent.getParent();
                                int iPositionEtc = 0;
                                if (view.isSelected()) {
                                    view.setSelected(false);
                                    iPositionEtc = 0;
									((LinearLayout) parentparent.findViewById(R.id.llRowBody3)).setVisibility(View.VISIBLE);
									((Button) parentparent.findViewById(R.id.btnRowBody_Date)).setEnabled(true);
									((Button) parentparent.findViewById(R.id.btnRowBody_Time)).setEnabled(true);
                                } else {
                                    view.setSelected(true);
                                    iPositionEtc = 1;
									((LinearLayout) parentparent.findViewById(R.id.llRowBody3)).setVisibility(View.GONE);
									((Button) parentparent.findViewById(R.id.btnRowBody_Date)).setEnabled(false);
									((Button) parentparent.findViewById(R.id.btnRowBody_Time)).setEnabled(false);
                                }
                                ((TextView) parent.findViewById(R.id.tvRowBody_Check_Title1)).setText(arrSelectEtc[iPositionEtc]);
                                appConfig.getHmSetting().put("wifiTimeSync", arrValueEtc[iPositionEtc]);


                        }
                    });



					// Picks the source of the date and time fields. With wifiTimeSync "1" they
					// come from the phone's current time. Otherwise they come from the stored
					// "time" value, parsed with the pattern yyyy/MM/dd HH:mm:ss. If parsing fails,
					// the error is printed, date stays empty and the fields keep their previous
					// values.
					String date = "";
					if (appConfig.getHmSetting().get("wifiTimeSync").equals("1")) {
						final SimpleDateFormat TF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date userDateTime = new Date();
                        // The result is discarded. format sets the formatter's internal calendar
                        // to the given Date, which the getCalendar() calls below then read.
                        TF.format(userDateTime);
                        // The calendar fields reflect the formatter's default time zone;
                        // Calendar.MONTH is 0-based, hence month+1 in the date string.
                        year = TF.getCalendar().get(Calendar.YEAR);
                        month = TF.getCalendar().get(Calendar.MONTH);
                        day = TF.getCalendar().get(Calendar.DATE);
                        hour = TF.getCalendar().get(Calendar.HOUR_OF_DAY);
                        minute = TF.getCalendar().get(Calendar.MINUTE);

						date = String.format("%04d/%02d/%02d", year, (month+1), day);
						((LinearLayout) llChildView.findViewById(R.id.llRowBody3)).setVisibility(View.GONE);
						((Button) llChildView.findViewById(R.id.btnRowBody_Date)).setEnabled(false);
						((Button) llChildView.findViewById(R.id.btnRowBody_Time)).setEnabled(false);
					}else {
						try {
							final SimpleDateFormat TF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							Date userDateTime = TF.parse(appConfig.getHmSetting().get("time"));
							TF.format(userDateTime);
							year = TF.getCalendar().get(Calendar.YEAR);
							month = TF.getCalendar().get(Calendar.MONTH);
							day = TF.getCalendar().get(Calendar.DATE);
							hour = TF.getCalendar().get(Calendar.HOUR_OF_DAY);
							minute = TF.getCalendar().get(Calendar.MINUTE);
							date = String.format("%04d/%02d/%02d", year, (month+1), day);
						} catch (Exception e) {
							e.printStackTrace();
						}
						((LinearLayout) llChildView.findViewById(R.id.llRowBody3)).setVisibility(View.VISIBLE);
						((Button) llChildView.findViewById(R.id.btnRowBody_Date)).setEnabled(true);
						((Button) llChildView.findViewById(R.id.btnRowBody_Time)).setEnabled(true);

					}


                    // useGpsTime "1" hides the manual row even when wifiTimeSync would have shown
                    // it above; otherwise it shows unless wifiTimeSync "1" hid it.
                    if (appConfig.getHmSetting().get("useGpsTime").equals("1")) {
                        ((LinearLayout) llChildView.findViewById(R.id.llRowBody3)).setVisibility(View.GONE);
                    } else if (!appConfig.getHmSetting().get("wifiTimeSync").equals("1")) {
                        ((LinearLayout) llChildView.findViewById(R.id.llRowBody3)).setVisibility(View.VISIBLE);
                    }
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Date)).setText(date);

					( llChildView.findViewById(R.id.btnRowBody_Date)  ).setTag( i);
					( llChildView.findViewById(R.id.btnRowBody_Date)).setOnClickListener( new OnClickListener() {

                        @Override
                        public void onClick(final View v) {

                            // selectable range: 2017-01-01 to 2037-12-31
                            Calendar cMin = Calendar.getInstance();
                            // getInstance starts from the current moment, so only the year, month
                            // and day are overwritten and the time of day remains.
                            cMin.set(Calendar.YEAR, 2017);
                            cMin.set(Calendar.MONTH,Calendar.JANUARY);
                            cMin.set(Calendar.DAY_OF_MONTH,1);

                            Calendar cMax = Calendar.getInstance();
                            cMax.set(Calendar.YEAR, 2037);
                            cMax.set(Calendar.MONTH,Calendar.DECEMBER);
                            cMax.set(Calendar.DAY_OF_MONTH,31);

                            // The picker opens on the shared year, month and day, which hold
                            // either the loaded time or the last choice.
                            DatePickerDialog datePickerDialog = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int iYear, int iMonthOfYear, int iDayOfMonth) {
                                    // The stamp matches the yyyy/MM/dd HH:mm:ss pattern used to
                                    // parse "time" above, with seconds fixed at 00. %02d still
                                    // prints all four year digits. timeYN "Y" is set together with
                                    // each new stamp.
                                    String msg = String.format("%02d/%02d/%02d", iYear, iMonthOfYear + 1, iDayOfMonth);
                                    year = iYear;
                                    month = iMonthOfYear;
                                    day = iDayOfMonth;
                                    String TimeStamp = String.format("%02d/%02d/%02d %02d:%02d:00", year, (month+1), day, hour, minute);
                                    appConfig.getHmSetting().put("time", TimeStamp);
                                    appConfig.getHmSetting().put("timeYN", "Y");
                                    ((Button) v).setText(msg);
                                }
                            }, year, month, day);
                            // The picker's limits are set before updateDate, so the date shown is
                            // the shared one.
                            DatePicker datePicker = datePickerDialog.getDatePicker();
                            datePicker.setMinDate(0);
	    					datePicker.setMinDate(cMin.getTimeInMillis());
	    					datePicker.setMaxDate(cMax.getTimeInMillis());
	    					datePicker.updateDate(year, month, day);
                            datePickerDialog.show();
                        }
                    });



                    // The time label uses the hour and minute resolved above; after a failed parse
                    // these are their previous values.
                    String time = String.format("%02d:%02d", hour, minute);
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Time)).setText(time);

                    ( llChildView.findViewById(R.id.btnRowBody_Time)  ).setTag( i);
                    ( llChildView.findViewById(R.id.btnRowBody_Time)).setOnClickListener( new OnClickListener() {

                        @Override
                        public void onClick(final View v) {

                            // The dialog shows a 12-hour clock (is24HourView false), but the
                            // callback still receives a 0–23 hour, so the stamp stays in 24-hour
                            // form.
                            new TimePickerDialog(act, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int iHourOfDay, int iMinute) {
                                    String msg = String.format("%02d:%02d", iHourOfDay, iMinute);
                                    hour = iHourOfDay;
                                    minute = iMinute;
                                    // Reuses the shared year, month and day, so a time change
                                    // keeps the date last chosen or loaded.
                                    String TimeStamp = String.format("%02d/%02d/%02d %02d:%02d:00", year, (month+1), day, hour, minute);
                                    appConfig.getHmSetting().put("time", TimeStamp);
                                    appConfig.getHmSetting().put("timeYN", "Y");
                                    ((Button) v).setText(msg);
                                }
                            }, hour, minute, false).show();

                        }
                    });
				} else if (sCtrlType.equals("etc6")) {

                // ldwsSpeedLimit row, combined with ldwsEnable. An enable value of "0" shows index
                // 0, "Off"; otherwise the stored limit's index is shown.
                String sParamEtc = appConfig.getHmSetting().get("ldwsEnable"),

                        sSelectListEnEtc = "Off|On",
                        sSelectListRuEtc = "Выкл|Вкл",
                        sSelectListEtc = (isRu) ? sSelectListRuEtc : sSelectListEnEtc;

                String arrValueEtc[] = "0|1".split("\\|", -1), arrSelectEtc[] = sSelectListEtc.split("\\|", -1);

                int iPositionEtc = Arrays.asList(arrValueEtc).indexOf(sParamEtc);

                    iPosition = (iPositionEtc == 0) ? 0 : iPosition;


                llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_select1, null);
                ((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(sTitle);
                ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setText(arrSelect[iPosition]);
                ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setTag(i);

                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setOnClickListener(new OnClickListener() {
                        int tag = 0;

                        @Override
                        public void onClick(final View view) {
                            tag = (Integer) view.getTag();
                            String sParam = appConfig.getHmSetting().get(sMapName);
                            int iPosition = Arrays.asList(arrValue).indexOf(sParam);

                            String sParamEtc = appConfig.getHmSetting().get("ldwsEnable");
                            int iPositionEtc = Arrays.asList(arrValueEtc).indexOf(sParamEtc);
                            iPosition = (iPositionEtc == 0) ? 0 : iPosition;


							DialogUtils.showSingleSelectDialog(act, arrSelect, iPosition, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DLog.d("Select Idx : " + which);
                                    // Index 0 stores ldwsEnable as arrValue[0], which is "0", and
                                    // resets the limit to "0". Any other index enables the feature
                                    // and stores its speed; for example, item 5 stores "60".
                                    if(which == 0){
                                        appConfig.getHmSetting().put(util.null2string("ldwsEnable"), arrValue[which]);
                                        appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), "0");
                                    }else{
                                        appConfig.getHmSetting().put(util.null2string("ldwsEnable"), "1");
                                        appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[which]);
                                    }

									((Button) view).setText(arrSelect[which]);
									dialog.dismiss();
								}
							});
                        }
                    });
	            }else if (sCtrlType.equals("etc7")) {
	            	// nightMode row: the check toggle works as in check1, and two hour selectors
	            	// edit nightModeOnTime and nightModeOffTime.
	            	llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_etc7, null);
	            	((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(sTitle);
	            	((TextView) llChildView.findViewById(R.id.tvRowBody_Check_Title)).setText(arrSelect[iPosition]);
					if (sParam.equals(arrValue[0])) {
						((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setSelected(false);
					} else {
						((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setSelected(true);
					}
					((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setTag(i);
					((ImageView) llChildView.findViewById(R.id.ivRowBody_Check)).setOnClickListener(new OnClickListener() {
						int tag = 0;
						@Override
						public void onClick(View view) {
						tag = (Integer) view.getTag();
						int iPosition = 0;
						if (view.isSelected()) {
							view.setSelected(false);
							iPosition = 0;
						} else {
							view.setSelected(true);
							iPosition = 1;
						}
						((TextView) ((View) view.getParent()).findViewById(R.id.tvRowBody_Check_Title)).setText(arrSelect[iPosition]);
						appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[iPosition]);
						}
					});

                        // The hour lists have identical values and labels 0–23 in both languages,
                        // so the stored value is exactly the text on the button.
                        String sParamEtc = appConfig.getHmSetting().get("nightModeOnTime"),

                            sValueListEtc = "0|1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16|17|18|19|20|21|22|23",
                                sSelectListRuEtc = "0|1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16|17|18|19|20|21|22|23",
                                sSelectListEtc = sSelectListRuEtc;

                        String arrValueEtc[] = sValueListEtc.split("\\|", -1), arrSelectEtc[] = sSelectListEtc.split("\\|", -1);

                        int iPositionEtc = Arrays.asList(arrValueEtc).indexOf(sParamEtc);

                        ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setText(arrSelectEtc[iPositionEtc]);

                        ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setTag(i);
                        ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setOnClickListener(new OnClickListener() {
                        	int tag = 0;
                            @Override
                            public void onClick(final View view) {
                                tag = (Integer) view.getTag();
                                String sParamEtc = appConfig.getHmSetting().get("nightModeOnTime");
                                int iPositionEtc = Arrays.asList(arrValueEtc).indexOf(sParamEtc);


                                // Preselects the stored on-hour and writes only nightModeOnTime;
                                // the check toggle is not changed.
                                DialogUtils.showSingleSelectDialog(act, arrSelectEtc, iPositionEtc, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DLog.d("Select Idx : " + which);

                                        appConfig.getHmSetting().put(util.null2string("nightModeOnTime"), arrValueEtc[which]);

                                        ((Button) view).setText(arrSelectEtc[which]);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });

                        String sParamEtc1 = appConfig.getHmSetting().get("nightModeOffTime"),

                            sValueListEtc1 = "0|1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16|17|18|19|20|21|22|23",
                                sSelectListRuEtc1 = "0|1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16|17|18|19|20|21|22|23",
                                sSelectListEtc1 = sSelectListRuEtc1;

                        String arrValueEtc1[] = sValueListEtc1.split("\\|", -1), arrSelectEtc1[] = sSelectListEtc1.split("\\|", -1);

                        int iPositionEtc1 = Arrays.asList(arrValueEtc1).indexOf(sParamEtc1);

                        ((Button) llChildView.findViewById(R.id.btnRowBody_Select2)).setText(arrSelectEtc1[iPositionEtc1]);

                        ((Button) llChildView.findViewById(R.id.btnRowBody_Select2)).setTag(i);
                        ((Button) llChildView.findViewById(R.id.btnRowBody_Select2)).setOnClickListener(new OnClickListener() {
                        	int tag = 0;
                            @Override
                            public void onClick(final View view) {
                                tag = (Integer) view.getTag();
                                String sParamEtc1 = appConfig.getHmSetting().get("nightModeOffTime");
                                int iPositionEtc1 = Arrays.asList(arrValueEtc1).indexOf(sParamEtc1);


                                // Same as the on-hour selector, but for nightModeOffTime on the
                                // second button.
                                DialogUtils.showSingleSelectDialog(act, arrSelectEtc1, iPositionEtc1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DLog.d("Select Idx : " + which);

                                        appConfig.getHmSetting().put(util.null2string("nightModeOffTime"), arrValueEtc1[which]);


                                        ((Button) view).setText(arrSelectEtc1[which]);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });

	            }else if (sCtrlType.equals("etc8")) {
                    // sgBatSafeVoltage row, combined with sgBatSafeEnable. An enable value of "0"
                    // shows index 0, "Off".
                    String sParamEtc = appConfig.getHmSetting().get("sgBatSafeEnable"),
                            sSelectListEnEtc = "Off|On",
                            sSelectListRuEtc = "Выкл|Вкл",
                            sSelectListEtc = (isRu) ? sSelectListRuEtc : sSelectListEnEtc;

                    String arrValueEtc[] = "0|1".split("\\|", -1), arrSelectEtc[] = sSelectListEtc.split("\\|", -1);

                    int iPositionEtc = Arrays.asList(arrValueEtc).indexOf(sParamEtc);

                    iPosition = (iPositionEtc == 0) ? 0 : iPosition;


                    llChildView = (LinearLayout) View.inflate(this, R.layout.row_setting_select1, null);
                    ((TextView) llChildView.findViewById(R.id.tvRowBody_Title)).setText(sTitle);
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setText(arrSelect[iPosition]);
                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setTag(i);

                    ((Button) llChildView.findViewById(R.id.btnRowBody_Select1)).setOnClickListener(new OnClickListener() {
                        int tag = 0;

                        @Override
                        public void onClick(final View view) {
                            tag = (Integer) view.getTag();
                            String sParam = appConfig.getHmSetting().get(sMapName);
                            int iPosition = Arrays.asList(arrValue).indexOf(sParam);

                            String sParamEtc = appConfig.getHmSetting().get("sgBatSafeEnable");
                            int iPositionEtc = Arrays.asList(arrValueEtc).indexOf(sParamEtc);
                            iPosition = (iPositionEtc == 0) ? 0 : iPosition;


                            DialogUtils.showSingleSelectDialog(act, arrSelect, iPosition, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DLog.d("Select Idx : " + which);
                                    // The chosen voltage is always stored. Index 0 sets
                                    // sgBatSafeEnable to "0" and any other index sets it to "1";
                                    // for example, item 11 stores "11.0" with the flag on.
                                    appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[which]);
                                    if(which == 0){
                                        appConfig.getHmSetting().put(util.null2string("sgBatSafeEnable"), "0");
                                    }else{
                                        appConfig.getHmSetting().put(util.null2string(alSetting.get(tag).get("map_name")), arrValue[which]);
                                        appConfig.getHmSetting().put(util.null2string("sgBatSafeEnable"), "1");
                                    }

                                    ((Button) view).setText(arrSelect[which]);
                                    dialog.dismiss();
                                }
                            });
                        }
                    });

				}
				// A ctrl_type with no branch leaves the row null, so nothing is added for that
				// definition.
				if (llChildView != null) {
					llBody.addView(llChildView);
				}
			}
		}
	}

	/**
	 * True only when the app's language id equals "ru", the language part of the ru_RU locale. It
	 * reads the language through AppConfig.getInstance() rather than the appConfig field.
	 */
	private Boolean getLocaleRu() {
		Locale myLocale = new Locale("ru", "RU");
		return (AppConfig.getInstance().getLanguage_Id().equals(myLocale.getLanguage())) ? true : false;
	}

	@Override
	public void onClick(View view) {
		// displayView registers this listener only on btnBack.
		switch (view.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	/**
	 * Reports RESULT_CANCELED with the END_FLAG extra set to true, so the launching activity can
	 * tell this exit from a normal back press, and then finishes.
	 */
	private void onBackPressedEnd() {
		Intent mIntent = new Intent();
		mIntent.putExtra("END_FLAG", true);
		act.setResult(RESULT_CANCELED, mIntent);
		finish();
	}

	/**
	 * Rejects any inserted text that is not entirely ASCII letters and digits: it shows MSG929 and
	 * returns "" so the insertion is dropped. For example, typing "A1" is kept, while pasting
	 * "A-1" inserts nothing. Accepted text is returned unchanged.
	 */
	protected class CustomInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
			// An empty source, as when characters are deleted, passes through without a toast.
			if (!source.equals("") && !ps.matcher(source).matches()) {
				Toast.makeText(act, getString(R.string.MSG929), Toast.LENGTH_SHORT).show();
				source = "";
			}

			return source;
		}
	}
}
