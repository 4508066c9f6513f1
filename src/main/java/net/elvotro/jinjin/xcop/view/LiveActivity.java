/*
 * Plays the camera's live video over RTSP in a full-screen surface and reacts to socket broadcasts
 * from the camera. onCreate registers the surface callback and posts MSG_PLAY. The handler
 * re-posts MSG_PLAY every 10 ms until surfaceCreated sets isReady, and then RtspStream builds and
 * prepares a MediaPlayer. receivedSocket handles connect, disconnect and JSON result broadcasts: a
 * lost connection or an error rval leads back to MainActivity, and a starting_video_record
 * notification releases the player and plays again. mMediaPlayer and isReady are shared by these
 * paths.
 */
package net.elvotro.jinjin.xcop.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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

import org.json.JSONObject;

public class LiveActivity extends CustomActivity implements View.OnClickListener , SurfaceHolder.Callback {

    private static final boolean SUPPORTS_TEXTURE_VIEW_BACKGROUND = Build.VERSION.SDK_INT < 24;
	private Activity act;

	private static final int MSG_COM_GOTO_MAIN = 1;
	private static final int MSG_PLAY = 2;
	private static final int MSG_TEST = 3;

	SurfaceView surfaceView;
	/**
	 * Set by surfaceCreated; MSG_PLAY and RtspStream wait on it, so the player gets its display
	 * only after the surface was reported created.
	 */
	Boolean isReady=false;
	SurfaceHolder surfaceHolder;
	Button playButton;
	private Surface surface;
	/**
	 * Null until RtspStream runs, and null again after a recording restart or when no stream was
	 * started.
	 */
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Built with the looper of the thread that creates the activity, so queued messages and their
	 * delays run on the main thread.
	 */
	Handler ComHandler = new Handler(new IncomingHandlerCallBack());
	private Util util = new Util();
	/**
	 * Records the what of the most recent message the handler processed.
	 */
	private int iType=0;

	@Override
	public void receivedSocket(Intent intentReceived) {
		// Each broadcast names its kind in INTENT_NAME_TYPE; anything other than connect or
		// disconnect is treated as a JSON result.
		String nameType 	= intentReceived.getStringExtra("INTENT_NAME_TYPE");

		if(nameType.equals("INTENT_ACTION_SOCKET_CONNECT")){
			DLog.v("INTENT_ACTION_SOCKET_CONNECT");
			AppConfig.getInstance().setIsSocketConnect(true);
		}else if(nameType.equals("INTENT_ACTION_SOCKET_DISCONNECT")){
			DLog.v("INTENT_ACTION_SOCKET_DISCONNECT");
			// Only a drop from a connected state clears the cached settings and saves the phone's
			// position, which ParkingLocationActivity later shows from the same longitude and
			// latitude preferences.
			if(AppConfig.getInstance().getIsSocketConnect()){
				AppConfig.getInstance().getHmSetting().clear();
				LocationTrack locationTrack = new LocationTrack(LiveActivity.this);

				if (locationTrack.canGetLocation()) {
					double longitude = locationTrack.getLongitude();
					double latitude = locationTrack.getLatitude();
					util.setPreferences(act, "longitude", ""+longitude);
					util.setPreferences(act, "latitude", ""+latitude);
				} else {
					// Without a location fix the stored coordinates keep their earlier values and
					// the settings prompt is shown instead.
					locationTrack.showSettingsAlert();
				}
			}
			AppConfig.getInstance().setIsSocketConnect(false);

			// Confirming returns to MainActivity after 500 ms; the flag is already cleared, so a
			// repeated disconnect broadcast skips the location save.
			DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000)
					, act.getString(R.string.MSG804)
					, act.getString(R.string.MSG_BTN_CONFIRM)
					, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE){
								ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
								dialog.dismiss();
							}
						}
					});
		} else {
			// Any non-zero state is ignored; a missing extra counts as 0 and is parsed.
			int receivedState = intentReceived.getIntExtra("RESULT_STATE",0);
			if(receivedState == 0){

				try {
					String result 		= intentReceived.getStringExtra("RESULT");

					DLog.v(result);
					JSONObject joResult = new JSONObject(result);

					//rval 값이 있을때
					if(joResult.has("rval") && joResult.getInt("rval") != 0){
						// A non-zero rval ends the live view: the dialog is closed and the socket
						// dropped, either after the user confirms the error alert or at once when
						// Constants.ERR_ALERT_DISP is false.
						dialog_dismiss();

						if(Constants.ERR_ALERT_DISP){
							// The title adds the error name from AmbaJsonParser, and the body
							// shows the raw JSON.
							DialogUtils.alert(act, act.getString(R.string.MSG_TITLE_000)+"\nERROR TYPE : "+ AmbaJsonParser.getAmbaErrorMessage(joResult.getInt("rval"))
									, result
									, act.getString(R.string.MSG_BTN_CONFIRM)
									, new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (which == DialogInterface.BUTTON_POSITIVE){
												disconnectSocketService();
												AppConfig.getInstance().setIsSocket(false);
												ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
												dialog.dismiss();
											}
										}
									});
						}else{
							disconnectSocketService();
							AppConfig.getInstance().setIsSocket(false);
							ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_COM_GOTO_MAIN), 500);
						}
					}else{
						// This is reached when rval is absent or 0. A missing msg_id throws
						// JSONException, which the catch below swallows. Only AMBA_NOTIFICATION is handled.
						int iMsgId =  joResult.getInt("msg_id");
						switch (iMsgId) {
							case AmbaJsonParser.AMBA_NOTIFICATION://recording event handler
								String type 	= joResult.getString("type");
								// vf_stop opens the dialog while the viewfinder stops; vf_start
								// does nothing, so the dialog stays until a later dismiss.
								if(type.equals("vf_stop")){

									dialog_show();

								}else if(type.equals("vf_start")){


								}else if(type.equals("starting_video_record")){
									DLog.v("tomas teste1111");
									// The camera restarted recording, so the old player is
									// released and a new one is built 100 ms later. mMediaPlayer
									// is null until RtspStream replaces it.
									if(mMediaPlayer != null){
										mMediaPlayer.release();
										mMediaPlayer = null;
									}
									dialog_dismiss();
									// MSG_PLAY opens the dialog again and, with isReady still
									// true, calls RtspStream, which builds a fresh player.
									ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_PLAY), 100);

								}

								break;
						}
					}

				} catch (Exception e) {
					// Parse errors and any runtime failure in this branch are printed, and the
					// message is dropped.
					e.printStackTrace();
				}

			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		DLog.v("LiveActivity start");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_live);

		 surfaceView = (SurfaceView) findViewById(R.id.surface);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		util.getView(act, R.id.btnHome).setOnClickListener(this);

		// The capture button is hidden, so the screenshot branch in onClick has no visible
		// trigger.
		util.getView(act, R.id.btnCapture).setVisibility(View.INVISIBLE);

		util.getView(act, R.id.btnList).setOnClickListener(this);

		View backgroundImage = findViewById(R.id.llControlBar);
		// Alpha 50 of 255 leaves the control bar background about one fifth opaque over the video.
		backgroundImage.getBackground().setAlpha(50);

		// The first play attempt waits 100 ms; if the surface is not yet created, MSG_PLAY keeps
		// re-posting itself every 10 ms.
		ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_PLAY), 100);
	}

	////////////////////////////////////////////////////////////////
	// TEST CASE
	////////////////////////////////////////////////////////////////
	private void sendMessageReceivedEvent(String message){
		// Builds the same extras receivedSocket parses, so test JSON goes through the real path.
		Intent intent = new Intent("Kneet.LocalBoradCast.App");

		intent.putExtra("INTENT_NAME_TYPE", "INTENT_ACTION_SOCKET_MSG_RECEIVED");
		intent.putExtra("RESULT_STATE",0);
		intent.putExtra("RESULT", message);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onClick(View mView) {
		switch (mView.getId()) {
			case R.id.btnHome:
				onBackPressed();
				break;
			case R.id.btnCapture:
				// takeScreenshot grabs the root view's drawing cache, and storeImage writes it as
				// a JPEG.
				storeImage(takeScreenshot());
				break;
			case R.id.btnList:
				dialog_show();
				// no player yet before the stream is built, or after a recording restart
				if(mMediaPlayer != null)
					mMediaPlayer.stop();
				Intent mIntent = new Intent();
				// RESULT_CANCELED with GOTO_LIST set to true lets the caller tell this exit apart
				// from a plain back press, which returns no data.
				mIntent.putExtra("GOTO_LIST", true);
				act.setResult(RESULT_CANCELED, mIntent);
				dialog_dismiss();
				finish();
				break;
		}
	}

	private void storeImage(Bitmap image) {
		File pictureFile = getOutputMediaFile();
		// A null file means the storage directory could not be created, and nothing is written.
		if (pictureFile == null) {
			DLog.d("Error creating media file, check storage permissions: ");
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			// Quality 90 of 100; the JPEG is written straight into the file stream.
			image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			DLog.d("File not found: " + e.getMessage());
		} catch (IOException e) {
			DLog.d("Error accessing file: " + e.getMessage());
		}
	}

	private File getOutputMediaFile(){

		// Only the external storage root is checked here; the image itself goes under
		// Constants.PATH_DOWNLOAD_IMAGE.
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString());
		if (!mediaStorageDir.exists()){
			if (!mediaStorageDir.mkdirs()){
				return null;
			}
		}
		// The name keeps only year to minute, so two captures in the same minute map to one file
		// and the later one replaces the earlier.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
		String dateStamp = new SimpleDateFormat("yyyy_MM_dd").format(new Date());

		String mImageName="XCOP_"+timeStamp+".jpg";
		File fDownFolder = new File(Constants.PATH_DOWNLOAD_IMAGE+ File.separator+dateStamp);
		// mkdir creates one level only; if the parent path is absent, FileOutputStream fails and
		// storeImage logs the FileNotFoundException.
		if(!fDownFolder.isDirectory())
			fDownFolder.mkdir();

		return new File(Constants.PATH_DOWNLOAD_IMAGE+File.separator+dateStamp + File.separator + mImageName);
	}
	public Bitmap getBitmap(SurfaceView view) {
		// The bitmap matches the view's current size; a zero width or height before layout makes
		// createBitmap throw.
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		// The surface callbacks are called directly with a null holder: surfaceDestroyed does
		// nothing and surfaceCreated sets isReady again.
		surfaceDestroyed(null);
		view.setZOrderOnTop(true);
		view.draw(canvas);
		view.setZOrderOnTop(false);
		surfaceCreated(null);
		return returnedBitmap;
	}
	public Bitmap takeScreenshot() {
		View rootView = findViewById(android.R.id.content).getRootView();
		rootView.setDrawingCacheEnabled(true);
		// Returns the view's cache bitmap itself, not a copy, and it can be null if the cache
		// could not be built.
		return rootView.getDrawingCache();
	}
	private void RtspStream(){
		// Does nothing until the surface is ready; MSG_PLAY is the caller that waits for it.
		if(isReady){
			try {
				mMediaPlayer = new MediaPlayer();
				String path = "rtsp://" + AppConfig.getInstance().getTCPServerIP() + "/live";
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.setDisplay(surfaceHolder);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						try {
							util.setShowToast(act,util.getString(act,R.string.MSG928),Toast.LENGTH_SHORT);
							DLog.v("LiveActivity Error");
							onBackPressed();
						}catch (Exception e){
							e.printStackTrace();
						}
						// Returning true marks the error as handled, so MediaPlayer does not also
						// call an OnCompletionListener; the toast and back press close the live
						// view.
						return true;
					}
				});
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared(MediaPlayer mediaPlayer)
					{
						mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
						{
							@Override
							public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
							{
							}
						});
						// onPrepared runs on the main looper here, so this holds the thread for
						// 200 ms before the dialog closes and playback starts.
						SystemClock.sleep(200);
						dialog_dismiss();

						mMediaPlayer.start();
					}
				});

				// prepareAsync returns at once; playback starts in onPrepared, and preparation
				// failures arrive through the error listener.
				mMediaPlayer.prepareAsync();
			}
			catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e)
			{
				DLog.d(e.getMessage());
				// the same answer as the player's error listener
				util.setShowToast(act,util.getString(act,R.string.MSG928),Toast.LENGTH_SHORT);
				onBackPressed();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only sets the flag; the player itself is created by the MSG_PLAY poll.
		isReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DLog.v("LiveActivity onDestroy");
		// a queued play would build a player after the screen is gone
		ComHandler.removeMessages(MSG_PLAY);
		if(mMediaPlayer != null)
			mMediaPlayer.release();
	}

	class IncomingHandlerCallBack  implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			iType = msg.what;
			Intent intent = null;

			switch (msg.what) {
				case MSG_COM_GOTO_MAIN:
					intent = new Intent(act, MainActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the back stack
					// and removes the activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					util.callActivityNoAnim(act, intent);
					finish();
					break;
				case MSG_PLAY:
					dialog_show();
					// Each retry calls dialog_show again while it waits for the surface.
					if(isReady)
						RtspStream();
					else
						ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_PLAY), 10);
					break;
				case MSG_TEST:
					// Posts four notifications through sendMessageReceivedEvent with pauses of 2
					// s, 1 s and 2 s, sleeping on the handler's thread between them.
					try {
						sendMessageReceivedEvent("{ \"msg_id\": 7, \"type\": \"video_record_complete\" ,\"param\":\"/tmp/fuse_d/DRIVING/2017_10_01_09_18_01/2017_10_01_09_39_58_DRV.MP4\"}");
						Thread.sleep(2000);
						sendMessageReceivedEvent("{ \"msg_id\": 7, \"type\": \"vf_stop\" }");
						Thread.sleep(1000);
						sendMessageReceivedEvent("{ \"msg_id\": 7, \"type\": \"vf_start\" }");
						Thread.sleep(2000);
						sendMessageReceivedEvent("{ \"msg_id\": 7, \"type\": \"starting_video_record\" }");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
			}
			// Returning true tells Handler the message was fully processed.
			return true;
		}
	}
}
