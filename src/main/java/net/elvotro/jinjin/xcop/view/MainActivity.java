/*
 * Drives the main menu of an app that talks to a device over the socket service inherited from
 * CustomActivity. It sends JSON commands carrying a session token and a msg_id, and reacts to the
 * JSON replies in receivedSocket. Pressing connect starts the service and polls it through
 * ComHandler. Once the socket is up, a session is opened, its token is stored in the shared
 * AppConfig, and the model and version values are read one reply at a time to fill the menu
 * header. Opening the blackbox or setting screen first stops recording and VF; coming back resets
 * VF and starts recording again. Fields such as mIsSubCall, mMenuSetting and mMenuBlackboxVideo
 * carry state from a command to its reply, because replies are matched only by msg_id.
 */
package net.elvotro.jinjin.xcop.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.AmbaJsonParser;
import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.common.gps.LocationTrack;
import net.elvotro.jinjin.xcop.common.handler.BackPressCloseHandler;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.DialogUtils;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.common.widget.CustomActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main(Menu)화면에서 메뉴를 클릭해서 각 화면으로 이동하는 화면
 */
public class MainActivity extends CustomActivity implements
		View.OnClickListener {
	/** 메세지별 Type 정의 */
	private final static int MSG_MAIN_INIT = 1;
	/**
	 * MSG_COM_P_LOGOUT has no case in IncomingHandlerCallBack, so a message of that type is
	 * consumed with no effect. MSG_COM_SENDSOCKETRESETVF runs sendSocketResetVf.
	 */
	private final static int MSG_COM_P_LOGOUT = 2;
	private final static int MSG_COM_SOCKET_GETDATA = 3;
	private final static int MSG_COM_SENDSOCKETRESETVF = 4;

	private final static int ALL_PERMISSIONS_RESULT = 101;

	Boolean mFlag = false;
	/**
	 * Built during field initialisation, so it is bound to the looper of the thread that creates
	 * the activity. Every delayed init message and every connect-poll message runs through
	 * IncomingHandlerCallBack on that thread.
	 */
	Handler ComHandler = new Handler(new IncomingHandlerCallBack());

	/** Fragment 관리를 위한 */
	private Fragment fragment;
	/**
	 * Set to this in onCreate and used as the Context for views, dialogs, preferences and intents.
	 */
	private Activity actMain;

	/** 전역변수 선언 */
	private AppConfig appConfig;

	/** 함시오출력하는 Toast메시지를 출력하기위한 */
	private BackPressCloseHandler mBackPressCloseHandler;

	private Util util = new Util();

	/**
	 * Rebuilt on each disconnect that happens while connected, so the last longitude and latitude
	 * can be saved to preferences.
	 */
	private LocationTrack locationTrack;

	/** 현재 발생된 Msg타입 */
	private int iType = 0;
	private int iFragmentPosition = 0;
	private String sPush_type_code = "";
	private Boolean bSaveId = false;

	private Intent intent;
	/**
	 * Counts failed socket polls in the current connect attempt; see the MSG_COM_SOCKET_GETDATA
	 * case.
	 */
	private int connectCnt = 0;

	private ArrayList<String> permissionsToRequest;
	private ArrayList<String> permissionsRejected = new ArrayList<>();
	private ArrayList<String> permissions = new ArrayList<>();
	/**
	 * Holds setting values keyed by the type string of each GET_SETTING reply. It is passed to
	 * appConfig after every reply, and both maps are cleared when a live socket drops.
	 */
	private HashMap<String, String> hmSetting = new HashMap<String, String>();
	/**
	 * Index into the current model's setting-type list. It is written on the reply path and read
	 * by SocketSettingAsync on its worker thread, so it is volatile to make each write visible
	 * there.
	 */
	private volatile int iAmbaGetSetting = 0;

	/**
	 * Owned by SocketSettingAsync: it is created in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog progdialog;

	private ScheduledFuture scheduledFuture;

	/**
	 * mMenuSetting and mMenuBlackboxVideo record which screen the record-stop and STOP_VF chain
	 * should end in. Both are cleared when that screen returns.
	 */
	private Boolean mMenuSetting = false;
	private Boolean mMenuBlackboxVideo = false;

	// Live / Setting / BlackboxVideo
	private boolean mIsSubCall = false;

	/**
	 * Set when a reply reports a token failure. The next START_SESSION reply then closes the
	 * session instead of reading settings.
	 */
	private boolean mIsDisconnectError = false;

	/**
	 * Socket 데이타를 수신한다.
	 * INTENT_ACTION_SOCKET_CONNECT : 소켓 연결, INTENT_ACTION_SOCKET_DISCONNECT : 소켓 연결끊김
	 */
	@Override
	public void receivedSocket(Intent intent) {
		// Connect and disconnect intents carry only a type. Any other type is a reply whose JSON
		// text is in RESULT, and it is parsed only when RESULT_STATE is 0.
		String nameType = intent.getStringExtra("INTENT_NAME_TYPE");
		if (nameType.equals("INTENT_ACTION_SOCKET_CONNECT")) {
			DLog.v("INTENT_ACTION_SOCKET_CONNECT");
			appConfig.setIsSocketConnect(true);
			this.setInit();
		} else if (nameType.equals("INTENT_ACTION_SOCKET_DISCONNECT")) {
			DLog.v("INTENT_ACTION_SOCKET_DISCONNECT");
			// The position capture and map clearing run only if the socket was up, so a repeated
			// disconnect event leaves the stored settings and position as they are.
			if (appConfig.getIsSocketConnect()) {
				hmSetting.clear();
				appConfig.getHmSetting().clear();

				// Saves the position as text under the longitude and latitude preferences. If no
				// location is available, the settings alert is shown and nothing is saved.
				locationTrack = new LocationTrack(MainActivity.this);
				if (locationTrack.canGetLocation()) {
					final double longitude = locationTrack.getLongitude();
					final double latitude = locationTrack.getLatitude();
					util.setPreferences(actMain, "longitude", longitude + "");
					util.setPreferences(actMain, "latitude", latitude + "");
				} else {
					// GPS/WI-FI를 체크하고 설정화면으로..
					locationTrack.showSettingsAlert();
				}
			}

			// 예외처리
			dialog_dismiss();

			// The flag is cleared before setInit so that the menu redraws in its disconnected
			// state.
			appConfig.setIsSocketConnect(false);
			this.setInit();
		} else {
			// While a live, setting or blackbox screen is open, every data reply is dropped here.
			// The connect and disconnect events above are still handled.
			if (mIsSubCall) {
				return;
			}

			int resultState = intent.getIntExtra("RESULT_STATE", 0);
			if (resultState == 0) {
				// 소켓으로 받아오는 데이터를 파싱한다.
				try {
					String sData = intent.getStringExtra("RESULT");
					// Malformed text, or a reply without msg_id, throws here or at the switch. The
					// exception goes to the catch at the end, where it is only printed.
					JSONObject joResult = new JSONObject(sData);

					DLog.v(sData);

					if (joResult.has("rval")) {
						// On a token failure a new session is opened with token 0. Its
						// START_SESSION reply sees mIsDisconnectError and closes that session at
						// once.
						if (joResult.getInt("rval") == AmbaJsonParser.AMBA_ERROR_TOKEN_FAIL) { // 에러 시
							// 재접속
							DLog.v("devx1");
							mIsDisconnectError = true;
							sendSocketConnect();
							DLog.v("devx2");
							return;
						} else if (joResult.getInt("rval") != 0) {
							// Any other nonzero rval ends handling here. So the msg_id switch
							// below only sees replies whose rval is 0 or absent. The service is
							// stopped either from the alert's confirm button or, when the alert is
							// off, straight away.
							dialog_dismiss();

							if (Constants.ERR_ALERT_DISP) {
								DialogUtils
										.alert(actMain,
												actMain.getString(R.string.MSG_TITLE_000)
														+ "\nERROR TYPE : "
														+ AmbaJsonParser.getAmbaErrorMessage(joResult
																.getInt("rval")),
												sData,
												actMain.getString(R.string.MSG_BTN_CONFIRM),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														switch (which) {
														case DialogInterface.BUTTON_POSITIVE: // 확인
															disconnectSocketService();
															appConfig
																	.setIsSocket(false);

															break;

														}
													}
												});
							} else {
								disconnectSocketService();
								appConfig.setIsSocket(false);
							}
							return;
						}
					}

					// Each case first dismisses the progress dialog and then, on success, usually
					// sends the next command. In this way one reply drives one request.
					switch (joResult.getInt("msg_id")) {
					case AmbaJsonParser.AMBA_GET_SETTING: {
						dialog_dismiss();
						// getInt throws when rval is absent, so such a reply falls to the outer
						// catch and sends nothing further.
						if (joResult.getInt("rval") == 0) {
							String type = joResult.getString("type");
							String param = joResult.getString("param");
							// Every received value is kept, including the version keys handled
							// below, so that setInit can redraw the header from the map later.
							hmSetting.put(type, param);
							appConfig.setHmSetting(hmSetting);

							// 데이터를 담아서 다음 데이터요청에 사용한다.
							if (type.equals("modelName")) {
								// Stored first because the later branches, setInit and
								// sendSocketAmbaGetSetting all choose lists and rows by this model
								// string.
								appConfig.setRdModel(param);
								util.getTextView(actMain, R.id.tvModel)
										.setText(param);

								util.getView(actMain, R.id.llVer)
										.setVisibility(View.VISIBLE);

								JSONObject jsonSend;

								try {
									jsonSend = new JSONObject();
									jsonSend.put("token",
											appConfig.getAuth_Token());
									jsonSend.put("msg_id", AmbaJsonParser.AMBA_GET_SETTING);
									jsonSend.put("type", "swVersion");

									DLog.v(jsonSend.toString());

									getSocketService().send(
											jsonSend.toString());
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							} else if (type.equals("swVersion")) {
								util.getTextView(actMain, R.id.tvVerFW)
										.setText("F/W " + param);
								appConfig.setBBVer(param);
								JSONObject jsonSend;

								try {
									jsonSend = new JSONObject();
									jsonSend.put("token",
											appConfig.getAuth_Token());
									jsonSend.put("msg_id", AmbaJsonParser.AMBA_GET_SETTING);
									jsonSend.put("type", "dbId");

									DLog.v(jsonSend.toString());

									getSocketService().send(
											jsonSend.toString());
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							} else if (type.equals("dbId")) {
								util.getTextView(actMain, R.id.tvVerDB).setText(
										"DB " + param);
								// The RD row is hidden here and shown again only when an rdVersion
								// reply arrives.
								util.getView(actMain, R.id.ivVerChekc2)
										.setVisibility(View.GONE);
								util.getView(actMain, R.id.tvVerRD)
										.setVisibility(View.GONE);

								DLog.v("appConfig.getRdModel() = "
										+ appConfig.getRdModel());

								appConfig.setDBVer(param);

								// For any other model the chain stops after dbId, and no rdVersion
								// request is sent.
								if (appConfig.getRdModel().equals("X-COP R750")) {
									JSONObject jsonSend;

									try {
										jsonSend = new JSONObject();
										jsonSend.put("token",
												appConfig.getAuth_Token());
										jsonSend.put("msg_id", AmbaJsonParser.AMBA_GET_SETTING);
										jsonSend.put("type", "rdVersion");

										DLog.v(jsonSend.toString());

										getSocketService().send(
												jsonSend.toString());
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
							} else if (type.equals("rdVersion")) {
								util.getView(actMain, R.id.ivVerChekc2)
										.setVisibility(View.VISIBLE);
								util.getView(actMain, R.id.tvVerRD)
										.setVisibility(View.VISIBLE);
								util.getTextView(actMain, R.id.tvVerRD)
										.setText("R/W " + param);

								appConfig.setRDVer(param);
							} else {
								// The post-increment moves the index to the next setting type, so
								// each reply pulls exactly one more entry until
								// sendSocketAmbaGetSetting runs past the list.
								sendSocketAmbaGetSetting(iAmbaGetSetting++);
							}
						}
					}
						break;
					case AmbaJsonParser.AMBA_START_SESSION: { // task-1 recvMsg=> JSON{"msg_id": 257, "param": "", "token": 61235, "rval": 0, "type": ""}
						dialog_dismiss();
						// 토큰값을 얻고 이데이터로 Session을 Open한다.
						if (joResult.getInt("rval") == 0) {
							// The session token comes back in param. Every later command sends it
							// in its token field.
							appConfig.setAuth_Token(joResult.getInt("param"));

							// After a token failure this fresh session is used only to close the
							// connection, and the STOP_SESSION reply then stops the service.
							if (mIsDisconnectError) {
								DLog.v("devx6");
								mIsDisconnectError = false;

								dialog_show();
								sendSocketDisconnect();
								break;
							}

							// A new session makes the setting list start again from its first
							// entry.
							iAmbaGetSetting = 0;

							JSONObject jsonSend;
							try {
								jsonSend = new JSONObject();
								jsonSend.put("token",
										appConfig.getAuth_Token());
								jsonSend.put("msg_id", AmbaJsonParser.AMBA_GET_ALL_CURRENT_SETTINGS);

								DLog.v(jsonSend.toString());

								getSocketService().send(jsonSend.toString());
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
						break;
					case AmbaJsonParser.AMBA_GET_ALL_CURRENT_SETTINGS: { //task-2 recvMsg=> JSON{"msg_id": 3, "param": "", "token": 61235, "rval": 0, "type": ""}
						dialog_dismiss();
						// This empty check still matters: getInt throws when rval is missing, and
						// then the modelName request below is skipped.
						if (joResult.getInt("rval") == 0) {
						}
						// 모델명을 얻어오는 명령어를 전송한다.
						JSONObject jsonSend;
						try {
							jsonSend = new JSONObject();
							jsonSend.put("token",
									appConfig.getAuth_Token());
							jsonSend.put("msg_id", AmbaJsonParser.AMBA_GET_SETTING);
							jsonSend.put("type", "modelName");

							DLog.v(jsonSend.toString());

							getSocketService().send(jsonSend.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
						break;
					case AmbaJsonParser.AMBA_STOP_SESSION: {
						dialog_dismiss();
						DLog.v("devx8");
						// 성공적으로 끊켰다면...
						if (joResult.getInt("rval") == 0) {
							// Stops the service and clears the socket flag. This branch does not
							// redraw the menu; the disconnect-event branch above calls setInit.
							disconnectSocketService();
							appConfig.setIsSocket(false);
						}
					}
						break;
					case AmbaJsonParser.AMBA_RESETVF: { // 리셋 VF 완료 시 녹화를 다시 시작한다.
						dialog_dismiss();
						// RESETVF is sent when a sub-screen returns. Its success starts recording
						// again, which completes the stop-and-resume cycle.
						if (joResult.getInt("rval") == 0) {
							dialog_show();
							sendSocketRecordStart();
						}
					}
						break;
					case AmbaJsonParser.AMBA_STOP_VF: { // STOP VF 완료 시 메뉴 화면으로 이동한다.
						dialog_dismiss();
						if (joResult.getInt("rval") == 0) {
							// mMenuSetting is checked first, so if both flags are set the setting
							// screen is opened.
							if (mMenuSetting) {
								// An empty "time" entry means the setting list has not been read
								// in this session. The progress task runs while the rest of the
								// list is read, and the setting screen is opened from
								// sendSocketAmbaGetSetting once the list is done.
								if (util.null2empty(
										appConfig.getHmSetting().get("time"))
										.equals("")) { // TIME Setting 되지 않은 값
									new SocketSettingAsync()
											.execute(new String[] { "" });

									// The index is not advanced here; the GET_SETTING branch
									// advances it once for each reply whose type is not one of the
									// header types.
									sendSocketAmbaGetSetting(iAmbaGetSetting);
								} else {
									// iAmbaGetSetting is reset only by a START_SESSION reply. So
									// once time is stored in this session, later visits go
									// straight to the screen without reading anything.
									gotoMenuSetting();
								}

							} else if (mMenuBlackboxVideo) {
								gotoMenuBlackboxVideo();
							}
						}
					}
						break;
					// A record-start reply only dismisses the dialog; no further command follows.
					case AmbaJsonParser.AMBA_RECORD_START: { // 녹화 시작
						dialog_dismiss();
						if (joResult.getInt("rval") == 0) {
						}
					}
						break;
					case AmbaJsonParser.AMBA_RECORD_STOP: {
						dialog_dismiss();
						// A successful record stop is followed by STOP_VF, and the STOP_VF reply
						// then opens the screen chosen by the menu flags.
						if (joResult.getInt("rval") == 0) {
							
							dialog_show();
							sendSocketStopVf();
							
						}
					}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		DLog.i("onResume()!!");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Reaching this activity again while a sub-screen flag is still set is handled like that
		// screen returning. The flags are cleared and VF is reset, and the reply to that reset
		// restarts recording.
		if (appConfig.getIsSocketConnect()) {
			if (mMenuBlackboxVideo || mMenuSetting) {
				mIsSubCall = false;
				mMenuBlackboxVideo = false;
				mMenuSetting = false;
				dialog_show();
				sendSocketResetVf();
			}
		}

		// Runs on every new intent, connected or not, so the header matches the current socket
		// flag.
		setInit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 절전 모드 해제를 위해서.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		actMain = this;

		// The application object is the shared AppConfig. Its socket flags, token and setting map
		// carry state across this activity's calls.
		appConfig = (AppConfig) actMain.getApplicationContext();

		mBackPressCloseHandler = new BackPressCloseHandler(this);

		DLog.v("appConfig.getIntro()=" + appConfig.getIntro());

		// Both branches inflate the same layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 가로방향
			View viewToLoad = LayoutInflater.from(actMain).inflate(
					R.layout.activity_main, null);
			setContentView(viewToLoad);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 세로방향
			View viewToLoad = LayoutInflater.from(actMain).inflate(
					R.layout.activity_main, null);
			setContentView(viewToLoad);
		}

		// The camera's address: the "device_ip" setting, 192.168.42.1 by default.
		String sDeviceIp = util.getPreferences(actMain, "device_ip");
		AppConfig.getInstance().setTCPServerIP(sDeviceIp.equals("") ? "192.168.42.1" : sDeviceIp);

		mIsDisconnectError = false;

		// setInit is posted rather than called, so it runs on the handler after onCreate returns.
		// It needs the views of the layout set above.
		ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_MAIN_INIT),
				10);

		// Paired with setExit, which clears this flag again.
		appConfig.setMain(true);
	}

	/**
	 * Redraws the header from appConfig and binds every menu click listener again. It must run
	 * after each setContentView, because a new layout has fresh views with no listeners.
	 */
	private void setInit() {
		if (!appConfig.getIsSocketConnect()) {
			util.getView(actMain, R.id.llMenuConnect).setSelected(false);
			util.getTextView(actMain, R.id.tvMenuConnect)
					.setText(util.getString(actMain,
							R.string.layout_main_menu_01));
			util.getTextView(actMain, R.id.tvModel)
					.setText(util.getString(actMain, R.string.layout_main_01));
			util.getView(actMain, R.id.llVer).setVisibility(View.INVISIBLE);
		} else {
			util.getView(actMain, R.id.llMenuConnect).setSelected(true);
			util.getTextView(actMain, R.id.tvMenuConnect)
					.setText(util.getString(actMain,
							R.string.layout_main_menu_07));
			// When connected, the header text comes from the setting map filled by GET_SETTING
			// replies, not from the socket directly.
			util.getTextView(actMain, R.id.tvModel).setText(appConfig.getHmSetting().get("modelName"));
			util.getView(actMain, R.id.llVer).setVisibility(View.VISIBLE);

			util.getTextView(actMain, R.id.tvVerFW).setText("F/W "
					+ appConfig.getHmSetting().get("swVersion"));
			util.getTextView(actMain, R.id.tvVerDB).setText("DB "
					+ appConfig.getHmSetting().get("dbId"));

			util.getView(actMain, R.id.ivVerChekc2).setVisibility(View.GONE);
			util.getView(actMain, R.id.tvVerRD).setVisibility(View.GONE);

			// The RD row appears only for the same model string that triggers the rdVersion
			// request.
			if (appConfig.getRdModel().equals("X-COP R750")) { 
				util.getView(actMain, R.id.ivVerChekc2).setVisibility(
						View.VISIBLE);
				util.getView(actMain, R.id.tvVerRD).setVisibility(
						View.VISIBLE);
				util.getTextView(actMain, R.id.tvVerRD).setText("R/W "
						+ appConfig.getHmSetting().get("rdVersion"));
			}
		}

		util.getView(actMain, R.id.llMenuConnect).setOnClickListener(this);
		util.getView(actMain, R.id.llMenuLiveVideo).setOnClickListener(this);
		util.getView(actMain, R.id.llMenuBlackBoxVideo)
				.setOnClickListener(this);
		util.getView(actMain, R.id.llMenuDownloadVideo).setOnClickListener(
				this);
		util.getView(actMain, R.id.llMenuParking).setOnClickListener(this);
		util.getView(actMain, R.id.llMenuSetting).setOnClickListener(this);
	}

	// 세로 가로 전환시 무조건 이곳으로 진입
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Replacing the content view discards the old views, so the MSG_MAIN_INIT posted below
		// binds listeners and text again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 가로방향
			setContentView(R.layout.activity_main);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 세로방향
			setContentView(R.layout.activity_main);
		}

		ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_MAIN_INIT),
				10);

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Connect works as a toggle. When the socket is down, the service is restarted and polled.
		// When it is up, STOP_SESSION is sent, and its reply stops the service.
		case (R.id.llMenuConnect):
			if (!appConfig.getIsSocketConnect()) { 
				DLog.v("connectCnt = " + connectCnt);
				// The one-second pause lies between stopping any previous service and starting the
				// new one.
				disconnectSocketService();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				dialog_show();

				// setIsSocket(true) comes before initSocketService, and polling starts 10 ms
				// later. The MSG_COM_SOCKET_GETDATA handler sends START_SESSION once the socket is
				// up.
				appConfig.setIsSocket(true);
				initSocketService();
				ComHandler.sendMessageDelayed(
						ComHandler.obtainMessage(MSG_COM_SOCKET_GETDATA), 10);
			} else {
				dialog_show();
				sendSocketDisconnect();
			}
			break;

		case (R.id.llMenuLiveVideo): {
			if (appConfig.getIsSocketConnect()) { 
				// Set before the live screen opens, so replies are dropped until the screen
				// returns through onActivityResult or onNewIntent. No record stop is sent for this
				// screen.
				mIsSubCall = true;

				Intent intent = new Intent(actMain, LiveActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				util.callActivityForResultNoAnim(actMain, intent,
						Constants.ACT_LIVE_ACTIVITY);
			} else {
				// socket이 연결되어 있지 않다면 연결유도 메세지박스 창열기
				DialogUtils.alert(actMain,
						actMain.getString(R.string.MSG_TITLE_000),
						actMain.getString(R.string.MSG804),
						actMain.getString(R.string.MSG_BTN_CONFIRM),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE: // 확인
									dialog.dismiss();

									break;
								}
							}
						});
			}
		}
			break;

		// 녹화를 정지한 후 블랙박스 영상 화면으로 이동한다.
		case (R.id.llMenuBlackBoxVideo):
			if (appConfig.getIsSocketConnect()) {
				// Must be set before the request, because the STOP_VF reply reads it to choose
				// which screen to open.
				mMenuBlackboxVideo = true;
				dialog_show();
				sendSocketRecordStop();
			} else {
				DialogUtils.alert(actMain,
						actMain.getString(R.string.MSG_TITLE_000),
						actMain.getString(R.string.MSG804),
						actMain.getString(R.string.MSG_BTN_CONFIRM),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE: // 확인
									dialog.dismiss();

									break;
								}
							}
						});
			}

			break;

		case (R.id.llMenuDownloadVideo): {
			// The download screen opens whether or not the socket is connected, and mIsSubCall is
			// left unchanged.
			Intent intent = new Intent(actMain, DownloadVideoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			util.callActivityNoAnim(actMain, intent);
		}
			break;

		case (R.id.llMenuParking):
			// Parking location opens only while disconnected; when connected, a message is shown
			// instead.
			if (appConfig.getIsSocketConnect()) {
				DialogUtils.alert(actMain,
						actMain.getString(R.string.MSG_TITLE_000),
						actMain.getString(R.string.MSG810),
						actMain.getString(R.string.MSG_BTN_CONFIRM),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE: // 확인
									dialog.dismiss();

									break;
								}
							}
						});
			} else {

				Intent intent = new Intent(actMain, ParkingLocationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				util.callActivityNoAnim(actMain, intent);
			}
			break;

		case (R.id.llMenuSetting):
			// When connected, recording and VF are stopped before the setting screen opens. When
			// disconnected, the screen opens at once and no settings are read.
			if (appConfig.getIsSocketConnect()) {
				mMenuSetting = true;
				dialog_show();
				sendSocketRecordStop();
			} else {
				gotoMenuSetting();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only when an active network exists and a request to a fixed web address answers
	 * 200 within a 3 s connect timeout. Any IO error or any other response code gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			HttpURLConnection urlc = null;
			try {
				URL url = new URL("http://www.google.com");
				urlc = (HttpURLConnection) url
						.openConnection();
				urlc.setConnectTimeout(3000);
				urlc.connect();
				if (urlc.getResponseCode() == 200) {
					return true;
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// also closes its stream
				if (urlc != null) {
					urlc.disconnect();
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DLog.v("onDestroy()");
	}

	/**
	 * The body is empty, so any title set on this activity is ignored.
	 */
	@Override
	public void setTitle(CharSequence title) {
	}

	@Override
	public void onBackPressed() {
		mBackPressCloseHandler.onBackPressed("setExit");
	}

	/**
	 * Clears the intro, error and main flags in the shared config before finishing, which undoes
	 * setMain(true) from onCreate.
	 */
	private void setExit() {
		DLog.v("setExit()");

		// 메인화면 종료시 공통적으로 이 값을 변경한다.
		appConfig.setIntro(false);
		appConfig.setGoErr(false);
		appConfig.setMain(false);

		finish();
	}

	/**
	 * 메세지 처리 핸들러
	 */
	class IncomingHandlerCallBack implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// iType keeps the type of the last message handled. Types with no case are still
			// reported as handled by returning true.
			iType = msg.what;
			switch (iType) {
			case MSG_MAIN_INIT:
				setInit();
				break;
			case MSG_COM_SOCKET_GETDATA:
				// The socket is polled every 100 ms. After 10 failed polls, about one second, the
				// service is stopped and the user is offered the Wi-Fi settings. connectCnt is
				// reset on that give-up and on success, so each attempt has its own 10 polls.
				if (getSocketState()) {
					connectCnt = 0;
					// On success START_SESSION is sent, and the reply path in receivedSocket takes
					// over from there.
					sendSocketConnect();
				} else {
					connectCnt++;
					DLog.v("connectCnt = " + connectCnt);

					if (connectCnt >= 10) {
						dialog_dismiss();

						connectCnt = 0;
						disconnectSocketService();
						appConfig.setIsSocket(false);
						DialogUtils.confirm(actMain,
								actMain.getString(R.string.MSG_TITLE_000),
								actMain.getString(R.string.MSG804),
								actMain.getString(R.string.MSG_BTN_CONFIRM),
								actMain.getString(R.string.MSG_BTN_CANCEL),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE: // 확인
											// 와이파이 설정화면으로 이동
											try {
												// Opens the Wi-Fi settings screen by component name.
												// If starting it throws, the generic Wi-Fi settings
												// action is used instead. Both intents set
												// FLAG_ACTIVITY_NEW_TASK.
												Intent intent = new Intent(
														Intent.ACTION_MAIN,
														null);
												intent.addCategory(Intent.CATEGORY_LAUNCHER);

												ComponentName cn = new ComponentName(
														"com.android.settings",
														"com.android.settings.wifi.WifiSettings");
												intent.setComponent(cn);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
											} catch (Exception e) {
												Intent intent = new Intent(
														Settings.ACTION_WIFI_SETTINGS);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);

											}

											dialog.dismiss();

											break;
										case DialogInterface.BUTTON_NEGATIVE: // 취소

											dialog.dismiss();
											break;
										}
									}
								}, new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										dialog.dismiss();
									}
								});
					} else {
						DLog.v("connectCnt = " + connectCnt);
						ComHandler
								.sendMessageDelayed(ComHandler
										.obtainMessage(MSG_COM_SOCKET_GETDATA),
										100);
					}
				}
				break;
			case MSG_COM_SENDSOCKETRESETVF:
				sendSocketResetVf();
				break;
			}
			return true;
		}
	}

	// SOCKET 전송 정의 시작
	private void sendSocketConnect() {
		// Opens a session with token 0, because no token exists before the START_SESSION reply.
		JSONObject jsonSend;

		// SOCKET 접속
		DLog.v("devx4");
		DLog.v("devx AMBA_START_SESSION");
		try {
			jsonSend = new JSONObject();
			jsonSend.put("token", 0);
			jsonSend.put("msg_id", AmbaJsonParser.AMBA_START_SESSION);

			DLog.v(jsonSend.toString());

			getSocketService().send(jsonSend.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// MSG_ID = 514
	private void sendSocketRecordStop() {
		// Each sender below builds a JSON object with the stored token and a msg_id and passes its
		// text to the socket service. A JSONException is only printed, and then nothing is sent.
		DLog.v("devx AMBA_RECORD_STOP");

		JSONObject jsonSend;
		try {
			jsonSend = new JSONObject();
			jsonSend.put("token", appConfig.getAuth_Token());
			jsonSend.put("msg_id", AmbaJsonParser.AMBA_RECORD_STOP);

			DLog.v(jsonSend.toString());

			getSocketService().send(jsonSend.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	// MSG_ID = 260
	private void sendSocketStopVf() {
		// Sent only from the RECORD_STOP reply. Its own reply opens the screen chosen by the menu
		// flags.
		DLog.v("devx AMBA_STOP_VF");
		// AMBA_STOP_VF
		JSONObject jsonSend;
		try {
			jsonSend = new JSONObject();
			jsonSend.put("token", appConfig.getAuth_Token());
			jsonSend.put("msg_id", AmbaJsonParser.AMBA_STOP_VF);

			DLog.v(jsonSend.toString());

			getSocketService().send(jsonSend.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	// MSG_ID = 259
	private void sendSocketResetVf() {
		// Sent when a sub-screen returns or from MSG_COM_SENDSOCKETRESETVF. Its reply sends
		// RECORD_START.
		DLog.v("devx AMBA_RESETVF");

		JSONObject jsonSend;

		try {
			jsonSend = new JSONObject();
			jsonSend.put("token", appConfig.getAuth_Token());
			jsonSend.put("msg_id", AmbaJsonParser.AMBA_RESETVF);

			DLog.v(jsonSend.toString());

			getSocketService().send(jsonSend.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	// MSG_ID = 513
	private void sendSocketRecordStart() {
		// This is the last step of the resume cycle; its reply only dismisses the dialog.
		DLog.v("devx AMBA_RECORD_START");
		// 녹화 시작

		JSONObject jsonSend;
		try {
			jsonSend = new JSONObject();
			jsonSend.put("token", appConfig.getAuth_Token());
			jsonSend.put("msg_id", AmbaJsonParser.AMBA_RECORD_START);

			DLog.v(jsonSend.toString());

			getSocketService().send(jsonSend.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	// MSG_ID = 258
	private void sendSocketDisconnect() {
		// Used both for the user's disconnect and after a token failure. A successful reply stops
		// the service.
		JSONObject jsonSend;

		try {
			DLog.v("devx7");

			DLog.v("devx AMBA_STOP_SESSION");

			jsonSend = new JSONObject();
			jsonSend.put("token", appConfig.getAuth_Token());
			jsonSend.put("msg_id", AmbaJsonParser.AMBA_STOP_SESSION);

			DLog.v(jsonSend.toString());

			getSocketService().send(jsonSend.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 환경설정화면으로 이동한다.
	 */
	private void gotoMenuSetting() {
		// Set before the screen opens so that replies arriving meanwhile are dropped;
		// onActivityResult clears it.
		mIsSubCall = true;
		Intent intent = new Intent(actMain, SettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		util.callActivityForResultNoAnim(actMain, intent, Constants.ACT_SETTING);
	}

	/**
	 * 블랙박스화면으로 이동한다.
	 */
	private void gotoMenuBlackboxVideo() {
		// Uses the same guard as gotoMenuSetting, and the result comes back under
		// ACT_BLACKBOXVIDEO.
		mIsSubCall = true;
		Intent intent = new Intent(actMain, BlackboxVideoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		util.callActivityForResultNoAnim(actMain, intent, Constants.ACT_BLACKBOXVIDEO);
	}

	/**
	 * Requests the setting type at iVal from the list for the current model. When iVal is past
	 * that list, or the model matches neither list, nothing is sent, and if the setting menu was
	 * asked for, the setting screen opens; this is how the list read ends. For example, with a
	 * 20-entry list, iVal 19 sends the last entry and iVal 20 opens the screen.
	 */
	private void sendSocketAmbaGetSetting(int iVal) {
		String sType = "";

		if ((appConfig.getRdModel().equals("X-COP R750") && iVal < Constants.AMBA_GET_SETTING_TYPE_750.length)
				|| (appConfig.getRdModel().equals("X-COP R700") && iVal < Constants.AMBA_GET_SETTING_TYPE_700.length)) {
			if (appConfig.getRdModel().equals("X-COP R750")) {
				sType = Constants.AMBA_GET_SETTING_TYPE_750[iVal];
			} else {
				sType = Constants.AMBA_GET_SETTING_TYPE_700[iVal];
			}

			JSONObject jsonSend;

			try {
				jsonSend = new JSONObject();
				jsonSend.put("token", appConfig.getAuth_Token());
				jsonSend.put("msg_id", AmbaJsonParser.AMBA_GET_SETTING);
				jsonSend.put("type", sType);

				DLog.v(jsonSend.toString());

				getSocketService().send(jsonSend.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			DLog.v("hmSetting = " + hmSetting);

			if (mMenuSetting) {
				gotoMenuSetting();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { // requestCode:부여해준값
																					// resultCode:결과값 data:부여한값
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK and other results take separate paths. Both clear the menu flags and reset VF
		// when connected, but only the other-result path checks END_FLAG.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.ACT_BLACKBOXVIDEO:
			case Constants.ACT_SETTING:
				JSONObject jsonSend;
				// Must be false by the time replies arrive, or the swVersion and RESETVF replies
				// would be dropped.
				mIsSubCall = false;

				switch (requestCode) {
				case Constants.ACT_SETTING:
					try {
						jsonSend = new JSONObject();
						jsonSend.put("token", appConfig.getAuth_Token());
						// Asking for swVersion again restarts the header chain from that step, so
						// the firmware, DB and RD labels are read again after the setting screen.
						jsonSend.put("msg_id", AmbaJsonParser.AMBA_GET_SETTING);
						jsonSend.put("type", "swVersion");

						DLog.v(jsonSend.toString());

						getSocketService().send(jsonSend.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case Constants.ACT_BLACKBOXVIDEO:
					break;
				}

				mMenuBlackboxVideo = false;
				mMenuSetting = false;

				// The RESETVF reply restarts recording, undoing the stop done before the screen
				// opened.
				if (appConfig.getIsSocketConnect()) {
					dialog_show();
					sendSocketResetVf();
				}
				break;

			default:
				break;
			}
		} else {
			switch (requestCode) {
			case Constants.ACT_SETTING: {
				// Unlike the RESULT_OK path, the version refresh here runs only when the socket
				// flag is set.
				if (appConfig.getIsSocketConnect()) {
					JSONObject jsonSend;
					try {
						jsonSend = new JSONObject();
						jsonSend.put("token", appConfig.getAuth_Token());
						jsonSend.put("msg_id", AmbaJsonParser.AMBA_GET_SETTING);
						jsonSend.put("type", "swVersion");

						DLog.v(jsonSend.toString());

						getSocketService().send(jsonSend.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
				break;
			}

			switch (requestCode) {
			case Constants.ACT_SETTING:
			case Constants.ACT_BLACKBOXVIDEO: {
				mIsSubCall = false;
				mMenuBlackboxVideo = false;
				mMenuSetting = false;

				Boolean isEnd = false;
				if (data != null) {
					// When END_FLAG is true, the VF reset is skipped and the menu is only redrawn.
					// A null intent counts as false.
					isEnd = data.getBooleanExtra("END_FLAG", false);
				}

				if (isEnd) {
					setInit();
				} else {
					if (appConfig.getIsSocketConnect()) {
						dialog_show();
						sendSocketResetVf();
					}
				}
			}

				break;
			case Constants.ACT_LIVE_ACTIVITY: {
				mIsSubCall = false;

				Boolean isGotoList = false;
				if (data != null) {
					// GOTO_LIST makes the live screen's return open the blackbox screen through
					// the same click path, so recording is stopped first when connected.
					isGotoList = data.getBooleanExtra("GOTO_LIST", false);
				}

				if (isGotoList) {
					util.getView(actMain, R.id.llMenuBlackBoxVideo)
							.performClick();
				}
			}
				break;
			case Constants.ACT_SPINNER: {
				// A result for ACT_SPINNER other than RESULT_OK is handled like a back press.
				onBackPressed();
			}
				break;
			}
		}
	}

	/**
	 * Shows a progress dialog while the setting list is read. The reading itself goes on in
	 * receivedSocket; this task only watches iAmbaGetSetting.
	 */
	class SocketSettingAsync extends AsyncTask<String, String, String> {
		int file_len;
		long ttl;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the worker starts. The dialog cannot be cancelled, so
			// it stays until onPostExecute.
			super.onPreExecute();
			// Shows Progress Bar Dialog and then call doInBackground method
			progdialog = new ProgressDialog(actMain);
			progdialog.setMessage(getString(R.string.MSG_SETTING_DOWNLOAD));
			progdialog.setIndeterminate(false);
			progdialog.setMax(100);
			progdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progdialog.setCancelable(false);
			progdialog.show();
		}

		/**
		 * 설정값 수신이 끝날 때까지 진행률을 갱신한다.
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			// Polls every 10 ms and stops once the index reaches the list length minus 1, or at
			// once for a model with no setting list. The subtraction binds after the division:
			// with 20 entries and index 10, 10 * 100 / 20 - 1 publishes 49.
			while (true) {
				if (appConfig.getRdModel().equals("X-COP R750")) {
					publishProgress("" + (iAmbaGetSetting * 100
							/ Constants.AMBA_GET_SETTING_TYPE_750.length-1));
					if (iAmbaGetSetting >= Constants.AMBA_GET_SETTING_TYPE_750.length-1) {
						break;
					}
				} else {
					publishProgress("" + (iAmbaGetSetting * 100
							/ Constants.AMBA_GET_SETTING_TYPE_700.length-1));
					if (iAmbaGetSetting >= Constants.AMBA_GET_SETTING_TYPE_700.length-1
							|| !appConfig.getRdModel().equals("X-COP R700")) {
						break;
					}
				}
				try {
					// The 10 ms sleep limits how often progress is posted. An interrupt is printed
					// and the loop goes on.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// Each value is an integer that the worker formatted as text.
			progdialog.setProgress(Integer.parseInt(progress[0])); // Set progress percentage
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String url) {
			// Runs when the worker's index reaches its end point. The setting screen itself is
			// opened by sendSocketAmbaGetSetting, not here.
			progdialog.dismiss();
		}
	}
}
