/*
 * Shows the recordings in one camera folder and lets the user download, delete or play each one,
 * using JSON commands over a socket service. On start, a folder-change request is posted and waits
 * until the socket is up. Its success reply sends a listing request, and that reply fills
 * mTotalList, the list the adapter displays. A download runs as a chain: tapping a row sends a
 * get-file request, the reply's size starts DownloadFileAsync on a separate data connection, and a
 * later completion notification brings the md5 that decides whether the local copy is kept. All
 * replies pass through receivedSocket, and errors or a dropped connection close the screen through
 * the handler.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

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
import net.elvotro.jinjin.xcop.common.util.Md5CheckSum;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.common.widget.CustomActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the video files of one device folder and lets the user download, delete or play them.
 * Commands go out through the socket service, and replies come back in receivedSocket.
 */
public class BlackboxVideoFileActivity extends CustomActivity implements View.OnClickListener, List_Interface {

    /**
     * Handler message codes; both are posted with a delay rather than handled inline.
     */
    private static final int MSG_COM_GOTO_MAIN = 1;
    private static final int MSG_COM_SOCKET_GETDATA_CD = 2;

    /**
     * The camera's data port. DownloadFileAsync connects to it at AppConfig's TCP server address.
     */
    public static final int SOCKET_PORT = 8787;
    public static final String SERVER = "192.168.42.1";

    /**
     * Binary size units for bytes2String: each step is 1024 times the one before, so SPACE_MB is
     * 1,048,576 bytes.
     */
    public static final double SPACE_KB = 1024;
    public static final double SPACE_MB = 1024 * SPACE_KB;
    public static final double SPACE_GB = 1024 * SPACE_MB;
    public static final double SPACE_TB = 1024 * SPACE_GB;

    /**
     * Set first in onCreate; every dialog, view lookup and preference write below goes through it.
     */
    private Activity act;

    /**
     * Application object holding the connection flag, auth token, settings map and data server
     * address, which other screens share.
     */
    private AppConfig appConfig;

    /**
     * Rebuilt on every displayListView call, but always over the same mTotalList instance, so list
     * edits only need notifyDataSetChanged.
     */
    private BlackboxVideoFileAdapter mDataAdapter;
    private LinearLayoutManager mLlmList;
    private GridLayoutManager   mGlmList;
    private ProgressDialog progdialog;



    /**
     * Created along with the activity, so IncomingHandlerCallBack runs on that thread's looper;
     * the delayed posts from dialogs and the socket polling land there.
     */
    Handler ComHandler = new Handler(new IncomingHandlerCallBack());

    /**
     * One entry per kept listing row, holding its ten-character folder prefix; cleared together
     * with mTotalList on each listing.
     */
    ArrayList<String>                   mFolderList = new ArrayList<String>();              //LIST 데이터 저장
    /**
     * Rows backing the adapter; each map holds Folder, Filename1 (remote name), Filename2 (the
     * listing value, used as sort key), Down_YN, Download_Folder and Filename3 (local path).
     */
    ArrayList<HashMap<String, Object>>  mTotalList = new ArrayList<HashMap<String, Object>>();

    /**
     * Local path of the file being fetched. It is set when the get-file request goes out and read
     * again by the size reply, the completion check and the cancel button, so it holds one
     * download at a time.
     */
    String Filename3 = "";

    private Util util = new Util();
    /**
     * Last message code handled by IncomingHandlerCallBack.
     */
    private int iType = 0;
    private boolean mIsListHeader = false;
    private int mListColumnsCnt = 1;
    /**
     * Call type from the intent; it picks the remote folder in every command path and the local
     * download root.
     */
    private String mType = "";
    private String mFolderName = "";
    /**
     * Holds reply text that has not yet parsed as JSON, so a reply split over several socket
     * messages is joined before use.
     */
    private String mTempResult = "";
    /**
     * True from the get-file request until the completion notification; download taps on any row
     * are ignored meanwhile.
     */
    private Boolean mIsDownload = false;
    /**
     * Row whose download is running; it is marked Down_YN Y when the md5 matches.
     */
    private int iSelectPosition = -1;
    private int mFilesize = 0;

    //소켓 메시지 받는 부분.
    @Override
    public void receivedSocket(Intent mIntent) {
        // The intent type picks one of three paths: connect, disconnect, or a command reply
        // carried in RESULT.
        String mIntentName = mIntent.getStringExtra("INTENT_NAME_TYPE");

        if (mIntentName.equals("INTENT_ACTION_SOCKET_CONNECT")) {
            DLog.v("INTENT_ACTION_SOCKET_CONNECT");
            appConfig.setIsSocketConnect(true);
        }else if (mIntentName.equals("INTENT_ACTION_SOCKET_DISCONNECT")) {
            DLog.v("INTENT_ACTION_SOCKET_DISCONNECT");
            // Cached settings are cleared and the position stored only when the socket was marked
            // connected before, so a repeated disconnect skips this. The coordinates are saved to
            // preferences as strings.
            if(appConfig.getIsSocketConnect() == true) {
                appConfig.getHmSetting().clear();

                LocationTrack tracker = new LocationTrack(this);
                if (tracker.canGetLocation()) {
                    double longitude = tracker.getLongitude();
                    double latitude = tracker.getLatitude();
                    util.setPreferences(act, "longitude", longitude + "");
                    util.setPreferences(act, "latitude", latitude + "");
                } else {
                    tracker.showSettingsAlert();
                }
            }
            appConfig.setIsSocketConnect(false);

            // The screen closes only after the user confirms. The close is posted 500 ms later as
            // MSG_COM_GOTO_MAIN and ends in onBackPressedEnd.
            DialogUtils.alert(act
                    , act.getString(R.string.MSG_TITLE_000)
                    , act.getString(R.string.MSG804)
                    , act.getString(R.string.MSG_BTN_CONFIRM)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }
            );
        } else {
            // A reply is parsed only when RESULT_STATE is 0 or the extra is absent, since
            // getIntExtra falls back to 0; any other state is ignored.
            if (mIntent.getIntExtra("RESULT_STATE", 0) == 0) {
                String mRESULT = mIntent.getStringExtra("RESULT");
                DLog.v(mRESULT);

                //Data Receive...
                if(mTempResult.equals("")){
                    // An empty buffer starts with this chunk; otherwise the chunk is appended, so
                    // a reply split in two parses only after the second half arrives.
                    mTempResult = mRESULT;
                }else{
                    mTempResult = mTempResult + mRESULT;
                }

                // Parsing an incomplete buffer throws a JSONException, which the catch below
                // absorbs. That leaves mTempResult intact for the next chunk, and the buffer is
                // emptied only once a whole object parses.
                try {
                    JSONObject joResult = new JSONObject(mTempResult);
                    mTempResult = "";

                    // A nonzero rval means the camera refused the command. A reply with no rval
                    // skips this branch and goes to the msg_id dispatch.
                    if (joResult.has("rval") && joResult.getInt("rval") != 0 ) {
                        dialog_dismiss();

                        // On a busy error, confirming sends AMBA_RECORD_STOP. That command's
                        // success reply then sends AMBA_STOP_VF, so the two stops always go in
                        // this order.
                        if(joResult.getInt("rval") == AmbaJsonParser.AMBA_ERROR_SYSTEM_BUSY) {
                            DialogUtils.alert(act
                                    , act.getString(R.string.MSG_TITLE_000)
                                    , act.getString(R.string.MSG927)
                                    , act.getString(R.string.MSG_BTN_CONFIRM)
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    sendSocketRecordStop();
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    }
                            );
                        }else{
                            // Any other error ends the session: the socket service is
                            // disconnected, the socket flag cleared and the screen closed. With
                            // ERR_ALERT_DISP set, the raw reply is shown first and the close waits
                            // for the user.
                            if (Constants.ERR_ALERT_DISP) {
                                DialogUtils.alert(act
                                        , act.getString(R.string.MSG_TITLE_000) + "\nERROR TYPE : " + AmbaJsonParser.getAmbaErrorMessage(joResult.getInt("rval"))
                                        , mRESULT
                                        , act.getString(R.string.MSG_BTN_CONFIRM)
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        disconnectSocketService();
                                                        appConfig.setIsSocket(false);
                                                        ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
                                                        dialog.dismiss();
                                                        break;
                                                }
                                            }
                                        }
                                );
                            } else {
                                disconnectSocketService();
                                appConfig.setIsSocket(false);
                                ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
                            }
                        }
                    } else {
                        // Every reply that reaches here closes the progress dialog before the
                        // dispatch.
                        dialog_dismiss();
                        // msg_id names the command this reply answers. Cases that read rval throw
                        // if it is missing, and the catch then drops that reply.
                        switch (joResult.getInt("msg_id")) {
                            case AmbaJsonParser.AMBA_STOP_VF:
                                dialog_dismiss();
                                if (joResult.getInt("rval") == 0) {

                                }
                                break;
                            case AmbaJsonParser.AMBA_RECORD_STOP:
                                dialog_dismiss();
                                if (joResult.getInt("rval") == 0) {
                                    // The record stop succeeded, so the second step of the busy
                                    // recovery goes out.
                                    sendSocketStopVf();
                                }
                                break;
                            case AmbaJsonParser.AMBA_DEL_FILE:
                                // A delete reply rebuilds the view, which posts the folder-change
                                // request again and so refreshes the listing.
                                displayListView();
                                break;
                            case AmbaJsonParser.AMBA_LS:
                                dialog_dismiss();
                                if (joResult.getInt("rval") == 0) {
                                    // Both lists are cleared and the adapter notified at once, so
                                    // it never shows rows that are about to be replaced.
                                    mFolderList.clear();
                                    mTotalList.clear();
                                    mDataAdapter.notifyDataSetChanged();

                                    String sTmp = joResult.getString("listing");
                                    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
                                    listData = util.jsonToArrayListMap(sTmp);
                                    DLog.v(listData);

                                    ArrayList<String>   list = new ArrayList<String>();
                                    list = util.convHashMapKeytoList(listData);
                                    DLog.v(list);

                                    String Folder = "";
                                    String Filename1 = "";
                                    String Filename2 = "";
                                    String Download_Folder = "";

                                    // The call type picks the local root under which each
                                    // ten-character folder is created.
                                    if(mType.equals("EVENT")){
                                        Download_Folder = Constants.PATH_DOWNLOAD_EVENT;
                                    }else if(mType.equals("DRIVING")){
                                        Download_Folder = Constants.PATH_DOWNLOAD_DRIVING;
                                    }else if(mType.equals("PARKING")){
                                        Download_Folder = Constants.PATH_DOWNLOAD_PARKING;
                                    }

                                    // The loop reads list and listData at the same index and looks
                                    // up list's name as the key in listData's map, so both must
                                    // come back in the same order and length.
                                    for(int i=0; i<list.size(); i++) {
                                        // The first ten characters of each name become the local
                                        // subfolder, so every name needs at least ten. A shorter
                                        // one throws, and the catch abandons the rest of the
                                        // listing.
                                        Folder = list.get(i).substring(0, 10);
                                        Filename1 = list.get(i);
                                        Filename2 = util.null2string(listData.get(i).get(Filename1));

                                        File fDownFolder = new File(Download_Folder + "/" + Folder);
                                        File fDownFile = new File(Download_Folder + "/" + Folder, Filename1);
                                        // Entries whose folder or file would resolve outside the
                                        // download root, such as names carrying ".." segments, are
                                        // dropped before anything is stored or shown.
                                        if (!isInsideFolder(new File(Download_Folder + "/"), fDownFolder)
                                                || !isInsideFolder(fDownFolder, fDownFile)) {
                                            DLog.v("skip listing entry : " + Filename1);
                                            continue;
                                        }

                                        mFolderList.add(Folder);

                                        HashMap<String, Object> hm = new HashMap<>();
                                        hm.put("Folder", Folder);
                                        hm.put("Filename1", Filename1);
                                        hm.put("Filename2", Filename2);

                                        // Down_YN is Y when a local copy already exists at the
                                        // computed path.
                                        if (fDownFile.isFile()) {
                                            hm.put("Down_YN", "Y");
                                        }else{
                                            hm.put("Down_YN", "N");
                                        }
                                        hm.put("Download_Folder", Download_Folder + "/" + Folder);
                                        hm.put("Filename3", fDownFile.toString());

                                        mTotalList.add(hm);
                                    }

                                    // Sorts by descending string order of Filename2; for example
                                    // "b" comes before "a". When only one side is null, the null
                                    // entry comes first.
                                    Collections.sort(mTotalList, new Comparator<Map<String, Object>>() {    //내림차순
                                        @Override
                                        public int compare(Map<String, Object> lhs,
                                                           Map<String, Object> rhs) {
                                            if (lhs.get("Filename2") != null && rhs.get("Filename2") != null) {
                                                return rhs.get("Filename2").toString().compareTo(lhs.get("Filename2").toString());
                                            } else if (lhs.get("Filename2") != null) {
                                                return 1;
                                            } else {
                                                return -1;
                                            }
                                        }
                                    });

                                    DLog.v(mTotalList);
                                    // The second notification shows the rebuilt, sorted rows.
                                    mDataAdapter.notifyDataSetChanged();
                                }
                                break;
                            case AmbaJsonParser.AMBA_CD:
                                dialog_dismiss();
                                // After a successful directory change, the camera is asked for its
                                // listing. The progress dialog is shown again so it stays up until
                                // the listing reply closes it.
                                if (joResult.getInt("rval") == 0) {
                                    joResult.getString("pwd");
                                    dialog_show();
                                    sendSocketDataList();
                                }else{
                                    dialog_dismiss();
                                }
                                break;
                            case AmbaJsonParser.AMBA_NOTIFICATION:
                                String Md5sum = "";
                                String Param = "";

                                // param is itself a JSON array string; the md5sum of the last
                                // element that has one is kept.
                                if (joResult.getString("type").equals("get_file_complete")) {
                                    Param = joResult.getString("param");

                                    JSONArray jaData = new JSONArray(Param);
                                    JSONObject joTemp;
                                    for (int i = 0; i < jaData.length(); i++) {
                                        joTemp = new JSONObject(jaData.get(i).toString());

                                        if (joTemp.has("bytes sent")) {
                                            joTemp.getString("bytes sent");
                                        }

                                        if (joTemp.has("md5sum")) {
                                            Md5sum = joTemp.getString("md5sum");
                                        }
                                    }
                                }

                                //download complete run md5 check
                                File file = new File(Filename3);
                                // Cleared before the check, so another download can start whether
                                // this one passed or failed.
                                mIsDownload = false;

                                // A matching md5 marks the selected row downloaded. A mismatch
                                // deletes the local file, so its row keeps Down_YN as it was.
                                if (Md5CheckSum.checkMD5(Md5sum, file)) {
                                    util.setShowToast(act, util.getString(act, R.string.MSG_FILE_DOWNLOAD_SUCESS), Toast.LENGTH_SHORT);
                                    mTotalList.get(iSelectPosition).put("Down_YN", "Y");
                                    mDataAdapter.notifyDataSetChanged();
                                } else {
                                    util.setShowToast(act, util.getString(act, R.string.MSG_FILE_DOWNLOAD_FAIL), Toast.LENGTH_SHORT);
                                    file.delete();
                                }
                                break;
                            case AmbaJsonParser.AMBA_GET_FILE:
                                // The get-file reply gives the size in bytes. The data itself
                                // arrives on the separate port read by DownloadFileAsync, which
                                // stops once that many bytes have come in.
                                int filesize = joResult.getInt("size");
                                mFilesize = filesize;

                                new DownloadFileAsync().execute(Filename3, filesize+"");

                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, since the following steps use act for the application context and the
        // views.
        act = this;

        appConfig = ((AppConfig) act.getApplicationContext());

        Window window = act.getWindow();
        // Keeps the display awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_blackbox_video_file);

        Intent intent = getIntent();
        DLog.v("getIntent() = " + getIntent());

        // Both extras must be present: displayListView calls equals on mType and cuts mFolderName
        // without a null check.
        mType = intent.getStringExtra("CALL_TYPE");
        mFolderName = intent.getStringExtra("FOLDER_NAME");

        mIsDownload = false;

        displayListView();
    }


    /**
     * Binds the header, builds the adapter over mTotalList, configures the RecyclerView and posts
     * the folder-change request. It runs at start and again after each delete.
     */
    private void displayListView() {
        util.getView(act, R.id.btnBack).setOnClickListener(this);

        if(mType.equals("EVENT")){
            util.getTextView(act, R.id.tvType).setText(getString((R.string.layout_blackboxvideo_02)));
        }else if(mType.equals("DRIVING")){
            util.getTextView(act, R.id.tvType).setText(getString((R.string.layout_blackboxvideo_03)));
        }else if(mType.equals("PARKING")){
            util.getTextView(act, R.id.tvType).setText(getString((R.string.layout_blackboxvideo_04)));
        }

        // Shows only the first ten characters of the folder name, so FOLDER_NAME must be at least
        // ten characters long.
        util.getTextView(act, R.id.tvFolder).setText(mFolderName.substring(0, 10));

        mDataAdapter = new BlackboxVideoFileAdapter(
                0,                                              //리스트 GUBUN
                R.layout.row_file_list,                                    //리스트 ROW 레이아웃
                R.layout.row_file_list,                                    //리스트 MORE 레이아웃
                mTotalList,                                     //데이터
                BlackboxVideoFileActivity.this                                   //콜백 전달
        );

        mDataAdapter.setListCheck(false);
        mDataAdapter.setHeaderCheck(false);
        mDataAdapter.setFooterCheck(false);

        RecyclerView recyclerView = (RecyclerView) act.findViewById(R.id.rcvList);
        recyclerView.setHasFixedSize(true);

        // Fixed at one column, so the linear manager is used; the grid branch applies only if this
        // count is raised.
        mListColumnsCnt = 1;

        if (mListColumnsCnt == 1) {
            mLlmList = new LinearLayoutManager(act);
            recyclerView.setLayoutManager(mLlmList);
        } else {
            mGlmList = new GridLayoutManager(act, mListColumnsCnt, GridLayoutManager.VERTICAL, false);
            mGlmList.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = mDataAdapter.getItemViewType(position);
                    int listCount = mDataAdapter.getItemCount();
                    int dataCount = mDataAdapter.getItemCount();
                    // The header row is taken off the data count. For example, with 2 columns and
                    // 5 data rows, 5 % 2 = 1, so a row that is not an item takes the full width.
                    if (mIsListHeader) {
                        dataCount = listCount - 1;
                    }

                    // 아이템 유형이 0 일 때, columnsCnt 만큼 가로 Spread
                    // 아이템 유형이 1 이 아니고 데이터 수가 열 수로 나눠 1 남을 때도 가로 Spread
                    if (type == BlackboxVideoFileAdapter.TYPE_HEADER) {
                        return mGlmList.getSpanCount();
                    } else if (mDataAdapter.getItemViewType(position) != BlackboxVideoFileAdapter.TYPE_ITEM &&
                            dataCount % mListColumnsCnt == 1) {
                        return mGlmList.getSpanCount();
                    }
                    return 1;
                }
            });

            recyclerView.setLayoutManager(mGlmList);
        }

        // displayListView runs again after each delete, so the divider is added only when none
        // exists yet.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(act, R.drawable.color_line_01, true, false));
        }

        // 애니메이션 적용
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(mDataAdapter);
        alphaInAnimationAdapter.setDuration(150);
        // The scale adapter wraps the alpha adapter, which wraps the data adapter, so new rows
        // fade and scale in together over 150 ms.
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        scaleInAnimationAdapter.setDuration(150);
        recyclerView.setAdapter(scaleInAnimationAdapter);

        //Delay
        ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_SOCKET_GETDATA_CD), 10);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            default:
                break;
        }
    }


    @Override
    public void onListReload() {
    }

    @Override
    protected void onDestroy() {
        // A folder request still waiting for the socket would otherwise re-post itself for good.
        ComHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onLogout() {
    }

    /**
     * 소켓 메시지 전송하기...
     */

    private void sendSocketDataList(){
        // Each command carries the auth token from AppConfig and a msg_id, and its reply comes
        // back later through receivedSocket. On a JSONException the error is only logged and
        // nothing is sent.
        try {
            JSONObject jsonSend = new JSONObject();
            jsonSend.put("token", appConfig.getAuth_Token());
            jsonSend.put("msg_id", AmbaJsonParser.AMBA_LS);
            DLog.v(jsonSend.toString());
            getSocketService().send(jsonSend.toString());

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendSocketDataCD() {
        try {
            JSONObject jsonSend = new JSONObject();
            jsonSend.put("token", appConfig.getAuth_Token());
            jsonSend.put("msg_id", AmbaJsonParser.AMBA_CD);
            // Targets the camera folder for this call type plus mFolderName; the AMBA_CD reply
            // then triggers the listing.
            jsonSend.put("param", "/tmp/fuse_d/" + mType + "/" + mFolderName);
            DLog.v(jsonSend.toString());
            getSocketService().send(jsonSend.toString());
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent after the user confirms a busy error; its success reply leads to sendSocketStopVf.
     */
    private void sendSocketRecordStop() {
        DLog.v("jino AMBA_RECORD_STOP");

        try {
            JSONObject jsonSend = new JSONObject();
            jsonSend.put("token", appConfig.getAuth_Token());
            jsonSend.put("msg_id", AmbaJsonParser.AMBA_RECORD_STOP);
            DLog.v(jsonSend.toString());
            getSocketService().send(jsonSend.toString());

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of the busy recovery; its reply only closes the progress dialog.
     */
    private void sendSocketStopVf() {
        DLog.v("jino AMBA_STOP_VF");

        try {
            JSONObject jsonSend = new JSONObject();
            jsonSend.put("token", appConfig.getAuth_Token());
            jsonSend.put("msg_id", AmbaJsonParser.AMBA_STOP_VF);
            DLog.v(jsonSend.toString());
            getSocketService().send(jsonSend.toString());

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 콜백 리스트 설정하기
     */

    @Override
    public void onCallAction(final int iType, final int iPosition) {

        // The adapter calls this with an action code and a row: 0 goes back, 1 downloads, 2
        // deletes after confirmation, 3 plays the local copy.
        switch (iType) {
            case 0:
                onBackPressed();
                break;

            case 1:
                // Only one download may run, since Filename3 and iSelectPosition hold a single
                // file's state until the completion notification clears mIsDownload.
                if(!mIsDownload) {
                    mIsDownload = true;
                    iSelectPosition = iPosition;
                    String Filename1 = util.null2string(mTotalList.get(iPosition).get("Filename1"));
                    Filename3 = util.null2string(mTotalList.get(iPosition).get("Filename3"));
                    String Download_Folder = util.null2string(mTotalList.get(iPosition).get("Download_Folder"));

                    File fDownFolder = new File(Download_Folder);
                    // mkdir creates only the last folder level, so the download root must already
                    // exist.
                    if (!fDownFolder.isDirectory()) {
                        fDownFolder.mkdir();
                    }

                    try {
                        JSONObject jsonSend = new JSONObject();
                        jsonSend.put("token", appConfig.getAuth_Token());
                        jsonSend.put("msg_id", AmbaJsonParser.AMBA_GET_FILE);
                        // No separator is inserted between mFolderName and Filename1, so the
                        // remote path is right only when mFolderName ends with one.
                        jsonSend.put("param", "/tmp/fuse_d/" + mType + "/" + mFolderName + Filename1);
                        jsonSend.put("offset", 0);
                        // The reply to this request is AMBA_GET_FILE, whose size starts the
                        // transfer. The same 200000 figure is the read buffer size in
                        // DownloadFileAsync.
                        jsonSend.put("fetch_size", 200000);

                        DLog.v(jsonSend.toString());
                        getSocketService().send(jsonSend.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 2:
                final String Filename1 = util.null2string(mTotalList.get(iPosition).get("Filename1"));

                // The delete is sent only on the positive button, and its AMBA_DEL_FILE reply
                // refreshes the listing. Any local copy of the file stays where it is.
                DialogUtils.confirm(act
                        , act.getString(R.string.MSG_TITLE_000)
                        , act.getString(R.string.MSG806)
                        , act.getString(R.string.MSG_BTN_CONFIRM)
                        , act.getString(R.string.MSG_BTN_CANCEL)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        try {
                                            JSONObject jsonSend = new JSONObject();
                                            jsonSend.put("token", appConfig.getAuth_Token());
                                            jsonSend.put("msg_id", AmbaJsonParser.AMBA_DEL_FILE);
                                            jsonSend.put("param", "/tmp/fuse_d/" + mType + "/" + mFolderName + Filename1);
                                            DLog.v(jsonSend.toString());
                                            getSocketService().send(jsonSend.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }
                        , new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        }
                );
                break;

            case 3:

                // The played file is kept apart from Filename3, which holds the file being
                // downloaded. CLEAR_TOP with SINGLE_TOP reuses a FilePlayerActivity already in the
                // task instead of stacking another one.
                String PlayFilename = util.null2string(mTotalList.get(iPosition).get("Filename3"));

                Intent intent = new Intent(act, FilePlayerActivity.class);
                intent.putExtra("FILE_NAME", PlayFilename);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                util.callActivityNoAnim(act, intent);
                break;
        }
    }



    /**
     * Fetches one file over a second connection to the camera. The first parameter is the local path
     * to write and the second is the expected byte count. The md5 check runs separately, when the
     * control socket reports completion.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        /**
         * Running byte count, compared with the expected size to end the read loop.
         */
        long ttl;
        String FILE_TO_RECEIVED = "";
        int file_len;
        /**
         * Kept as a field so the cancel button, on the UI thread, can close it while
         * doInBackground is blocked reading.
         */
        Socket clientSocket = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The max of 100 holds only until the first progress update replaces it with the size
            // in KB.
            progdialog = new ProgressDialog(act);
            progdialog.setMessage(getString(R.string.MSG_FILE_DOWNLOAD));
            progdialog.setIndeterminate(false);
            progdialog.setMax(100);
            progdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progdialog.setCancelable(false);
            progdialog.setProgressNumberFormat("%1d /%2d kb");
            // Cancel closes the socket, which makes the blocking read in doInBackground throw and
            // end. It also removes the partial file at Filename3.
            progdialog.setButton(DialogInterface.BUTTON_NEGATIVE, util.getString(act, R.string.layout_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (clientSocket != null) {
                            clientSocket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    File file = new File(Filename3);
                    if(file.isFile()){
                        file.delete();
                    }

                    dialog.cancel();
                }
            });
            progdialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {

            // The local path is the first parameter; the expected byte count, as a string, is the
            // second.
            FILE_TO_RECEIVED = f_url[0];
            int file_len = util.null2int(f_url[1]);

            try {
                /* Connect to the blackbox data port */
                clientSocket = new Socket(appConfig.getTCPServerIP(), SOCKET_PORT);
                // Linger on with a zero timeout makes close drop the connection at once,
                // discarding any unsent data.
                clientSocket.setSoLinger(true, 0);

                /* get socket's input stream */
                InputStream is = clientSocket.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));

                // Each read fills at most 200000 bytes and may return fewer.
                int bufferSize = 200000;
                FileOutputStream output = new FileOutputStream(FILE_TO_RECEIVED);
                byte[] buf = new byte[bufferSize];
                ttl =0;

                int readBytes = 0;



                // Ends at end of stream, or once ttl reaches the expected size. For a 500000-byte
                // file whose first read returns 200000 bytes, progress reports 195 of 488 KB; a
                // last read that passes the size is still written whole.
                while(true){
                    if (is != null) {
                        readBytes = is.read(buf);
                    }
                    if (readBytes == -1) {
                        break;
                    }
                    ttl += readBytes;
                    // Sizes are sent in whole KB by integer division, to match the kb number
                    // format of the dialog.
                    publishProgress("" + (ttl / 1024), "" + (file_len / 1024));
                    output.write(buf, 0, readBytes);

                    if(ttl >= file_len ) break;
                }
                in.close();
                output.close();
                clientSocket.close();

                System.out.println("수신완료");


            } catch (IOException e) {
                // On an IOException, including the one caused when Cancel closes the socket, the
                // task just returns null.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread; the max is set again on each update because only
            // doInBackground knows the total.
            progdialog.setMax(Integer.parseInt(progress[1]));
            progdialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String url) {
            // Closes the dialog whether the transfer finished or failed.
            progdialog.dismiss();
        }
    }


    /**
     * 콜백 뒤로가기
     */

    private void onBackPressedEnd() {
        // Returns RESULT_CANCELED with END_FLAG set to true. It is reached only through
        // MSG_COM_GOTO_MAIN, after errors and disconnects; the back button takes the normal back
        // path.
        Intent mIntent = new Intent();
        mIntent.putExtra("END_FLAG", true);

        act.setResult(Activity.RESULT_CANCELED, mIntent);
        finish();
    }



    /**
     * 핸들러 콜백 구성
     * 1. 화면종료
     * 2. 소켓 연결 후 폴더 이동 요청
     */

    class IncomingHandlerCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Records the code being handled in iType; returning true marks every message as
            // handled.
            iType = msg.what;

            switch (msg.what) {
                case MSG_COM_GOTO_MAIN:
                    onBackPressedEnd();
                    break;

                case MSG_COM_SOCKET_GETDATA_CD:
                    // Polls every 10 ms until the socket service reports a connection, then shows
                    // progress and sends the folder change. onDestroy removes a pending poll.
                    if (getSocketState()){
                        dialog_show();
                        sendSocketDataCD();
                    }else {
                        ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_SOCKET_GETDATA_CD), 10);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symbolic links are resolved before
     * the check. The separator is appended so that base /a/b accepts /a/b/c but not /a/bc. Any
     * IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return filePath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    //Fortmat File Size kb,mb.gd.tb
    public static String bytes2String(long sizeInBytes) {
        // A default DecimalFormat uses the default locale's grouping and decimal symbols, and is
        // capped here at two fraction digits.
        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);

        try {
            // For example, 500 gives "500 Byte(s)", 1536 gives "1.5 KB" and 1234567 gives "1.18
            // MB" (1234567 / 1048576 ≈ 1.177). Negative sizes fall into the bytes branch.
            if( sizeInBytes < SPACE_KB ){
                return nf.format(sizeInBytes) + " Byte(s)";
            } else if( sizeInBytes < SPACE_MB ){
                return nf.format(sizeInBytes/SPACE_KB) + " KB";
            } else if( sizeInBytes < SPACE_GB ){
                return nf.format(sizeInBytes/SPACE_MB) + " MB";
            } else if( sizeInBytes < SPACE_TB ){
                return nf.format(sizeInBytes/SPACE_GB) + " GB";
            } else {
                return nf.format(sizeInBytes/SPACE_TB) + " TB";
            }
        } catch (Exception e) {
            return sizeInBytes + " Byte(s)";
        }
    }

}
