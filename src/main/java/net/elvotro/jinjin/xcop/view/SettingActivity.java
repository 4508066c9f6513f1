/*
 * Shows the settings menu, opens sub-screens for detection, video, update and system settings, and
 * on back uploads the cached settings to the camera over a socket before closing. Leaving runs a
 * chain driven by socket replies in receivedSocket: a record-stop request, then a stop-view-finder
 * request, then one set-setting request per entry of the model's setting-type list, each sent when
 * the previous reply succeeds. The index iAmbaGetSetting is shared between that chain on the UI
 * thread and a background task that polls it to drive a progress dialog. mIsSubCall makes
 * receivedSocket ignore replies while a sub-screen is open, and an END_FLAG extra in a result lets
 * a closing sub-screen close this one as well.
 */
package net.elvotro.jinjin.xcop.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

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

public class SettingActivity extends CustomActivity implements View.OnClickListener {
	private Activity act;
	private AppConfig appConfig;
	/**
	 * Built in a field initializer, so it binds to the looper of the thread creating the activity,
	 * the UI thread; both the delayed close message and the busy retry run there.
	 */
	Handler ComHandler = new Handler(new IncomingHandlerCallBack());
	private Util util = new Util();
	/**
	 * Holds the what of the last message handled by IncomingHandlerCallBack.
	 */
	private int iType = 0;
	
	private static final int MSG_COM_GOTO_MAIN = 1;
	private ProgressDialog progdialog;
	/**
	 * Index into the model's setting-type list of the entry being uploaded; volatile because
	 * SocketSettingUpAsync reads it on its background thread while reply handling writes it on the
	 * UI thread.
	 */
	private volatile int iAmbaGetSetting = 0;
	
	/**
	 * True while a sub-screen started from onClick is open; receivedSocket then ignores command
	 * replies, and onActivityResult clears it.
	 */
	private boolean mIsSubCall = false;
	private boolean mIsBusy = false;
	
	@Override
	public void receivedSocket(Intent intentReceived) {
		String nameType = intentReceived.getStringExtra("INTENT_NAME_TYPE");
		
		if(nameType.equals("INTENT_ACTION_SOCKET_CONNECT")) {
			DLog.v("INTENT_ACTION_SOCKET_CONNECT");
			appConfig.setIsSocketConnect(true);
		} else if(nameType.equals("INTENT_ACTION_SOCKET_DISCONNECT")) {
			DLog.v("INTENT_ACTION_SOCKET_DISCONNECT");
			
			// Only a change from connected to disconnected clears the cached settings and records
			// the location, so a repeated disconnect event only resets the flag.
			if(appConfig.getIsSocketConnect()) {
				appConfig.getHmSetting().clear();
				LocationTrack locationTrack = new LocationTrack(this);
				if (locationTrack.canGetLocation() ) { // gps enabled
					double longitude = locationTrack.getLongitude();
					double latitude	= locationTrack.getLatitude();
					
					util.setPreferences(act, "longitude", ""+longitude);
					util.setPreferences(act, "latitude", ""+latitude);
				} else { // can't get location
					// GPS or Network is not enabled
					// Ask user to enable GPS/network in settings
					locationTrack.showSettingsAlert();
				}
			}
			appConfig.setIsSocketConnect(false);
		} else {
			if(!mIsSubCall) {
				// Replies are parsed only when RESULT_STATE is 0; a missing extra also reads as 0.
				int receivedState = intentReceived.getIntExtra("RESULT_STATE", 0);
				if(receivedState == 0) {
					try {
						String result = intentReceived.getStringExtra("RESULT");
						JSONObject joResult = new JSONObject(result);
						DLog.v(result);
						
						// A -21 reply to a set setting goes on to case 2 below, which sends it again.
						if(joResult.has("rval") && joResult.getInt("rval") != 0 && !(joResult.getInt("msg_id") == AmbaJsonParser.AMBA_SET_SETTING && joResult.getInt("rval") == AmbaJsonParser.AMBA_ERROR_SYSTEM_BUSY)) {
							// Closes the waiting dialog opened by onBackPressed before reporting
							// the error.
							dialog_dismiss();
							
							// Any other -21 error only shows a message and leaves the socket connected;
							// other errors disconnect and return.
							if(joResult.getInt("rval") == AmbaJsonParser.AMBA_ERROR_SYSTEM_BUSY) {
								DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000), act.getString(R.string.MSG927), act.getString(R.string.MSG_BTN_CONFIRM), new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(which == DialogInterface.BUTTON_POSITIVE) {
											dialog.dismiss();
										}
									}
								});
							} else {
								if(Constants.ERR_ALERT_DISP) {
					 				DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000)+"\nERROR TYPE : "+AmbaJsonParser.getAmbaErrorMessage(joResult.getInt("rval")), result,
					 						act.getString(R.string.MSG_BTN_CONFIRM), new DialogInterface.OnClickListener(){
							 			@Override
							 			public void onClick(DialogInterface dialog, int which) {
							 				if(which == DialogInterface.BUTTON_POSITIVE) {
							 					disconnectSocketService();
							 	 				appConfig.setIsSocket(false);
							 	 				// After half a second MSG_COM_GOTO_MAIN calls
							 	 				// onBackPressedEnd, closing this screen with
							 	 				// END_FLAG set.
							 	 				ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
							 	 				dialog.dismiss();
							 				}
							 			}
							 		});
								} else {
									// Without the error alert, the disconnect and the delayed
									// close happen at once with no user action.
									disconnectSocketService();
	 				 				appConfig.setIsSocket(false);
	 				 				ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
								}
							}
						} else {
							// Reached when rval is 0 or absent, or on a busy set-setting reply; if
							// rval is absent, the getInt calls below throw and the catch drops the
							// reply.
							switch(joResult.getInt("msg_id")) {
							case AmbaJsonParser.AMBA_STOP_VF: // stop view finder
								if(joResult.getInt("rval") == 0) {
									// Starts the progress dialog and sends the first entry;
									// onBackPressed has already set the index to 0, and the task
									// reads it concurrently.
									new SocketSettingUpAsync().execute("");
									iAmbaGetSetting = 0;
									sendSocketAmbaSetSetting(iAmbaGetSetting);
								} else {
									// A failed stop-view-finder is sent again, with no retry
									// limit.
									sendSocketStopVf();
								}
								break;
									
							case AmbaJsonParser.AMBA_SET_SETTING: // set setting
								if(joResult.getInt("rval") == 0) {
									// Pre-increment advances past the setting just answered and sends
									// the next one, so each successful reply drives the next send.
									sendSocketAmbaSetSetting(++iAmbaGetSetting);
								} else if(joResult.getInt("rval") == AmbaJsonParser.AMBA_ERROR_SYSTEM_BUSY) {
									Toast.makeText(getApplicationContext(), "Fail Msg = "+result, Toast.LENGTH_SHORT).show();
									// A -21 reply resends the same index after a one-second pause
									// instead of advancing; the pause does not hold the UI thread.
									ComHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											sendSocketAmbaSetSetting(iAmbaGetSetting);
										}
									}, 1000);
								} else {
									Toast.makeText(getApplicationContext(), "Fail Msg = "+result, Toast.LENGTH_SHORT).show();
									onBackPressedEnd();
								}
								break;
									
							case AmbaJsonParser.AMBA_RECORD_STOP: // record stop
								// A successful record stop moves the chain on to stopping the view
								// finder.
								if(joResult.getInt("rval") == 0) {
									sendSocketStopVf();
								} else {
									// On failure the waiting dialog closes and the record stop is
									// sent again; its reply goes through this same check.
									dialog_dismiss();
									sendSocketRecordStop();
								}
								break;
									
							}
						}
					} catch (Exception e) {
						// Any parse or lookup error prints and drops the reply, so the chain
						// simply stops advancing.
						e.printStackTrace();
					}
				}
			} 
		}
	}
	
	/**
	 * Handles messages on ComHandler; only MSG_COM_GOTO_MAIN has an action, and every message is
	 * reported as handled.
	 */
	class IncomingHandlerCallBack implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			iType = msg.what;
			
			switch (msg.what) {
			case MSG_COM_GOTO_MAIN:
				onBackPressedEnd();
				break;
			}
			return true;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = SettingActivity.this;
		appConfig = (AppConfig)act.getApplicationContext();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_setting);
		
		// Set for Event
		util.getView(act, R.id.btnBack).setOnClickListener(this);
		util.getView(act, R.id.llDetectionSetting).setOnClickListener(this);
		util.getView(act, R.id.llVideoSetting).setOnClickListener(this);
		util.getView(act, R.id.llUpdate).setOnClickListener(this);
		util.getView(act, R.id.llSystem).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.llVideoSetting:
			if(appConfig.getIsSocketConnect()) {
				mIsSubCall = true;
				Intent intent = new Intent(act , SettingVideoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				util.callActivityForResultNoAnim(act, intent, Constants.ACT_SETTING_VIDEO);
			} else {
				DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000), act.getString(R.string.MSG804), act.getString(R.string.MSG_BTN_CONFIRM), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE) {
							dialog.dismiss();
						}
					}
				});
			}
			break;
		case R.id.llDetectionSetting:
			if(appConfig.getIsSocketConnect()) {
				mIsSubCall = true;
				Intent intent = new Intent(act , SettingDetectionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				util.callActivityForResultNoAnim(act, intent, Constants.ACT_SETTING_DETECTION);
			} else {
				DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000), act.getString(R.string.MSG804), act.getString(R.string.MSG_BTN_CONFIRM), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE) {
							dialog.dismiss();
						}
					}
				});
			}
			break;
		// Update opens without a connection check and without setting mIsSubCall.
		case R.id.llUpdate: {
				Intent intent = new Intent(act , SettingUpdateActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				util.callActivityForResultNoAnim(act, intent, Constants.ACT_SETTING_UPDATE);
			}
			break;
		case R.id.llSystem:
			
			if(appConfig.getIsSocketConnect()) {
				mIsSubCall = true;
				Intent intent = new Intent(act , SettingSystemActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				util.callActivityForResultNoAnim(act, intent, Constants.ACT_SETTING_SYSTEM);
			} else {
				DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000), act.getString(R.string.MSG804), act.getString(R.string.MSG_BTN_CONFIRM), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE) {
							dialog.dismiss();
						}
					}
				});
			}
			
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		iAmbaGetSetting = 0;
		dialog_show();
		if(appConfig.getIsSocketConnect()) {
			sendSocketRecordStop();
		} else {
			ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
		}
	}
	
	/**
	 * Sends the entry at index iVal of the list for the model in appConfig, with the value cached
	 * in the setting map under the same key. An index past the list end, or a model other than the
	 * two named, ends the screen with RESULT_OK. Example: with a list of 12 entries, the reply to
	 * index 11 leads to a call with 12, which finishes.
	 */
	private void sendSocketAmbaSetSetting(int iVal) {
		Boolean isPass = false;
		
		if((appConfig.getRdModel().equals("X-COP R750") && iVal < Constants.AMBA_GET_SETTING_TYPE_750.length)
		|| (appConfig.getRdModel().equals("X-COP R700") && iVal < Constants.AMBA_GET_SETTING_TYPE_700.length)) {
			String element = "";
			
			if(appConfig.getRdModel().equals("X-COP R750")) {
				element = Constants.AMBA_GET_SETTING_TYPE_750[iVal];
			} else {
				element = Constants.AMBA_GET_SETTING_TYPE_700[iVal];
			}
			
			// The time entry is sent in two cases only: GPS time off with Wi-Fi sync on, which
			// first replaces the cached time with the phone's current time, or GPS time off with
			// timeYN "Y", which is reset to "N" before sending. Otherwise isPass is set and the
			// upload ends with RESULT_OK at this entry, so later entries are not sent.
			if(element.equals("time")) {
				DLog.v("appConfig.getHmSetting().get(\"wifiTimeSync\") = " + appConfig.getHmSetting().get("wifiTimeSync"));
				DLog.v("appConfig.getHmSetting().get(time) = " + appConfig.getHmSetting().get("time"));
				if(appConfig.getHmSetting().get("useGpsTime").equals("0")) {
					if(util.null2empty(appConfig.getHmSetting().get("wifiTimeSync")).equals("1")) {
						// Formats in the device's default time zone and locale.
						SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						String timeStamp = time.format(new Date());
						DLog.v("timeStamp = " + timeStamp);
						appConfig.getHmSetting().put("time", timeStamp);
						DLog.v("appConfig.getHmSetting().get(time) = " + appConfig.getHmSetting().get("time"));
						DLog.v("appConfig.getHmSetting().get(time) = " + appConfig.getHmSetting().get(element));
					} else {
						if(util.null2empty(appConfig.getHmSetting().get("timeYN")).equals("Y")) {
							appConfig.getHmSetting().put("timeYN", "N");
						} else {
							isPass = true;
						}
					}
				} else {
					isPass = true;
				}
			}
			
			if(!isPass) {
				try {
					JSONObject jsonSend = new JSONObject();
	                jsonSend.put("token", appConfig.getAuth_Token());
	                jsonSend.put("msg_id", AmbaJsonParser.AMBA_SET_SETTING);
	                jsonSend.put("type", element);
	                // A key with no map entry leaves param out of the request, since
	                // JSONObject.put with a null value removes the key.
	                jsonSend.put("param",  appConfig.getHmSetting().get(element));
					DLog.v(jsonSend.toString());	                	
	           		getSocketService().send(jsonSend.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				onfinishOkEnd();
			}
		} else {
			onfinishOkEnd();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the video, detection or system screens only re-enables reply handling.
		// Any other result from those or from the update screen also does, and when its data
		// carries END_FLAG true this screen passes the same data back as RESULT_CANCELED and
		// finishes, so an exit from a sub-screen closes this one too.
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode) {
		case Activity.RESULT_OK:
		switch (requestCode) {
		case Constants.ACT_SETTING_SYSTEM:
		case Constants.ACT_SETTING_DETECTION:
		case Constants.ACT_SETTING_VIDEO:
			mIsSubCall = false;
		break;
		}
		break;

		case Activity.RESULT_CANCELED:
		case Activity.RESULT_FIRST_USER:
		default:
		switch (requestCode) {
		case Constants.ACT_SETTING_UPDATE:
		case Constants.ACT_SETTING_SYSTEM:
		case Constants.ACT_SETTING_DETECTION:
		case Constants.ACT_SETTING_VIDEO:
			mIsSubCall = false;
			Boolean isEnd = false;
			if(data != null) {
				isEnd = data.getBooleanExtra("END_FLAG", false);
			}
			
			if(isEnd) {
				act.setResult(Activity.RESULT_CANCELED, data);
				finish();
			}
			break;
		}
		break;
		}
	}
	
	// !!!!!!!!!!!!!!!!!!!!!!!! Async Class !!!!!!!!!!!!!!!!!!!!!!!!
	class SocketSettingUpAsync extends AsyncTask<String, String, String> {
		long ttl;
		int file_len;

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progdialog = new ProgressDialog(act);
			progdialog.setMessage(getString(R.string.MSG_SETTING_SAVE));
			progdialog.setIndeterminate(false);
			progdialog.setMax(100);
			progdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progdialog.setCancelable(false);
			progdialog.show();

		}

		/**
		 * Polls the setting index in background thread and reports progress
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			// The task also ends when the upload ends the screen early (a skipped time entry or an
			// error reply).
			while(!isFinishing()) {
				// Progress is index*100 divided by the list length, minus 1, in integer
				// arithmetic: with 10 entries and index 5 that is 500/10 - 1 = 49. The loop ends
				// once the index reaches the last entry, length - 1.
				if(appConfig.getRdModel().equals("X-COP R750")) {
					publishProgress(""+((iAmbaGetSetting*100) / Constants.AMBA_GET_SETTING_TYPE_750.length - 1));
					if(iAmbaGetSetting == Constants.AMBA_GET_SETTING_TYPE_750.length - 1) {
						break;
					}
				} else {
					publishProgress(""+((iAmbaGetSetting*100) / Constants.AMBA_GET_SETTING_TYPE_700.length - 1));
					if(iAmbaGetSetting == Constants.AMBA_GET_SETTING_TYPE_700.length - 1) {
						break;
					}
				}
				try {
					// Polls every 10 ms, publishing progress on each pass even when the index has
					// not changed.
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
		@Override
		protected void onProgressUpdate(String... progress) {
			// Runs on the UI thread; the strings come from integer arithmetic in doInBackground,
			// so parseInt gets a number.
			progdialog.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(String url) {
			// Runs on the UI thread once the polling loop has ended.
			progdialog.dismiss();
		}
	}
	
	/**
	 * Closes with RESULT_OK and an intent that carries no END_FLAG.
	 */
	private void onfinishOkEnd() {
		Intent mIntent = new Intent();
		act.setResult(Activity.RESULT_OK, mIntent);
		finish();
	}
	
	/**
	 * Closes with RESULT_CANCELED and END_FLAG true, the same signal onActivityResult acts on when
	 * a sub-screen closes.
	 */
	private void onBackPressedEnd() {
		Intent mIntent = new Intent();
		mIntent.putExtra("END_FLAG", true);
		act.setResult(Activity.RESULT_CANCELED, mIntent);
		finish();
	}
	
	/**
	 * Sends a record-stop request with the auth token; its reply is handled in the
	 * AMBA_RECORD_STOP case of receivedSocket, and only JSON building errors are caught here.
	 */
	private void sendSocketRecordStop() {
		DLog.v("jino AMBA_RECORD_STOP");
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
	 * Sends a stop-view-finder request; its reply is handled in the AMBA_STOP_VF case, which
	 * starts the setting upload.
	 */
	private void sendSocketStopVf() {
		DLog.v("jino AMBA_STOP_VF");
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
	 * Sends a reset-view-finder request; receivedSocket has no case for its msg_id, so a
	 * successful reply is ignored.
	 */
	private void sendSocketResetVf() {
		DLog.v("jino AMBA_RESETVF");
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
	 * Sends a record-start request in the same token and msg_id form; receivedSocket has no case
	 * for its reply.
	 */
	private void sendSocketRecordStart() {
		DLog.v("jino AMBA_RECORD_START");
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
