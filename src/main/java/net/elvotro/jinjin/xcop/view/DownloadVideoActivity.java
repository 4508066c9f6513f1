/*
 * Lists the subfolders of one of four download directories and lets the user open or delete them.
 * A tab click marks its button selected, calls dialog_show and posts a message to ComHandler 10 ms
 * later. The handler stores the message code in iType and the category in mType, then sendFileList
 * rescans the matching directory into mFolderList, redraws the adapter and calls dialog_dismiss.
 * Row taps come back through onCallAction: type 1 opens the folder's file screen, and type 2 asks
 * for confirmation, runs DeleteDir and clicks the current tab again. When the file screen returns,
 * iType is posted again, so the same directory is rescanned.
 */
package net.elvotro.jinjin.xcop.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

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
 * 영상 다운로드 액티비티
 *</br><b>DownloadVideoActivity.java</b>:
 */
public class DownloadVideoActivity extends CustomActivity implements
		View.OnClickListener, List_Interface {

	private Activity act;
	private Util util = new Util();
	
	/**
	 * Message codes for ComHandler. Each one selects a download directory and is also kept in
	 * iType, so onActivityResult can post it again.
	 */
	private static final int MSG_COM_SOCKET_GETDATA_EVENT = 1;  //이벤트 동작
	private static final int MSG_COM_SOCKET_GETDATA_DRIVING = 2;//주행 동작
	private static final int MSG_COM_SOCKET_GETDATA_PARKING = 3;//주차 동작
	private static final int MSG_COM_SOCKET_GETDATA_IMAGE = 4;//이미지 동작
	/**
	 * Holds the last handled message code. It is 0 until the first tab loads.
	 */
	private int iType = 0;
	
	private AppConfig appConfig;
	
	/* video view layout */
	private TextureView mPreview;
	private MediaPlayer mMediaPlayer;
	private Surface surface;
	
	/* adapter 리스트에 항목 */
	private DownloadVideoAdapter mDataAdapter;
	
	private LinearLayoutManager mLlmList;
	private GridLayoutManager mGlmList;
	
	/**
	 * The adapter holds this same list object, so sendFileList clears and refills it in place.
	 * Assigning a new list here would leave the adapter showing the old one.
	 */
	ArrayList<File> mFolderList = new ArrayList<File>();
	
	private boolean mIsListHeader = false; // 리스트 헤더 사용여부
	private int mListColumnsCnt = 1; // 리스트 칼럼 개수
	
	/**
	 * Category of the last handled message. DeleteDir picks its base directory from it, the delete
	 * confirmation picks the tab to click again from it, and it is passed to the file screen as
	 * CALL_TYPE.
	 */
	private String mType = "";

	/**
	 * 폴더 목록 핸들러
	 */
	Handler ComHandler = new Handler(new IncomingHandlerCallBack());

	class IncomingHandlerCallBack implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// This is stored before the switch, so a code with no matching case is still kept and
			// posted again later.
			iType = msg.what;
			switch (msg.what) {
			case MSG_COM_SOCKET_GETDATA_EVENT: // 이벤트 다운로드 폴더 호출
				mType = "EVENT";
				sendFileList(Constants.PATH_DOWNLOAD_EVENT);
				break;
			case MSG_COM_SOCKET_GETDATA_DRIVING: //주행
				mType = "DRIVING";
				sendFileList(Constants.PATH_DOWNLOAD_DRIVING);
				break;
			case MSG_COM_SOCKET_GETDATA_PARKING: // 주차
				mType = "PARKING";
				sendFileList(Constants.PATH_DOWNLOAD_PARKING);
				break;
			case MSG_COM_SOCKET_GETDATA_IMAGE: // 이미지
				mType = "IMAGE";
				sendFileList(Constants.PATH_DOWNLOAD_IMAGE);
				break;
			default:
				break;
			}
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		appConfig = (AppConfig) act.getApplicationContext();
		act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_download_video);
		
		// 버튼 등록
		util.getView(act, R.id.btnBack).setOnClickListener((View.OnClickListener) act);
		util.getView(act, R.id.btnTabEvent).setOnClickListener((View.OnClickListener) act);
		util.getView(act, R.id.btnTabDriving).setOnClickListener((View.OnClickListener) act);
		util.getView(act, R.id.btnTabParking).setOnClickListener((View.OnClickListener) act);
		
		// The image tab is hidden and gets no click listener here, so only the event, driving and
		// parking tabs can start a load.
		util.getView(act, R.id.btnTabImage).setVisibility(View.GONE);
		
		// The adapter is built before the first tab click, because each load ends in
		// mDataAdapter.notifyDataSetChanged().
		displayListView();
		
		// Loads the event folders on start through the same path as a user tap.
		util.getView(act, R.id.btnTabEvent).performClick();
	}

	/**
	 * 리스트 목록 표시
	 */
	private void displayListView() {
		mDataAdapter = new DownloadVideoAdapter(act, 0,
				R.layout.row_folder_list, R.layout.row_folder_list, mFolderList,
				(List_Interface) act);
		mDataAdapter.setListCheck(false);
		mDataAdapter.setHeaderCheck(mIsListHeader);
		mDataAdapter.setFooterCheck(false);
		RecyclerView rcvList = (RecyclerView) act.findViewById(R.id.rcvList);
		rcvList.setHasFixedSize(true);
		// Set to 1, so only the linear branch runs unless this value changes.
		mListColumnsCnt = 1;
		if (mListColumnsCnt == 1) {
			mLlmList = new LinearLayoutManager(act);
			rcvList.setLayoutManager(mLlmList);
		} else {
			mGlmList = new GridLayoutManager(act, mListColumnsCnt, GridLayoutManager.VERTICAL, false);
			mGlmList.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Only the header is subtracted, so valueCount still counts the footer row.
					// Example with 3 columns, a header, a footer and 6 folders: totalCount is 8
					// and valueCount is 7. Since 7 % 3 is 1, the footer spans all 3 columns.
					int spansize = 1;
					int positionType = mDataAdapter.getItemViewType(position);
					int totalCount = mDataAdapter.getItemCount();
					int valueCount = mDataAdapter.getItemCount();
					if (mIsListHeader) {
						valueCount = totalCount - 1;
					}
					if (positionType == DownloadVideoAdapter.TYPE_HEADER) {
						spansize = mGlmList.getSpanCount();
					} else if (mDataAdapter.getItemViewType(position) == DownloadVideoAdapter.TYPE_FOOTER) {
						if (valueCount % mListColumnsCnt == 1) {
							spansize = mGlmList.getSpanCount();
						}
					}
					return spansize;
				}
			});
			rcvList.setLayoutManager(mGlmList);
		}
		
		// displayListView runs again after each delete, and this check stops a second divider from
		// being added to the same RecyclerView.
		if (rcvList.getItemDecorationCount() == 0) {
			rcvList.addItemDecoration(new DividerItemDecoration(act, R.drawable.color_line_01, true, false));
		}
		
		// The adapter is wrapped twice, so new rows fade and scale in over 150 ms.
		AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mDataAdapter);
		animationAdapter.setDuration(150);
		ScaleInAnimationAdapter scaleadapter = new ScaleInAnimationAdapter(animationAdapter);
		scaleadapter.setDuration(150);
		rcvList.setAdapter(scaleadapter);
	}

	/**
	 * 리스너 이벤트
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		// Each tab case marks its own button selected and the other three unselected, then posts
		// the load 10 ms later.
		case R.id.btnTabEvent: // 이벤트 동작 다운로드
			dialog_show();
			util.getView(act, R.id.btnTabEvent).setSelected(true);;
			util.getView(act, R.id.btnTabDriving).setSelected(false);;
			util.getView(act, R.id.btnTabParking).setSelected(false);;
			util.getView(act, R.id.btnTabImage).setSelected(false);;
			ComHandler.sendMessageDelayed(
					ComHandler.obtainMessage(MSG_COM_SOCKET_GETDATA_EVENT),	10);
			break;
		case R.id.btnTabDriving: // 주행 동작 다운로드
			dialog_show();
			util.getView(act, R.id.btnTabEvent).setSelected(false);;
			util.getView(act, R.id.btnTabDriving).setSelected(true);;
			util.getView(act, R.id.btnTabParking).setSelected(false);;
			util.getView(act, R.id.btnTabImage).setSelected(false);;
			ComHandler.sendMessageDelayed(
					ComHandler.obtainMessage(MSG_COM_SOCKET_GETDATA_DRIVING), 10);
			break;
		case R.id.btnTabParking: // 주차 다운로드
			dialog_show();
			util.getView(act, R.id.btnTabEvent).setSelected(false);;
			util.getView(act, R.id.btnTabDriving).setSelected(false);;
			util.getView(act, R.id.btnTabParking).setSelected(true);;
			util.getView(act, R.id.btnTabImage).setSelected(false);;
			ComHandler.sendMessageDelayed(
					ComHandler.obtainMessage(MSG_COM_SOCKET_GETDATA_PARKING), 10);
			break;
		case R.id.btnTabImage: // 이미지 다운로드
			dialog_show();
			util.getView(act, R.id.btnTabEvent).setSelected(false);;
			util.getView(act, R.id.btnTabDriving).setSelected(false);;
			util.getView(act, R.id.btnTabParking).setSelected(false);;
			util.getView(act, R.id.btnTabImage).setSelected(true);;
			ComHandler.sendMessageDelayed(
					ComHandler.obtainMessage(MSG_COM_SOCKET_GETDATA_IMAGE),	10);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 폴더 목록 표시
	 * @param aPath
	 */
	private void sendFileList(String aPath) {
		int i;
		File fList = new File(aPath);
		File[] files = fList.listFiles();
		
		mFolderList.clear();
		
		// 폴더가 아직 없으면 listFiles() 는 null
		if (files != null) {
			// Plain files are skipped, so only subfolders are listed.
			for(i=0; i<files.length; i++) {
				if (files[i].isDirectory() == true) {
					DLog.v(files[i]);
					mFolderList.add(files[i]);
				}
			}
		}
		// The order is the reverse of File.compareTo, which compares path strings. Folder "b" is
		// listed before folder "a".
		Collections.sort(mFolderList, new Comparator<File>() {
			@Override
			public int compare(File obj1, File obj2) {
				return obj2.compareTo(obj1);
			}
		});
		
		// The adapter reads mFolderList directly, so this call is enough to show the new contents.
		mDataAdapter.notifyDataSetChanged();
		dialog_dismiss();
	}

	@Override
	public void onListReload() {
	}

	@Override
	public void onLogout() {
	}

	/**
	 * callType comes from the adapter: 1 for a row tap and 2 for the icon tap, with position as
	 * the folder's index in mFolderList. A value of 0 goes back.
	 */
	@Override
	public void onCallAction(int callType, final int position) {
		if (callType == 0) {
			onBackPressed();
		} else if (callType == 1) {
			Intent i = new Intent(act, DownloadVideoFileActivity.class);
			// Request code ACT_DOWNLOADVIDEO_FILE is matched in onActivityResult to rescan on return.
			i.putExtra("CALL_TYPE", mType);
			// Only the folder's name is passed here; the category travels separately as CALL_TYPE.
			i.putExtra("FOLDER_NAME", util.null2string(mFolderList.get(position).getName().toString()));					
			util.callActivityForResultNoAnim(act, i, Constants.ACT_DOWNLOADVIDEO_FILE);
			
		} else if (callType == 2) {
			
			DialogUtils.confirm(act,
					act.getString(R.string.MSG_TITLE_000),
					act.getString(R.string.MSG805),
					act.getString(R.string.MSG_BTN_CONFIRM),
					act.getString(R.string.MSG_BTN_CANCEL),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// BUTTON1 and BUTTON2 have the same values as the positive and
							// negative dialog buttons.
							if (which == DialogInterface.BUTTON1) { // 확인
								
								DeleteDir(util.null2string(mFolderList.get(position).getName().toString()));
								
								// Rebuilds the adapter and layout manager on the same mFolderList.
								// The divider check keeps decorations from doubling.
								displayListView();
								
								// 새로고침
								if (mType.equals("EVENT") == true) {
									// Clicking the current tab posts its message again, which
									// rescans the directory so the deleted folder drops out of the
									// list.
									util.getView(act, R.id.btnTabEvent).performClick();
								} else if (mType.equals("DRIVING") == true) {
									util.getView(act, R.id.btnTabDriving).performClick();
								} else if (mType.equals("PARKING") == true) {
									util.getView(act, R.id.btnTabParking).performClick();
								} else if (mType.equals("IMAGE") == true) {
									util.getView(act, R.id.btnTabImage).performClick();
								}
								
								dialog.dismiss();
							} else if (which == DialogInterface.BUTTON2) { // 취소
								dialog.dismiss();
							}
						}
					}, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
		}
	}
	
	/**
	 * Deletes the named folder under the current category's directory, depth first. Files are
	 * deleted, subfolders recurse with path extended by their name, and the folder itself goes
	 * last, because File.delete does not remove a directory that still has entries. Example: path
	 * "a" with subfolder "b" calls DeleteDir("a/b") before "a" is deleted.
	 */
	private void DeleteDir(String path) {
		DLog.v("path =" + path);

		String sPath = "";
		if (mType.equals("EVENT") == true) {
			sPath = Constants.PATH_DOWNLOAD_EVENT + "/" + path + "/";
		} else if (mType.equals("DRIVING") == true) {
			sPath = Constants.PATH_DOWNLOAD_DRIVING + "/" + path + "/";
		} else if (mType.equals("PARKING") == true) {
			sPath = Constants.PATH_DOWNLOAD_PARKING + "/" + path + "/";
		} else if (mType.equals("IMAGE") == true) {
			sPath = Constants.PATH_DOWNLOAD_IMAGE + "/" + path + "/";
		}

		File file = new File(sPath);
		File[] childFileList = file.listFiles();
		for (File childFile : childFileList) {
			if (childFile.isDirectory()) {
				DeleteDir(path + "/" + childFile.getName());
			} else {
				childFile.delete();
			}
		}
		file.delete();
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both branches post iType again, so the folder list is rescanned whether or not the file
		// screen returns RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.ACT_DOWNLOADVIDEO_FILE:
				ComHandler.sendMessageDelayed(
						ComHandler.obtainMessage(iType), 10);
				break;
			default:
				break;
			}
		} else {
			switch (requestCode) {
			case Constants.ACT_DOWNLOADVIDEO_FILE:
				ComHandler.sendMessageDelayed(
						ComHandler.obtainMessage(iType), 10);
				break;
			default:
				break;
			}
		}
	}
	
}
