/*
 * Lists the files of one downloaded folder and acts on them: open, lock, delete and share.
 * onCreate reads CALL_TYPE and FOLDER_NAME from the intent. displayListView then builds the
 * RecyclerView around DownloadVideoFileAdapter and posts a message to ComHandler, whose callback
 * maps the type to a base path and fills mFileList from that folder. The adapter holds the same
 * mFileList object, so each refill only needs notifyDataSetChanged. Row buttons call back into
 * onCallAction with an action code and a file index, and the file is found under the same
 * type-derived path.
 */
package net.elvotro.jinjin.xcop.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.common.c_interface.List_Interface;
import net.elvotro.jinjin.xcop.common.recyclerview.DividerItemDecoration;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.DialogUtils;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.common.widget.CustomActivity;

/**
 * Serves as the adapter's List_Interface callback and as the click listener for the back button.
 */
public class DownloadVideoFileActivity extends CustomActivity implements View.OnClickListener, List_Interface{

	/**
	 * Built in a field initializer, so the Handler binds to the looper of the thread that
	 * constructs the activity, normally the main thread; its callback can then touch views and the
	 * adapter directly.
	 */
	Handler ComHandler = new Handler(new IncomingHandlerCallBack());
	private static final int MSG_COM_SOCKET_GETDATA_CD = 1;

	public static final String SERVER = "192.168.42.1";
	public static final int SOCKET_PORT = 8787;

	private  Activity act;
	private  AppConfig appConfig;

	private DownloadVideoFileAdapter mDataAdapter;
	private GridLayoutManager mGlmList;
	private LinearLayoutManager mLlmList;

	/**
	 * Shared by reference with the adapter: sendFileList clears and refills this exact list, and
	 * the indexes passed to onCallAction point into it.
	 */
	ArrayList<File> mFileList = new ArrayList<File>();
	ArrayList<HashMap<String, Object>> mTotalList = new ArrayList<HashMap<String, Object>>();

	String 	Filename3 = "";

	private ProgressDialog progdialog;

	private Util util = new Util();

	/**
	 * Holds the what value of the last handled message; the iType parameter of onCallAction
	 * shadows it there.
	 */
	private int iType = 0;
	private boolean mIsListHeader = false;

	private int mListColumnsCnt = 1;
	private String mType = "";
	private String mFolderName ="";
	private String mTempResult = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		act			    = this;
		appConfig 		= (AppConfig)act.getApplicationContext();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_download_video_file);


		Intent intent = getIntent();
		DLog.v("getIntent() = "+getIntent());
		// Both extras must be present, because mType is compared with equals and mFolderName is
		// cut with substring, so a missing extra throws NullPointerException.
		mType = intent.getStringExtra("CALL_TYPE");
		mFolderName = intent.getStringExtra("FOLDER_NAME");

		displayListView();
	}

	
	/**
	 * Builds the list screen and queues the folder load. It also runs again after each delete, so
	 * each time it makes a new adapter over the same mFileList and posts a fresh load message.
	 */
	private void displayListView() {

		/*******************************************************************************************
		 * Control binding
		 *******************************************************************************************/
		util.getView(act, R.id.btnBack).setOnClickListener(this);
		if (mType.equals("EVENT")) {
			util.getTextView(act, R.id.tvType).setText(getString(R.string.layout_blackboxvideo_02));
		}else if (mType.equals("DRIVING")) {
			util.getTextView(act, R.id.tvType).setText(getString(R.string.layout_blackboxvideo_03));
		}else if (mType.equals("PARKING")) {
			util.getTextView(act, R.id.tvType).setText(getString(R.string.layout_blackboxvideo_04));
		}

		// Shows only the first ten characters of the folder name; a name shorter than ten
		// characters makes substring throw StringIndexOutOfBoundsException.
		util.getTextView(act, R.id.tvFolder).setText(mFolderName.substring(0,10));

		// The header layout id is 0, and the header and footer are switched off just below, so
		// every row is a file row.
		mDataAdapter = new DownloadVideoFileAdapter(act, 0, R.layout.row_file_list,R.layout.row_file_list, mFileList, this);
		mDataAdapter.setListCheck(false);
		mDataAdapter.setHeaderCheck(false);
		mDataAdapter.setFooterCheck(false);
		RecyclerView rcvList = (RecyclerView) act.findViewById(R.id.rcvList);
		rcvList.setHasFixedSize(true);

		// With one column the LinearLayoutManager branch runs and the grid span lookup is not
		// installed.
		mListColumnsCnt = 1;

		if (mListColumnsCnt == 1) {
			mLlmList = new LinearLayoutManager(act);
			rcvList.setLayoutManager(mLlmList);
		} else {
			mGlmList = new GridLayoutManager(act, mListColumnsCnt, GridLayoutManager.VERTICAL, false);
			mGlmList.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					int result = 1;
					int iViewType = mDataAdapter.getItemViewType(position);
					int iListItemCnt = mDataAdapter.getItemCount();
					int iListEnableItemCnt = mDataAdapter.getItemCount();
					if (mIsListHeader) {
						iListEnableItemCnt = iListItemCnt - 1;
					}

					if (iViewType == DownloadVideoFileAdapter.TYPE_HEADER) {
						result = mGlmList.getSpanCount();
					} else if (mDataAdapter.getItemViewType(position) == DownloadVideoFileAdapter.TYPE_ITEM) {
						result = 1;
					} else if (iListEnableItemCnt % mListColumnsCnt == 1) {
						result = mGlmList.getSpanCount();
					} else {
						result = 1;
					}
					return result;
				}
			});
			rcvList.setLayoutManager(mGlmList);
		}

		// Stops a second divider from being added when displayListView runs again on the same
		// RecyclerView after a delete.
		if (rcvList.getItemDecorationCount() == 0) {
			rcvList.addItemDecoration(new DividerItemDecoration(act, R.drawable.color_line_01, true, false));
		}

		// Flag for Animation
		AlphaInAnimationAdapter mAnimAlphaAdapter = new AlphaInAnimationAdapter(mDataAdapter);
		// The adapter is wrapped twice so that new rows both fade in and scale in, each over 150
		// ms.
		mAnimAlphaAdapter.setDuration(150);
		ScaleInAnimationAdapter mAnimAdapter = new ScaleInAnimationAdapter(mAnimAlphaAdapter);
		mAnimAdapter.setDuration(150);
		rcvList.setAdapter(mAnimAdapter);

		// The load runs from ComHandler about 10 ms later, after this method has returned, rather
		// than inline.
		ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_SOCKET_GETDATA_CD), 10);
		
		// The hint dialog shows unless the stored value is exactly Y, so it appears on first use
		// and again whenever the user last chose OK.
		if(!util.getPreferences(act, "blackboxlist_longclick_desc").equals("Y")){
			DialogUtils.confirm(act, 	
					getString(R.string.MSG_TITLE_000),
					getString(R.string.MSG812), 
					getString(R.string.MSG_BTN_CONFIRM), 
					getString(R.string.layout_noshow),	
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The positive button stores N, which keeps the hint coming; the
							// negative button, labelled with the no-show text, stores Y to
							// suppress it.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// OK 클릭 시
								util.setPreferences(act, "blackboxlist_longclick_desc", "N");
							} 			
							else if (which == DialogInterface.BUTTON_NEGATIVE) {
								// No 클릭 시
								util.setPreferences(act, "blackboxlist_longclick_desc", "Y");
							}
						}
					});	
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack: { // Back
				onBackPressed();
			}
			break;
		}
	}

	@Override
	public void onListReload() {

	}

	@Override
	public void onLogout() {

	}

	@Override
	public void onCallAction(int iType, int iPos) {

		// Builds the folder path with a trailing slash from mType. An unmatched type leaves it
		// empty, so the file actions then use the bare file name as a relative path.
		String sPath = "";
		if(mType.equals("EVENT")) {
			sPath = Constants.PATH_DOWNLOAD_EVENT + "/" + mFolderName + "/";
		}else if(mType.equals("DRIVING")) {
			sPath = Constants.PATH_DOWNLOAD_DRIVING + "/" + mFolderName + "/";
		}else if(mType.equals("PARKING")) {
			sPath = Constants.PATH_DOWNLOAD_PARKING + "/" + mFolderName + "/";
		}else if(mType.equals("IMAGE")) {
			sPath = Constants.PATH_DOWNLOAD_IMAGE + "/" + mFolderName + "/";
		}

		if (iType == 0) { // 뒤로가기 눌렀을 때,
			onBackPressed();
		}else if(iType == 1) { // 파일 잠금 / 잠금해제
			// The lock state is a preference keyed by the bare file name, with the value true or
			// false. Any other stored value counts as unlocked, so the first toggle locks. The
			// adapter reads the same key to hide the delete button.
			final String Filename = util.null2string(mFileList.get(iPos).getName());
			if(util.getPreferences(act, Filename).equals("true")){
				util.setPreferences(act, Filename, "false");
			}else{
				util.setPreferences(act, Filename, "true");
			}

			// Rebinds all rows so that the lock icon and the delete button follow the new state.
			mDataAdapter.notifyDataSetChanged();
		}else if(iType == 2) { // 파일 삭제
			final String Filename = util.null2string(mFileList.get(iPos).getName().toString());
			final File file = new File(sPath + Filename);
			// Only an existing regular file gets the confirm dialog; for anything else the tap
			// does nothing.
			if (file.isFile()){
				DialogUtils.confirm(act, 	
									act.getString(R.string.MSG_TITLE_000),
									act.getString(R.string.MSG805), 
									act.getString(R.string.MSG_BTN_CONFIRM), 
									act.getString(R.string.MSG_BTN_CANCEL),	
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (which == DialogInterface.BUTTON_POSITIVE) {
												// OK 클릭 시
												file.delete();
												// Rebuilding the screen re-reads the folder, so the
												// deleted file drops out of mFileList.
												displayListView();
												dialog.dismiss();
											} 			
											else if (which == DialogInterface.BUTTON_NEGATIVE) {
												// Cancel 클릭 시
												dialog.dismiss();

											}
										}
									},new DialogInterface.OnCancelListener(){
										@Override
										public void onCancel(DialogInterface dialog) {
											dialog.dismiss();
										}
									});	
			}
		}else if(iType == 3) { // 파일 선택
			final String Filename = util.null2string(mFileList.get(iPos).getName().toString());

			Intent i;
			// Any name ending in jpg opens the image screen and everything else goes to the
			// player; both get the full path in FILE_NAME.
			if (Filename.endsWith("jpg")) {

				i = new Intent(act, Image_Select.class);

			} else {
				i = new Intent(act, FilePlayerActivity.class);

			}

			i.putExtra("FILE_NAME", sPath + Filename);
			// If the target activity is already in the task, the activities above it are cleared
			// and it receives this intent instead of a new instance being stacked.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			util.callActivityNoAnim(act, i);
		}else if(iType == 4) { // 메일로 전송하기
			final String Filename = util.null2string(mFileList.get(iPos).getName().toString());

			// Shares the file through ACTION_SEND with empty recipients, subject and text, and
			// attaches it as a file URI in EXTRA_STREAM; the chooser lets the user pick the
			// receiving app.
			final Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("*/mp4");
			email.putExtra(Intent.EXTRA_EMAIL, new String[]{});
			email.putExtra(Intent.EXTRA_SUBJECT, "");
			email.putExtra(Intent.EXTRA_TEXT, "");

			final File file = new File(sPath + Filename);
			Uri selectedUri = Uri.fromFile(file);

			DLog.v(Filename);
			DLog.v(selectedUri);

			email.putExtra(Intent.EXTRA_STREAM, selectedUri);

			// 선택 창으로 표시한다.
			startActivity(Intent.createChooser(email, "Select Email Client"));
		}
	}

	//파일 목록 가져오기
	private void sendFileList(String sPath){

		File fList = new File(sPath);
		// listFiles returns only the direct entries of the folder, and the isFile check below
		// skips subfolders, so the list stays flat.
		File[] file = fList.listFiles();

		// Clearing first means a missing folder leaves an empty list rather than stale rows.
		mFileList.clear();

		// listFiles() returns null when the folder is missing or unreadable
		if (file != null) {
			for(int i = 0; i < file.length; i++)
			{
				if(file[i].isFile()){
					mFileList.add(file[i]);
				}
			}
		}

		// 화면에 표시
		mDataAdapter.notifyDataSetChanged();
		dialog_dismiss();
	}

	/**
	 * Runs on ComHandler's looper. The one handled code loads the folder chosen by mType; an
	 * unmatched type skips sendFileList and leaves mFileList as it was.
	 */
	class IncomingHandlerCallBack implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			iType = msg.what;

			switch (msg.what) {
				case MSG_COM_SOCKET_GETDATA_CD: { // Load the local file list of the folder
					if(mType.equals("EVENT")) {
						sendFileList(Constants.PATH_DOWNLOAD_EVENT + "/" + mFolderName);
					}else if(mType.equals("DRIVING")) {
						sendFileList(Constants.PATH_DOWNLOAD_DRIVING + "/" + mFolderName);
					}else if(mType.equals("PARKING")) {
						sendFileList(Constants.PATH_DOWNLOAD_PARKING + "/" + mFolderName);
					}else if(mType.equals("IMAGE")) {
						sendFileList(Constants.PATH_DOWNLOAD_IMAGE + "/" + mFolderName);
					}
				}
				break;
			}

			// Returning true tells the Handler that the message was consumed, so its own
			// handleMessage is not called.
			return true;
		}
	}
}
