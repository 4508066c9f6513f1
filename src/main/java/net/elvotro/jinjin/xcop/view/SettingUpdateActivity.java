/*
 * Lets the user download firmware files (.bin, .rd0, .db) for a chosen language and model from a
 * web server into a local folder, and, while a device socket is connected, send one stored file to
 * the device and have it installed. setDisplay picks the mode: with no connection it shows the
 * download panel and starts a file-list fetch through ComHandler; with a connection it shows the
 * update panel and enables update buttons for stored files whose names don't match the device's
 * reported versions. An update runs as a chain: uploadFirmwareFile sends a put-file request, the
 * device's AMBA_PUT_FILE reply starts UploadFileAsync, a put_file_complete notification triggers
 * sendSocketBurninFw, and completion or disconnect ends in MSG_COM_GOTO_MAIN. The click handlers,
 * socket callbacks and tasks share mLanguage, mModel, mUpdateFile, mUpdateFileParam and
 * mFactUpdate, so these must be set before each step reads them.
 */
package net.elvotro.jinjin.xcop.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.AmbaJsonParser;
import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.common.gps.LocationTrack;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.DialogUtils;
import net.elvotro.jinjin.xcop.common.util.FileUtil;
import net.elvotro.jinjin.xcop.common.util.Md5CheckSum;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.common.widget.CustomActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingUpdateActivity extends CustomActivity implements View.OnClickListener {

	/**
	 * Message codes for ComHandler; handleMessage also records the last one received in iType.
	 */
	private static final int MSG_COM_GOTO_MAIN = 1;
	private static final int MSG_COM_GET_JSON = 2;
	private static final int MSG_DISPLAY_JSON = 3;	

	private AppConfig appConfig;	
	private Activity act;
	private ProgressDialog progdialog;
	ArrayList<HashMap<String, Object>> alSetting = new ArrayList<HashMap<String, Object>>();	
	/**
	 * Created while the activity is constructed, so it handles messages on that thread's looper;
	 * code elsewhere posts to it to reach the screen.
	 */
	Handler ComHandler = new Handler(new IncomingHandlerCallBack());
	private Util util = new Util();
	private int iType = 0;
	/**
	 * True only while a .bin update is running; a disconnect is then taken as the expected end of
	 * the update (no alert), and the success reply to the burn-in request is not handled.
	 */
	private Boolean mFactUpdate = false;
	/**
	 * Written by the fetch thread started for MSG_COM_GET_JSON, then parsed on the handler's
	 * thread when MSG_DISPLAY_JSON arrives.
	 */
	private String mJsonResult = "";
	public static final String SERVER = "192.168.42.1";
	/**
	 * Port of the separate raw TCP connection UploadFileAsync uses for the file bytes; the JSON
	 * requests go through the socket service instead.
	 */
	public static final int SOCKET_PORT = 8787;
	/**
	 * Set by the update buttons and uploadFirmwareFile before the upload chain starts;
	 * mUpdateFileParam is the device-side path sent in both the put-file and the burn-in request,
	 * so both requests name the same target.
	 */
	private long mUpdateFileSize = 0;
	private File mUpdateFile;
	private String mUpdateMd5sum = "";
	private String mUpdateFileParam ="";
	private String mUrl_RU = "http://firmware-ru.example";
	private String mUrl_LT = "http://firmware-lt.example";
	private String mLanguage = "";
	private String mModel = "";

	/**
	 * Match the extension anywhere in the name, so a name like "x.rd0.old" also matches;
	 * deleteFirmwareFile uses these filters to clear files of one type.
	 */
	private static FilenameFilter filterRD = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			return filename.contains(".rd0");
		}
	};
	
	private static FilenameFilter filterDB = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			return filename.contains(".db");
		}
	};
	
	private static FilenameFilter filterBB = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			return filename.contains(".bin");
		}
	};
	
	/**
	 * Handles broadcasts from the socket service: connect and disconnect events update AppConfig,
	 * and any other event carries a JSON reply in "RESULT" that is acted on only when
	 * "RESULT_STATE" is 0. INTENT_NAME_TYPE must be present, since equals is called on it.
	 */
	@Override
	public void receivedSocket(Intent intentReceived){
		
		String nameType = intentReceived.getStringExtra("INTENT_NAME_TYPE");
		int receivedState = 0;
		if (nameType.equals("INTENT_ACTION_SOCKET_CONNECT")) {
			DLog.v("INTENT_ACTION_SOCKET_CONNECT");
			appConfig.setIsSocketConnect(true);
		}else if (nameType.equals("INTENT_ACTION_SOCKET_DISCONNECT")) {
			DLog.v("INTENT_ACTION_SOCKET_DISCONNECT");	
			// Runs only on a real connected-to-disconnected change: it clears the cached device
			// settings and stores the last known location as strings in preferences.
			if(appConfig.getIsSocketConnect()){	
				appConfig.getHmSetting().clear();
				LocationTrack locationTrack = new LocationTrack(this);
				if(locationTrack.canGetLocation()){
					double longitude = locationTrack.getLongitude();
					double latitude = locationTrack.getLatitude();
					util.setPreferences(act, "longitude", longitude+"");
					util.setPreferences(act, "latitude", latitude+"");
				}else{
					locationTrack.showSettingsAlert();
				}
			}
			appConfig.setIsSocketConnect(false);
			
			// A drop during a .bin update is expected, so the screen closes quietly; any other
			// drop shows an alert and returns only after the user confirms.
			if (!mFactUpdate) {
				DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000), act.getString(R.string.MSG804), act.getString(R.string.MSG_BTN_CONFIRM),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
								dialog.dismiss();
							}
						}
					});
			} else {
				dialog_dismiss();
				ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
			}
		}else {
			// A missing RESULT_STATE counts as 0, so the reply is still parsed.
			receivedState = intentReceived.getIntExtra("RESULT_STATE", 0);

			switch (receivedState) {
				case 0:					
					String result = intentReceived.getStringExtra("RESULT");

					try {
						JSONObject joResult = new JSONObject(result);
						
						// A present, nonzero rval means the device rejected the command; the
						// session ends either way by disconnecting and returning after 500 ms, and
						// ERR_ALERT_DISP only decides whether the raw reply is shown first.
						if (joResult.has("rval") && joResult.getInt("rval") != 0) {
							dialog_dismiss();
							if (Constants.ERR_ALERT_DISP) {
								DialogUtils.alert(act,
										act.getString(R.string.MSG_TITLE_000)+"\nERROR TYPE : " + AmbaJsonParser.getAmbaErrorMessage(joResult.getInt("rval")),
										result, act.getString(R.string.MSG_BTN_CONFIRM),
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
							switch (joResult.getInt("msg_id")) {
								case AmbaJsonParser.AMBA_BURNIN_FW:									
									// Here rval is 0 or absent; if absent, getInt throws and the
									// reply is dropped in the catch below. For .bin updates this
									// branch does nothing and the later disconnect closes the
									// screen.
									if(joResult.getInt("rval") == 0 && !mFactUpdate ){
										dialog_dismiss();
										util.setShowToast(act, util.getString(act, R.string.MSG_FILE_UPGRADE_SUCESS), Toast.LENGTH_SHORT);
										// The progress dialog stays up after the toast until the
										// delayed return 1.5 s later.
										dialog_show();
										disconnectSocketService();
										appConfig.setIsSocket(false);
										ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 1500);		
										
									}							
									break;			
									
								case AmbaJsonParser.AMBA_NOTIFICATION:
									// put_file_complete means the device holds all bytes, so
									// burn-in is requested with the same mUpdateFileParam; vf_stop
									// is ignored, and any unlisted type counts as a failed update.
									String type = joResult.getString("type");
									if(type.equals("put_file_complete")){
										sendSocketBurninFw();
									}else if(type.equals("vf_stop")){
										
									}else if(type.equals("fw_upgrade_complete")){		
										util.setShowToast(act, util.getString(act, R.string.MSG_FILE_UPGRADE_SUCESS), Toast.LENGTH_SHORT);
										dialog_show();
										disconnectSocketService();	
										appConfig.setIsSocket(false);
										ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 1500);
									}else{
										util.setShowToast(act, util.getString(act, R.string.MSG_FILE_UPGRADE_FAIL), Toast.LENGTH_SHORT);
										dialog_dismiss();
									}						
									break;
								// The device accepted the put-file request, so the file bytes are
								// now streamed over the separate data connection.
								case AmbaJsonParser.AMBA_PUT_FILE: {
									if (joResult.getInt("rval") == 0) {										
										new UploadFileAsync().execute();
									}
									break;
								}
								
							}

							// Only replies without an error rval are logged here.
							DLog.v(result);
						}

					}catch (Exception e) {
						// Any parse error or missing key ends the handling of this reply with only
						// a stack trace; no dialog is closed.
						e.printStackTrace();
					}
					break;
			}
		}
	}

	
	/**
	 * appConfig must be set before displayView, which reads the connection state and model, and
	 * displayView must run before setDisplay, which builds paths from the mLanguage and mModel it
	 * sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  act = this;
		  appConfig = (AppConfig) act.getApplicationContext();
		  
		  this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);// 화면 자동 꺼짐 방지.
		  this.setContentView(R.layout.activity_setting_update);
		  displayView();
		  setDisplay();
	}
	
	 /**
	  * Wires the buttons and sets the initial model and language. All download and update buttons
	  * start disabled; only setDisplay or the file-list handler enables them.
	  */
	 private void displayView() {
		 
		  util.getView(act, R.id.btnBack).setOnClickListener(this);
		  util.getView(act, R.id.btnDownloadBB).setEnabled(false);
		  util.getView(act, R.id.btnDownloadRD).setEnabled(false);
		  util.getView(act, R.id.btnDownloadDB).setEnabled(false);
		  util.getView(act, R.id.btnUpdateBB).setEnabled(false);
		  util.getView(act, R.id.btnUpdateRD).setEnabled(false);
		  util.getView(act, R.id.btnUpdateDB).setEnabled(false);
		  
		  util.getView(act, R.id.btnDownloadBB).setOnClickListener(this);
		  util.getView(act, R.id.btnDownloadRD).setOnClickListener(this);
		  util.getView(act, R.id.btnDownloadDB).setOnClickListener(this);
		  util.getView(act, R.id.btnUpdateBB).setOnClickListener(this);
		  util.getView(act, R.id.btnUpdateRD).setOnClickListener(this);
		  util.getView(act, R.id.btnUpdateDB).setOnClickListener(this);		  
		  		  
		  int iPositionModel = 0;
		  // With a connection, a recognised device model name fixes the model and locks the
		  // selector; an unknown name or no connection falls back to R750 and leaves the selector
		  // usable.
		  if (appConfig.getIsSocketConnect()){ 
			  if(appConfig.getRdModel().equals("X-COP R750")){
				  mModel = "R750";
				  iPositionModel = 0;
				  util.getView(act, R.id.btnModelSelect).setEnabled(false);
			  }else if(appConfig.getRdModel().equals("X-COP R700")){
				  mModel = "R700";
				  iPositionModel = 1;
				  util.getView(act, R.id.btnModelSelect).setEnabled(false);
			  }else{
				  mModel = "R750";
				  iPositionModel = 0;
				  util.getView(act, R.id.btnModelSelect).setEnabled(true);
			  }
		  } else{
			  mModel = "R750"; 
			  iPositionModel = 0;
			  util.getView(act, R.id.btnModelSelect).setEnabled(true);
		  }
		  
		  util.getView(act, R.id.btnModelSelect).setOnClickListener(this);
		  // Parallel arrays: index i of the values matches index i of the labels, so
		  // iPositionModel picks both; R700 gives index 1 and the second label.
		  final String strValueModel = "R750" + "|" + "R700";
		  final String[] arrValueModel = strValueModel.split("\\|", -1);
		  final String strSelectModel = "X-COP R750" + "|" + "X-COP R700";
		  final String[] arrSelectModel = strSelectModel.split("\\|", -1);
		  // 리스트에서 선택하고 있는 아이템 확인
		  Button button = util.getButton(act, R.id.btnModelSelect);
		  button.setText(arrSelectModel[iPositionModel]);
		  util.getButton(act, R.id.btnModelSelect).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// mModel only ever holds an entry of arrValueModel, so indexOf finds it and
					// the dialog opens on the current choice.
					int iPosition = Arrays.asList(arrValueModel).indexOf(mModel);
					DialogUtils.showSingleSelectDialog(act, arrSelectModel, iPosition,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DLog.d("Select Idx : " + which);
									((Button) view).setText(arrSelectModel[which]);
									mModel = arrValueModel[which];
									// A new model changes the folder path, so the folders are
									// created and setDisplay refreshes the buttons (in download
									// mode by fetching the list again).
									FileUtil.makeDirectory(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage);
									FileUtil.makeDirectory(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage + "/" + mModel);
									setDisplay();
									dialog.dismiss();								
								}
							});
				}
		  });
		  
		  util.getView(act, R.id.btnVesionSelect).setOnClickListener(this);
		  final String strValueLang = "RU" + "|" + "LT";
		  String selectListLang = getString(R.string.layout_russaian) + "|" + getString(R.string.layout_lithuania);
		  final String[] arrValueLang = strValueLang.split("\\|", -1);
		  final String[] arrSelectLang = selectListLang.split("\\|", -1);
		  // The language always starts at the first entry, RU, when the screen is created.
		  int iPosition = 0;
		  mLanguage = arrValueLang[iPosition];		  
		  Button button2 = util.getButton(act, R.id.btnVesionSelect);
		  button2.setText(arrSelectLang[iPosition]);
		  util.getButton(act, R.id.btnVesionSelect).setOnClickListener(new View.OnClickListener() {
						  @Override
						  public void onClick(final View view) {
							  int iPosition = Arrays.asList(arrValueLang).indexOf(mLanguage);
							  DialogUtils.showSingleSelectDialog(act, arrSelectLang, iPosition,
									  new DialogInterface.OnClickListener() {
										  @Override
										  public void onClick(DialogInterface dialog, int which) {
											  DLog.d("Select Idx : " + which);
											  ((Button) view).setText(arrSelectLang[which]);
											  mLanguage = arrValueLang[which];
											  FileUtil.makeDirectory(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage);
											  FileUtil.makeDirectory(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage + "/" + mModel);												  
											  setDisplay();												  
											  dialog.dismiss();								
										  }
									  });
						  }
					  }
			  );	  
	 } 
	 
	 /**
	  * Chooses the panel by connection state. In update mode each stored file may change its
	  * type's button, so with several files of one type the last one listed wins.
	  */
	 private void setDisplay() {
		  
			FileUtil.makeDirectory(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage);
			FileUtil.makeDirectory(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage + "/" + mModel);
			
		  if (appConfig.getIsSocketConnect()){ 
			  util.getView(act, R.id.llDownload).setVisibility(View.GONE);
			  util.getView(act, R.id.llUpdate).setVisibility(View.VISIBLE);
			  
			  // The folders were created just above, so listing this folder is expected to
			  // succeed.
			  File firmwareFiles = new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage + "/" + mModel);
			  if(firmwareFiles != null){
				  File[] fileList = firmwareFiles.listFiles();
				  for (int i = 0; i < fileList.length; i++) {
					  String filename = util.null2string(fileList[i].getName());
					  if (filename.contains(".bin")) {
						  // A .bin is skipped when its name contains "RevM" + BB version + ")";
						  // version "12" matches a name containing "RevM12)".
						  if (filename.contains("RevM" + appConfig.getBBVer() + ")")) {
							  util.getView(act, R.id.btnUpdateBB).setEnabled(false);
						  } else {
							  util.getView(act, R.id.btnUpdateBB).setEnabled(true);
							  util.getView(act, R.id.btnUpdateBB).setTag(filename);
						  }
					  } else if (filename.contains(".rd0")) {
						  util.getView(act, R.id.btnUpdateRD).setEnabled(false);
						  // no update when the version is unknown or the file matches the device version
						  if(appConfig.getRDVer().equals("0")){
							  ;
						  }else if (filename.contains("RevM" + (((appConfig.getRDVer().length() == 1)? ("0"+appConfig.getRDVer()) : appConfig.getRDVer())) + ")")) {
							  ;
						  } else {
							  util.getView(act, R.id.btnUpdateRD).setEnabled(true);
							  util.getView(act, R.id.btnUpdateRD).setTag(filename);
						  }
					  } else if (filename.contains(".db")) {
						  // A .db file counts as current when its name contains the DB version
						  // followed by ".db"; version "7" matches a name ending in "7.db".
						  if (filename.contains(appConfig.getDBVer() + ".db")) {
							  util.getView(act, R.id.btnUpdateDB).setEnabled(false);
						  } else {
							  util.getView(act, R.id.btnUpdateDB).setEnabled(true);
							  util.getView(act, R.id.btnUpdateDB).setTag(filename);
						  }
					  }
				  }
			  }
		  } else{
			  util.getView(act, R.id.llDownload).setVisibility(View.VISIBLE);
			  util.getView(act, R.id.llUpdate).setVisibility(View.GONE);
			  // Download mode asks for the server's file list 100 ms later through the handler.
			  ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GET_JSON), 100);
		  }
		  
	 }
 
	/**
	 * Download buttons carry the JSON entry set by MSG_DISPLAY_JSON and first delete stored files
	 * of the same type, so one file per type stays in the folder. Update buttons carry the file
	 * name set by setDisplay and choose the device-side path and whether the update is a .bin one.
	 */
	@Override	
	public void onClick(View v) {
		switch (v.getId()) {
		/** top **/
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnDownloadBB:
			deleteFirmwareFile(".bin");	
			String jsonData = (String) v.getTag();
			new DownloadFileAsync().execute(jsonData);
			break;
		case R.id.btnDownloadRD:
			deleteFirmwareFile(".rd0");	
			String fileJson = (String) v.getTag();
			new DownloadFileAsync().execute(fileJson);
			break;
		case R.id.btnDownloadDB:
			deleteFirmwareFile(".db");	
			fileJson = (String) v.getTag();
			new DownloadFileAsync().execute(fileJson);
			break;
		case R.id.btnUpdateBB:
			String fileName = (String) v.getTag(); 
			mUpdateFile = new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage + "/" + mModel, fileName );
			mUpdateFileParam = "/tmp/fuse_d/r_firmware.bin";
			mFactUpdate = true;
			uploadFirmwareFile();
			break;
		case R.id.btnUpdateRD:
			fileName = (String) v.getTag(); 
			mUpdateFile = new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage + "/" + mModel, fileName );
			mUpdateFileParam = "/tmp/fuse_d/r_rd.bin";	
			mFactUpdate = false;
			uploadFirmwareFile();
			break;
		case R.id.btnUpdateDB:
			fileName = (String) v.getTag(); 
			mUpdateFile = new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage + "/" + mModel, fileName );
			mUpdateFileParam = "/tmp/fuse_d/r_db.bin";	
			mFactUpdate = false;
			uploadFirmwareFile();
			break;
			
		default:
			break;
	}
	}	
	
	/**
	 * Canonical paths resolve ".." and links, so a name such as "../x.bin" ends up outside and
	 * fails; adding the separator stops "/a/bc" from counting as inside "/a/b", and the folder
	 * itself is not counted.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
	
	/**
	 * Returns RESULT_CANCELED with END_FLAG set to true, then closes the screen.
	 */
	private void onBackPressedEnd() {
        Intent mIntent = new Intent();
        mIntent.putExtra("END_FLAG", true);
        act.setResult(RESULT_CANCELED, mIntent);
        finish();
    }
 
	/**
	 * Builds the whole response as text, with a newline added after each line, and passes every
	 * IOException to the caller; 5 s timeouts are set on the first connection.
	 */
	public String getURLData(String urlString)throws IOException 
	{
		URL url = new URL(urlString);
		DLog.v("urlString = " + urlString);
		HttpURLConnection urlConnection=(HttpURLConnection)url.openConnection();
		urlConnection.setRequestMethod("GET");
		urlConnection.setReadTimeout(5000);
		urlConnection.setConnectTimeout(5000);
		urlConnection.setDoOutput(true);		
		urlConnection.connect();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
		String strTemp = new String();
		StringBuilder jsonHtml = new StringBuilder();
		while((strTemp = br.readLine()) != null ){
			jsonHtml.append(strTemp + "\n");
		}
		br.close();
		String jsonString = jsonHtml.toString();
		DLog.v("JSON: "+jsonString);
		
		return jsonString;
	}
	
	/**
	 * Runs on ComHandler's looper and handles screen return, list fetch and list display.
	 */
	class IncomingHandlerCallBack implements Handler.Callback{
		
		@Override
		public boolean handleMessage(Message msg) { 

			iType = msg.what;           
			switch(msg.what){
			
			case MSG_COM_GOTO_MAIN:
				onBackPressedEnd();
				break;
				
			// The HTTP request runs on a new thread; the base URL follows the language (RU or
			// other) and the path adds the model. Success schedules MSG_DISPLAY_JSON; an
			// IOException posts the dismiss and error toast to the main looper.
			case MSG_COM_GET_JSON:
				dialog_show();
				Thread thread = new Thread(new Runnable(){
					public void run(){
						try {
							if(mLanguage.equals("RU")){
								mJsonResult = getURLData(mUrl_RU + "/" + mModel + "/json.php");
							}else{
								mJsonResult = getURLData(mUrl_LT + "/" + mModel + "/json.php");
							}
							dialog_dismiss();						

							ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_DISPLAY_JSON), 100);
						}
						catch(IOException e){
							Handler mHandler = new Handler(Looper.getMainLooper());
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() { 
									dialog_dismiss();
									util.setShowToast(act, util.getString(act, R.string.WS_ERR_100), Toast.LENGTH_SHORT);
								}
							}, 0);
							
							e.printStackTrace();
						}

					}
				});
				thread.start();
				break;
                 
			// Expects a JSON array of objects with fileName and filePath. A download button is
			// enabled only for a file not yet stored, and its tag gets the whole object for
			// DownloadFileAsync; with several entries of one type, the last one wins.
			case MSG_DISPLAY_JSON: 
				dialog_show();
    			
				util.getView(act, R.id.btnDownloadBB).setEnabled(false);
				util.getView(act, R.id.btnDownloadRD).setEnabled(false);
				util.getView(act, R.id.btnDownloadDB).setEnabled(false);	
			  	try {
			  		JSONArray jsonArray = new JSONArray(mJsonResult);
			  	    for(int i= 0;i < jsonArray.length(); i++){   
			  	    	JSONObject jsonObj = jsonArray.getJSONObject(i);
					String filename = util.null2string(jsonObj.get("fileName"));
					util.null2string(jsonObj.get("filePath"));
						File fDownFile = new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage + "/" + mModel, filename);
						DLog.v(fDownFile.toString());
						if (!fDownFile.isFile()) {
							if (filename.contains(".bin")) {
								util.getView(act, R.id.btnDownloadBB).setEnabled(true);
									util.getView(act, R.id.btnDownloadBB).setTag(jsonObj.toString());
							} else if (filename.contains(".rd0")) {
								util.getView(act, R.id.btnDownloadRD).setEnabled(true);
									util.getView(act, R.id.btnDownloadRD).setTag(jsonObj.toString());
							} else if (filename.contains(".db")) {
								util.getView(act, R.id.btnDownloadDB).setEnabled(true);
									util.getView(act, R.id.btnDownloadDB).setTag(jsonObj.toString());
							}
						} 
			  	    }
			  	}catch(JSONException e){
					e.printStackTrace();
		       }	
			  	dialog_dismiss();  
			break;    
				
			}		
	      
			
	  
			return true;		
		}
	}
	
	/**
	 * Deletes stored files of one type from the current language/model folder. A type matching
	 * none of the three extensions leaves the filter null, so every file in the folder is listed
	 * and deleted.
	 */
	void deleteFirmwareFile(String type){ 
		File firmwareFiles = new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage + "/" + mModel);
		if(firmwareFiles != null){
			FilenameFilter filter = null;
			if (type.contains(".bin")) {
				filter = filterBB;
			} else if (type.contains(".rd0")) {
				filter = filterRD;
			}else if (type.contains(".db")) {
				filter = filterDB;
			}
			
			File[] fileList = firmwareFiles.listFiles(filter);
			if(fileList != null){
				for(int i=0; i<fileList.length; i++){
					// The path is rebuilt from the same folder and name, so it points at the
					// listed file.
					File tempFile = new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage + "/" + mModel + "/" + fileList[i].getName().toString());
					if(tempFile.isFile()){
						tempFile.delete();

					}
				}
			}
        }
	}
	
	/**
	 * First step of an update: sends the put-file request with the whole file's size and MD5 from
	 * offset 0. If the file is missing, nothing is sent and the chain does not start.
	 */
	void uploadFirmwareFile(){
		int offset = 0;
		if(mUpdateFile.isFile()){
			mUpdateMd5sum = Md5CheckSum.calculateMD5(mUpdateFile);
			mUpdateFileSize = mUpdateFile.length(); 
			try {
				JSONObject jsonSend = new JSONObject();
				jsonSend.put("token", appConfig.getAuth_Token());
				jsonSend.put("msg_id", AmbaJsonParser.AMBA_PUT_FILE);
				jsonSend.put("param", mUpdateFileParam);
				jsonSend.put("offset", offset);
				jsonSend.put("size", mUpdateFileSize);
				jsonSend.put("md5sum", mUpdateMd5sum);
				
				DLog.v(jsonSend.toString());
				getSocketService().send(jsonSend.toString());				        
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sent after put_file_complete; it reuses mUpdateFileParam so the device installs the file it
	 * just received.
	 */
	private void sendSocketBurninFw() {
		DLog.v("dev AMBA_BURNIN_FW");
		JSONObject jsonSend = null;
		try {
			 jsonSend = new JSONObject();
			jsonSend.put("token", appConfig.getAuth_Token());
			jsonSend.put("msg_id", AmbaJsonParser.AMBA_BURNIN_FW);
			jsonSend.put("param", mUpdateFileParam);
			DLog.v(jsonSend.toString());
			getSocketService().send(jsonSend.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Streams mUpdateFile over a new TCP connection to the device on SOCKET_PORT. Returns null on
	 * success or the exception text on failure, which onPostExecute uses to pick the outcome.
	 */
	class UploadFileAsync extends AsyncTask<String, String, String> {	    	
      long ttl;
      int file_len;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			progdialog = new ProgressDialog(act);						
			progdialog.setMessage(getString(R.string.MSG_FILE_UPDATE));
			progdialog.setIndeterminate(false);
			progdialog.setMax(100);
			progdialog.setProgressNumberFormat("%1d /%2d kb");
			progdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progdialog.setCancelable(false);
			progdialog.show();
		}		
	
		@Override
		protected String doInBackground( String... f_url) {		
			FileInputStream fis = null;
			Socket socket = null;
			try {				
							
				long fileSize = mUpdateFile.length();
				long totalReadBytes = 0;
				// Progress is in KB: a 450000-byte file is sent in chunks of 200000, 200000 and
				// 50000 bytes, showing 195, 390 and 439 of 439.
				byte[] buffer = new byte[200000];
				int readBytes = 0;
				fis = new FileInputStream(mUpdateFile);
				socket = new Socket(appConfig.getTCPServerIP(), SOCKET_PORT);
				if(!socket.isConnected()){
					System.out.println("Socket Connect Error.") ;
					System.exit(0);
				}
				double startTime = System.currentTimeMillis();			
				OutputStream os = socket.getOutputStream();		
				while ((readBytes = fis.read(buffer)) > 0) {
					os.write(buffer, 0, readBytes);					
					totalReadBytes += readBytes;
					publishProgress("" + totalReadBytes/1024, "" + fileSize/1024);				 
				}		
				System.out.println("File transfer completed.") ; 		
				fis.close();			
				os.close();
				socket.close();
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return e.toString();
			} catch (IOException e) {
				e.printStackTrace();
				return e.toString();
			} finally {
				// After an error the file and the socket are still open; closing them twice is harmless.
				try {
					if (fis != null) fis.close();
					if (socket != null) socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		

			return null;
		}	 
		
		protected void onProgressUpdate(String... progress) {
			// The maximum is reset on each update from the file size in KB sent as a string.
			progdialog.setMax(Integer.parseInt(progress[1]));
			progdialog.setProgress(Integer.parseInt(progress[0]));
		}
	 
		
		@Override
		protected void onPostExecute(String error) {				 
			progdialog.dismiss();

			// A failed transfer is reported as a failed update; otherwise the wait for the camera's
			// answer begins.
			if (error != null) {
				util.setShowToast(act, util.getString(act, R.string.MSG_FILE_UPGRADE_FAIL), Toast.LENGTH_SHORT);
			} else {
				dialog_show();
			}
		}
 
	}
	
	/**
	 * Downloads one file described by a JSON entry into the current language/model folder. The
	 * cancel button closes the streams, which makes the background read fail and end the task.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {	    	
        long ttl;
        int file_len;
        InputStream ip;
        OutputStream op;
        File fDownFile;
        Boolean bCancel = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			progdialog = new ProgressDialog(act);					
			progdialog.setMessage(getString(R.string.MSG_FILE_DOWNLOAD));
			progdialog.setIndeterminate(false);
			progdialog.setMax(100);
			progdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progdialog.setCancelable(false);
			progdialog.setProgressNumberFormat("%1d /%2d kb");
			progdialog.setButton(DialogInterface.BUTTON_NEGATIVE, util.getString(act, R.string.layout_cancel), new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {

	            	  // bCancel makes onPostExecute skip both the error toast and the list refresh
	            	  // after a user cancel.
	            	  bCancel = true;
	                  try
	                  {
	                      op.close();
	                      ip.close();
	                  }
	                  catch(Exception e)
	                  {
	                      e.printStackTrace();
	                  } 
	                  
	                  if(fDownFile != null && fDownFile.isFile()){
		                  fDownFile.delete();
	                  }
	                  
	                  dialog.cancel();
	              }
	          });
			progdialog.show();
		}		
	
		@Override
		protected String doInBackground( String... fileJson) {	 		
			try {
			
				JSONObject jsonObj = new JSONObject(fileJson[0]);
				String filename = util.null2string(jsonObj.get("fileName"));
				String filepath = util.null2string(jsonObj.get("filePath"));
				
				File downFolder = new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/" + mLanguage + "/" + mModel);
				File targetFile = new File(downFolder, filename);
				// Names that would land outside the download folder are rejected before any file
				// is created.
				if (!isInsideFolder(downFolder, targetFile)) {
					throw new IOException("Invalid file name: " + filename);
				}
				fDownFile = targetFile;

		                URL url = new URL(filepath);
		                URLConnection con = url.openConnection();
		                con.connect();
		                // When the server gives no length this is -1, and -1 / 1024 is 0 in
		                // integer division, so the shown maximum is 0.
		                file_len = con.getContentLength();
		 
		                // The 8192 passed here is only the stream's buffer size; reads still ask
		                // for up to 200000 bytes at a time.
		                ip = new BufferedInputStream(url.openStream(), 8192);
		                op = new FileOutputStream(fDownFile);
		                byte data[] = new byte[200000];
		                int count;
		                ttl = 0;
		 
		                while ((count = ip.read(data)) != -1) {
		                	
		                    ttl += count;
							publishProgress("" + ttl / 1024, "" + file_len / 1024);

		 
		                    op.write(data, 0, count);
		                }
		 
		                op.flush();
		                op.close();
		                ip.close();

				} catch (Exception e) {
					e.printStackTrace();
					// A broken download leaves no partial file behind and is reported.
					try {
						ip.close();
						op.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (fDownFile != null) {
						fDownFile.delete();
					}
					return e.toString();
				}

			return null;
		}	 
		
		protected void onProgressUpdate(String... progress) {
			progdialog.setMax(Integer.parseInt(progress[1]));
			progdialog.setProgress(Integer.parseInt(progress[0]));
		}
	 
		
		@Override
		protected void onPostExecute(String error) {				 
			progdialog.dismiss();

			// Unless cancelled, the list is fetched again, so a finished download disables its
			// button because the file now exists.
			if(!bCancel){
				if (error != null) {
					util.setShowToast(act, util.getString(act, R.string.MSG_FILE_DOWNLOAD_FAIL), Toast.LENGTH_SHORT);
				}
				ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GET_JSON), 10);
			}
		}
 
	}
}
