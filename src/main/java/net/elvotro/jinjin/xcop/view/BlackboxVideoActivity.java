/*
 * Shows the dashcam folders for one recording category (event, driving or parking), fetched over a
 * JSON socket protocol and listed in a RecyclerView. A tab click shows a progress dialog, marks
 * that tab selected and posts a handler message. The handler re-posts every 10 ms until the socket
 * is ready, then sends a change-directory request for the category. receivedSocket turns a
 * successful directory reply into a listing request and the listing reply into mFolderList, sorted
 * newest-name-first. Tapping a row opens the file screen for that folder, and socket replies are
 * ignored here until it returns.
 */
package net.elvotro.jinjin.xcop.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.AmbaJsonParser;
import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.common.c_interface.List_Interface;
import net.elvotro.jinjin.xcop.common.gps.LocationTrack;
import net.elvotro.jinjin.xcop.common.recyclerview.DividerItemDecoration;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.DialogUtils;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.common.widget.CustomActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackboxVideoActivity extends CustomActivity implements
		View.OnClickListener, List_Interface {

	/**
	 * Message codes for ComHandler: 1 ends the screen through onBackPressedEnd, and 2 to 4 request
	 * the event, driving and parking folders.
	 */
	private static final int MSG_COM_GOTO_MAIN = 1;
	private static final int MSG_COM_SOCKET_GETDATA_EVENT = 2;
	private static final int MSG_COM_SOCKET_GETDATA_DRIVING = 3;
	private static final int MSG_COM_SOCKET_GETDATA_PARKING = 4;

	// Context, System
	Handler ComHandler = new Handler(new IncomingHandlerCallBack());
	private Activity act;
	private AppConfig appConfig;

	/**
	 * The adapter is built on this same list instance, so the list is cleared and refilled in
	 * place and each change is followed by notifyDataSetChanged on mDataAdapter.
	 */
	ArrayList<String> mFolderList = new ArrayList<String>();

	private BlackboxVideoAdapter mDataAdapter;
	private LinearLayoutManager mLlmList;
	private GridLayoutManager mGlmList;

	private Util util = new Util();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		appConfig = (AppConfig) act.getApplicationContext();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_blackbox_video);

		util.getView(act, R.id.btnBack).setOnClickListener(this);
		util.getView(act, R.id.btnTabEvent).setOnClickListener(this);
		util.getView(act, R.id.btnTabDriving).setOnClickListener(this);
		util.getView(act, R.id.btnTabParking).setOnClickListener(this);

		displayListView();
	}

	/**
	 * iType keeps the code of the last handled message; mListColumnsCnt of 1 picks a linear list,
	 * and a larger value picks a grid with that many columns.
	 */
	private int iType = 0;
	private boolean mIsListHeader = false;
	private int mListColumnsCnt = 1;

	/**
	 * Builds the adapter, layout manager, divider and animation wrappers, then clicks the event
	 * tab so the first folder request goes out as soon as the screen is created.
	 */
	private void displayListView() {
		mDataAdapter = new BlackboxVideoAdapter(0, R.layout.row_folder_list,
				R.layout.row_folder_list, mFolderList, this);
		mDataAdapter.setListCheck(false);
		mDataAdapter.setHeaderCheck(false);
		mDataAdapter.setFooterCheck(false);

		RecyclerView rcvList = (RecyclerView) act.findViewById(R.id.rcvList);
		rcvList.setHasFixedSize(true);

		// With the count set to 1 here, the linear layout manager is the one installed.
		mListColumnsCnt = 1;
		if (mListColumnsCnt == 1) {
			mLlmList = new LinearLayoutManager(act);
			rcvList.setLayoutManager(mLlmList);
		} else {
			mGlmList = new GridLayoutManager(act, mListColumnsCnt,
					GridLayoutManager.VERTICAL, false);
			// Header rows fill the whole row; other non-item rows fill it when the item count,
			// less one if mIsListHeader is set, leaves a remainder of 1. With 3 columns and 7
			// items, 7 % 3 is 1, so such a row spans all 3.
			mGlmList.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					int iResult = 1;

					int iTypePos = mDataAdapter.getItemViewType(position);
					int iItemCnt = mDataAdapter.getItemCount();

					int iAdapterCnt = mDataAdapter.getItemCount();
					if (mIsListHeader) {
						iAdapterCnt = iItemCnt - 1;
					}

					if (iTypePos == BlackboxVideoAdapter.TYPE_HEADER) {
						iResult = mGlmList.getSpanCount();
					} else if (mDataAdapter.getItemViewType(position) != BlackboxVideoAdapter.TYPE_ITEM
							&& iAdapterCnt % mListColumnsCnt == 1) {
						iResult = mGlmList.getSpanCount();
					}
					return iResult;
				}
			});
			rcvList.setLayoutManager(mGlmList);
		}

		rcvList.addItemDecoration(new DividerItemDecoration(act,
				R.drawable.color_line_01, true, false));

		// The RecyclerView gets the scale adapter wrapping the alpha adapter wrapping
		// mDataAdapter, each animating 150 ms; data changes are still notified on mDataAdapter.
		AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(
				mDataAdapter);
		alphaAdapter.setDuration(150);

		ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(
				alphaAdapter);
		scaleAdapter.setDuration(150);
		rcvList.setAdapter(scaleAdapter);

		util.getView(act, R.id.btnTabEvent).performClick();
	}

	/**
	 * When the socket is connected the screen closes with RESULT_OK; otherwise MSG_COM_GOTO_MAIN
	 * fires after 500 ms and the screen closes with RESULT_CANCELED and END_FLAG.
	 */
	@Override
	public void onBackPressed() {
		if (appConfig.getIsSocketConnect()) {
			onfinishOkEnd();
		} else {
			ComHandler.sendMessageDelayed(
					ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab case shows the progress dialog, leaves exactly one tab selected and posts its
		// request 10 ms later; the dialog is dismissed when a reply is handled.
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnTabEvent:
			dialog_show();
			util.getView(act, R.id.btnTabEvent).setSelected(true);
			util.getView(act, R.id.btnTabDriving).setSelected(false);
			util.getView(act, R.id.btnTabParking).setSelected(false);
			ComHandler.sendMessageDelayed(
					ComHandler.obtainMessage(MSG_COM_SOCKET_GETDATA_EVENT), 10);
			break;
		case R.id.btnTabDriving:
			dialog_show();
			util.getView(act, R.id.btnTabEvent).setSelected(false);
			util.getView(act, R.id.btnTabDriving).setSelected(true);
			util.getView(act, R.id.btnTabParking).setSelected(false);
			ComHandler.sendMessageDelayed(
					ComHandler.obtainMessage(MSG_COM_SOCKET_GETDATA_DRIVING),
					10);
			break;
		case R.id.btnTabParking:
			dialog_show();
			util.getView(act, R.id.btnTabEvent).setSelected(false);
			util.getView(act, R.id.btnTabDriving).setSelected(false);
			util.getView(act, R.id.btnTabParking).setSelected(true);
			ComHandler.sendMessageDelayed(
					ComHandler.obtainMessage(MSG_COM_SOCKET_GETDATA_PARKING),
					10);
			break;
		}
	}

	/**
	 * Sent only after the user confirms the system-busy alert; an AMBA_RECORD_STOP reply with rval
	 * 0 then sends the stop-viewfinder request.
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
	 * Its reply only dismisses the progress dialog.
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
	 * Each change-directory request carries the token, the message id and a fixed path; the
	 * reply's "pwd" decides which listing request follows.
	 */
	private void sendSocketDataCDParking() {
		try {
			JSONObject jsonSend = new JSONObject();
			jsonSend.put("token", appConfig.getAuth_Token());
			jsonSend.put("msg_id", AmbaJsonParser.AMBA_CD);
			jsonSend.put("param", "/tmp/fuse_d/PARKING");
			DLog.v(jsonSend.toString());
			getSocketService().send(jsonSend.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Carries no path, so it lists whichever directory the preceding change-directory request made
	 * current.
	 */
	private void sendSocketDataListParking() {
		try {
			JSONObject jsonSend = new JSONObject();
			jsonSend.put("token", appConfig.getAuth_Token());
			jsonSend.put("msg_id", AmbaJsonParser.AMBA_LS);
			DLog.v(jsonSend.toString());
			getSocketService().send(jsonSend.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Change-directory request for the driving folder.
	 */
	private void sendSocketDataCDDriving() {
		try {
			JSONObject jsonSend = new JSONObject();
			jsonSend.put("token", appConfig.getAuth_Token());
			jsonSend.put("msg_id", AmbaJsonParser.AMBA_CD);
			jsonSend.put("param", "/tmp/fuse_d/DRIVING");
			DLog.v(jsonSend.toString());
			getSocketService().send(jsonSend.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listing request sent after the driving directory change succeeds.
	 */
	private void sendSocketDataListDriving() {
		try {
			JSONObject jsonSend = new JSONObject();
			jsonSend.put("token", appConfig.getAuth_Token());
			jsonSend.put("msg_id", AmbaJsonParser.AMBA_LS);
			DLog.v(jsonSend.toString());
			getSocketService().send(jsonSend.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Change-directory request for the event folder.
	 */
	private void sendSocketDataCDEvent() {
		try {
			JSONObject jsonSend = new JSONObject();
			jsonSend.put("token", appConfig.getAuth_Token());
			jsonSend.put("msg_id", AmbaJsonParser.AMBA_CD);
			jsonSend.put("param", "/tmp/fuse_d/EVENT");
			DLog.v(jsonSend.toString());
			getSocketService().send(jsonSend.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listing request sent after the event directory change succeeds.
	 */
	private void sendSocketDataListEvent() {
		try {
			JSONObject jsonSend = new JSONObject();
			jsonSend.put("token", appConfig.getAuth_Token());
			jsonSend.put("msg_id", AmbaJsonParser.AMBA_LS);
			DLog.v(jsonSend.toString());
			getSocketService().send(jsonSend.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the thread that owns ComHandler and turns tab and exit messages into socket
	 * requests.
	 */
	class IncomingHandlerCallBack implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// Overwritten by every message, including the exit message.
			iType = msg.what;
			switch (msg.what) {
			case MSG_COM_GOTO_MAIN: // 돌아가기
				onBackPressedEnd();
				break;
			case MSG_COM_SOCKET_GETDATA_EVENT:
				// While the socket is not ready the same message is re-posted every 10 ms until it
				// is ready or onDestroy clears the queue. mType is set only when the request is
				// actually sent.
				if (getSocketState()) {
					mType = "EVENT";
					sendSocketDataCDEvent();
				} else {
					ComHandler.sendMessageDelayed(
							ComHandler
									.obtainMessage(MSG_COM_SOCKET_GETDATA_EVENT),
							10);
				}
				break;
			case MSG_COM_SOCKET_GETDATA_DRIVING:
				if (getSocketState()) {
					mType = "DRIVING";
					sendSocketDataCDDriving();
				} else {
					ComHandler
							.sendMessageDelayed(
									ComHandler
											.obtainMessage(MSG_COM_SOCKET_GETDATA_DRIVING),
									10);
				}
				break;
			case MSG_COM_SOCKET_GETDATA_PARKING:
				if (getSocketState()) {
					mType = "PARKING";
					sendSocketDataCDParking();
				} else {
					ComHandler
							.sendMessageDelayed(
									ComHandler
											.obtainMessage(MSG_COM_SOCKET_GETDATA_PARKING),
									10);
				}
				break;
			}
			// Returning true marks every message as handled here.
			return true;
		}
	}

	/**
	 * Handles socket broadcasts: connect and disconnect notices, and data replies routed by
	 * msg_id.
	 */
	@Override
	public void receivedSocket(Intent intentReceived) {
		// Every intent reaching this method must carry INTENT_NAME_TYPE, since equals is called on
		// it directly.
		String INTENT_TYPE = intentReceived.getStringExtra("INTENT_NAME_TYPE");

		if (INTENT_TYPE
				.equals("INTENT_ACTION_SOCKET_CONNECT")) { // 기기 연결 됨.
			DLog.v("INTENT_ACTION_SOCKET_CONNECT");
			appConfig.setIsSocketConnect(true);

		} else if (INTENT_TYPE.equals( // 기기 연결 끊김.
				"INTENT_ACTION_SOCKET_DISCONNECT")) {
			DLog.v("INTENT_ACTION_SOCKET_DISCONNECT");
			// Only on a drop from a connected state: the settings map is cleared and the current
			// location is stored as strings in preferences, or the location settings alert is
			// shown if no location is available.
			if (appConfig.getIsSocketConnect()) {
				appConfig.getHmSetting().clear();
				LocationTrack locationTrack = new LocationTrack(this);
				if (locationTrack.canGetLocation()) {
					double longitude = locationTrack.getLongitude(); // 경도
					double latitude = locationTrack.getLatitude(); // 위도

					util.setPreferences(act, "longitude", longitude + "");
					util.setPreferences(act, "latitude", latitude + "");
				} else {
					locationTrack.showSettingsAlert();
				}
			}

			// The flag is cleared whether or not it was set; confirming the alert returns to main
			// after 500 ms.
			appConfig.setIsSocketConnect(false);

			DialogUtils.alert(
					act,
					act.getString(R.string.MSG_TITLE_000),
					act.getString(R.string.MSG804),
					act.getString(R.string.MSG_BTN_CONFIRM),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {

								ComHandler
										.sendMessageDelayed(
												ComHandler
														.obtainMessage(MSG_COM_GOTO_MAIN),
												500);
								dialog.dismiss();
							}
						}
					});

		} else {
			// While the file screen is open, data replies are dropped entirely and are not added
			// to mTempResult.
			if (mIsSubCall) {

			} else {
				String result = "";
				int resultState = intentReceived.getIntExtra(
						"RESULT_STATE", 0);

				// Only a RESULT_STATE of 0, which is also the value used when the extra is
				// missing, is processed.
				if (resultState == 0) {
					result = intentReceived.getStringExtra("RESULT");
					DLog.v(result);

					// responses may arrive split; accumulate until the JSON parses
					if (mTempResult.equals("")) {
						// For example, a first chunk {"rval":0, fails to parse and stays buffered;
						// when the next chunk "msg_id":... arrives, the joined text parses.
						mTempResult = result;
					} else {
						mTempResult += result;
					}
					try {
						JSONObject joResult = new JSONObject(mTempResult);
						// Cleared only after a successful parse, so the next reply starts with an
						// empty buffer.
						mTempResult = "";
						// Any nonzero rval is treated as an error whatever the msg_id.
						if (joResult.has("rval")
								&& joResult.getInt("rval") != 0) {
							dialog_dismiss();
							// For system busy, confirming the alert sends a record-stop request
							// instead of disconnecting.
							if (joResult.getInt("rval") == AmbaJsonParser.AMBA_ERROR_SYSTEM_BUSY) {
								DialogUtils
										.alert(act,
												act.getString(R.string.MSG_TITLE_000),
												act.getString(R.string.MSG927),
												act.getString(R.string.MSG_BTN_CONFIRM),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														if (which == DialogInterface.BUTTON_POSITIVE) {
															sendSocketRecordStop();
															dialog.dismiss();
														}
													}
												});
							} else {
								
								// Constants.ERR_ALERT_DISP only decides whether the error is shown
								// first; either way the socket is disconnected, setIsSocket(false)
								// is called and main is reached after 500 ms. The alert text is
								// the last received chunk, not the joined buffer.
								if(Constants.ERR_ALERT_DISP){
									DialogUtils
									.alert(act,
											act.getString(R.string.MSG_TITLE_000)
													+ "\nERROR TYPE : "
													+ AmbaJsonParser
															.getAmbaErrorMessage(joResult
																	.getInt("rval")),
											result,
											act.getString(R.string.MSG_BTN_CONFIRM),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (which == DialogInterface.BUTTON_POSITIVE) {
														disconnectSocketService();
														appConfig
																.setIsSocket(false);
														ComHandler
																.sendMessageDelayed(
																		ComHandler
																				.obtainMessage(MSG_COM_GOTO_MAIN),
																		500);
														dialog.dismiss();
													}
												}
											});
								}else{
									disconnectSocketService();
									appConfig.setIsSocket(false);
									ComHandler
											.sendMessageDelayed(
													ComHandler
															.obtainMessage(MSG_COM_GOTO_MAIN),
													500);
									
								}
								
							}
						} else {
							// Reached when rval is missing or zero; a reply without msg_id throws
							// and ends in the catch below.
							dialog_dismiss();
							// 정상 데이터 //
							switch (joResult.getInt("msg_id")) {
							case AmbaJsonParser.AMBA_CD:
								// If rval is absent, getInt throws and the reply is dropped by the
								// catch below.
								if (joResult.getInt("rval") == 0) {
									dialog_show();
									// PARKING is tested first, then DRIVING, then EVENT; a path
									// with none of them sends no request.
									String strPath = joResult.getString("pwd");
									if (strPath.contains("PARKING")) {
										sendSocketDataListParking();
									} else if (strPath.contains("DRIVING")) {
										sendSocketDataListDriving();
									} else if (strPath.contains("EVENT")) {
										sendSocketDataListEvent();
									}
								} else { // 디렉토리 이동 실패
									dialog_dismiss();
								}
								break;
							case AmbaJsonParser.AMBA_LS:
								dialog_dismiss();
								if (joResult.getInt("rval") == 0) {
									// Clearing before parsing means a listing that fails to parse
									// leaves the list empty.
									mFolderList.clear();
									mDataAdapter.notifyDataSetChanged();
									String strFileListReturn = joResult
											.getString("listing");
									ArrayList<HashMap<String, Object>> mListTempArrHash = new ArrayList<HashMap<String, Object>>();
									// The listing string is parsed into a list of maps, and their
									// keys become the folder names.
									mListTempArrHash = util
											.jsonToArrayListMap(strFileListReturn);
									DLog.v(mListTempArrHash);

									ArrayList<String> mListTempArrKey = new ArrayList<String>();
									mListTempArrKey = util
											.convHashMapKeytoList(mListTempArrHash);
									DLog.v(mListTempArrKey);

									for (int i = 0; i < mListTempArrKey.size(); i++) {
										String strTemp1 = mListTempArrKey
												.get(i);

										// Names starting with "~" are left out of the list.
										if (!strTemp1.startsWith("~")) {
											mFolderList.add(strTemp1);
										}
									}

									// Sorts descending, ignoring case: "b", "A", "C" becomes "C",
									// "b", "A".
									Collections.sort(mFolderList,
											new Comparator<String>() {
												@Override
												public int compare(
														String obj1,
														String obj2) {
													return obj2
															.compareToIgnoreCase(obj1);
												}
											});
									DLog.v(mFolderList);
									mDataAdapter.notifyDataSetChanged();
								}
								break;
							case AmbaJsonParser.AMBA_RECORD_STOP:
								dialog_dismiss();
								if (joResult.getInt("rval") == 0) {
									sendSocketStopVf();
								}
								break;
							case AmbaJsonParser.AMBA_STOP_VF:
								dialog_dismiss();
								break;
							}
						}
					} catch (Exception e) {
						// Any exception, including JSON still incomplete, is printed and the
						// partial text stays in mTempResult for the next chunk.
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Reverses natural Integer order, so [1, 3, 2] sorts to [3, 2, 1].
	 */
	class Descending implements Comparator<Integer> {
		@Override
		public int compare(Integer o1, Integer o2) {
			return o2.compareTo(o1);
		}
	}

	/**
	 * Nothing happens on a reload request from the list.
	 */
	@Override
	public void onListReload() {

	}

	/**
	 * mType is the category of the last change-directory request sent and is passed as CALL_TYPE;
	 * mTempResult joins split socket replies until they parse.
	 */
	private String mType = "";
	private String mTempResult = "";
	private boolean mIsSubCall = false;

	@Override
	public void onCallAction(int iType, int position) {
		// Action 0 behaves like the back key; action 1 opens the file screen for the row at
		// position, which must be a valid index into mFolderList.
		if (iType == 0) { // 취소는 cancel
			onBackPressed();
		} else if (iType == 1) {
			// Set before launching the file screen so socket replies meant for it are skipped
			// here. It is reset in onActivityResult for ACT_BLACKBOXVIDEO_FILE whatever the result.
			mIsSubCall = true;
			Intent mIntent = new Intent(act, BlackboxVideoFileActivity.class);
			mIntent.putExtra("CALL_TYPE", mType);
			mIntent.putExtra("FOLDER_NAME",
					util.null2string(mFolderList.get(position)));
			// The request code ties the result back to the ACT_BLACKBOXVIDEO_FILE cases in
			// onActivityResult.
			util.callActivityForResultNoAnim(act, mIntent, Constants.ACT_BLACKBOXVIDEO_FILE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK from the file screen only re-enables reply handling.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.ACT_BLACKBOXVIDEO_FILE:
				mIsSubCall = false;
				break;
			default:
				break;
			}
		} else {
			switch (requestCode) {
			case Constants.ACT_BLACKBOXVIDEO_FILE:
				mIsSubCall = false;
				// A missing intent counts as no END_FLAG; a true flag is forwarded unchanged with
				// RESULT_CANCELED so each screen up the chain closes in turn.
				Boolean isEnd = false;
				if(data != null){
					isEnd = data.getBooleanExtra("END_FLAG", false);
				}
				if(isEnd){
					act.setResult(RESULT_CANCELED, data);
					finish();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns RESULT_OK with an empty intent, so the caller sees no END_FLAG.
	 */
	private void onfinishOkEnd() {
		Intent mIntent = new Intent();
		act.setResult(RESULT_OK, mIntent);
		finish();
	}

	/**
	 * The same END_FLAG extra that onActivityResult checks for is set here, so the caller can
	 * close itself in the same way.
	 */
	private void onBackPressedEnd() {
		Intent mIntent = new Intent();
		mIntent.putExtra("END_FLAG", true);
		act.setResult(RESULT_CANCELED, mIntent);
		finish();
	}

	/**
	 * Nothing happens on logout.
	 */
	@Override
	public void onLogout() {

	}

	@Override
	protected void onDestroy() {
		// A tab request still waiting for the socket would otherwise re-post itself for good.
		ComHandler.removeCallbacksAndMessages(null);
		// The queue is emptied before the superclass teardown runs.
		super.onDestroy();
	}
}
