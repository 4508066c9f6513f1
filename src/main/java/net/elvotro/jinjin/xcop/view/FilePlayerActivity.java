/*
 * Plays one local video file, whose path arrives in the "FILE_NAME" intent extra, on a SurfaceView
 * with play, pause and stop buttons and a seek bar. onCreate posts MSG_PLAY, and
 * IncomingHandlerCallBack reposts it every 10 ms until surfaceCreated sets isReady. RtspStream
 * then builds a MediaPlayer and prepares it asynchronously, and onPrepared starts playback, sizes
 * the seek bar to the duration in milliseconds and starts the updateVideoTime loop. The flags
 * isPlaying and isRelease and the saved position pos are shared by the buttons, the seek bar
 * listener, the loop and the player callbacks. End of playback is handled in three places: the
 * loop, onProgressChanged and the completion listener. Each of them releases the player and resets
 * the screen the same way.
 */
package net.elvotro.jinjin.xcop.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.common.widget.CustomActivity;

public class FilePlayerActivity extends CustomActivity implements View.OnClickListener, SurfaceHolder.Callback {
    private static final int MSG_PLAY = 1;
    private static final boolean SUPPORTS_TEXTURE_VIEW_BACKGROUND = Build.VERSION.SDK_INT < 24;
    private MediaPlayer mMediaPlayer;
    private Surface surface;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * Path of the file to play, taken from the intent extra; RtspStream passes it through
     * Uri.parse as the data source.
     */
    String VIDEO_URL = "";
    SeekBar seekBar;
    Handler updateHandler = new Handler();
    Button playButton;
    boolean isPlaying = false;
    /**
     * Playback position in milliseconds saved by the pause button. It is reset to 0 on stop and at
     * end of playback, and a 0 here makes the play button build a new player instead of resuming.
     */
    int pos;
    /**
     * True once the current player has been released. The seek bar listeners check it before
     * touching mMediaPlayer, and onPrepared sets it back to false for a new player.
     */
    boolean isRelease = false;
    /**
     * Set by surfaceCreated. RtspStream and the MSG_PLAY handler wait for it because setDisplay
     * needs a live surface.
     */
    Boolean isReady = false;
    private Activity act;
    Handler ComHandler = new Handler(new IncomingHandlerCallBack());
    private Util util = new Util();
    private int iType = 0;
    private Button bStart;
    private Button bPause;
    private Button bStop;
    private Button bRestart;

    /**
     * Runs every 100 ms while isPlaying is true and shows the position as mm:ss. For example,
     * 125400 ms gives 125 s, so Min is 125/60%60 = 2 and Sec is 125%60 = 5, shown as "02:05".
     * Hours are not shown, so the minutes wrap at 60.
     */
    private Runnable updateVideoTime = new Runnable() {
        public void run() {
            try {
                // A false isPlaying ends the loop because nothing is reposted. Every path that
                // resumes playback posts the runnable again.
                if (isPlaying) {
                    Log.v("jino", "jino2 isPlaying" + isPlaying);
                    long currentPosition = mMediaPlayer.getCurrentPosition();
                    String hour = String.format("%02d", currentPosition / 1000 / 3600);
                    String Min = String.format("%02d", currentPosition / 1000 / 60 % 60);
                    String Sec = String.format("%02d", currentPosition / 1000 % 60);
                    util.getTextView(act, R.id.tvSeekPlay).setText(Min + ":" + Sec);
                    seekBar.setProgress((int) currentPosition);
                    Log.v("jino", "jino2 seekBar.getMax()" + seekBar.getMax());
                    Log.v("jino", "jino2 progress" + currentPosition);
                    // The seek bar max is the duration in milliseconds, so reaching it means the
                    // end of the file. The player is released and the controls go back to the
                    // stopped layout, as with the stop button.
                    if (seekBar.getMax() <= currentPosition) {
                        Log.v("jino", "jino2 progress" + currentPosition);
                        isPlaying = false;
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        isRelease = true;
                        bStart.setVisibility(View.VISIBLE);
                        bPause.setVisibility(View.GONE);
                        bStop.setVisibility(View.INVISIBLE);
                        seekBar.setProgress(0);
                        util.getTextView(act, R.id.tvSeekPlay).setText("00:00");
                        pos = 0;
                    } else {
                        Log.v("jino", "jino3 progress" + currentPosition);
                        // The runnable reschedules itself to keep the loop going.
                        updateHandler.postDelayed(this, 100);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        // Keeps the display awake while the screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fileplayer);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        //--- 컨트롤러 반투명설정
        View control_Bar = findViewById(R.id.llControlBar);
        // Drawable alpha runs from 0 to 255, so 50 makes the control bar mostly see-through over
        // the video.
        Drawable control_background = control_Bar.getBackground();
        control_background.setAlpha(50);

        View seek_Bar = findViewById(R.id.llSeekBar);
        Drawable seek_background = seek_Bar.getBackground();
        seek_background.setAlpha(50);


        // 전달된 object 값을 가져온다.
        Intent intent = getIntent();
        DLog.v("getIntent() = " + getIntent());
        // The same path is used for playback and, through File.getName, for the title.
        VIDEO_URL = intent.getStringExtra("FILE_NAME");
        File file = new File(VIDEO_URL);
        util.getTextView(act, R.id.tvTitle).setText(file.getName());

        /*
                 *****************************************************************************************************
                 *********************************           Click Event           ***********************************
                 *****************************************************************************************************
                 */
        //===== 홈
        util.getView(act, R.id.btnHome).setOnClickListener(this);

        //===== 스크린샷
        util.getView(act, R.id.btnCapture).setVisibility(View.INVISIBLE);
        //===== 리스트
        util.getView(act, R.id.btnList).setOnClickListener(this);
        //===== 플레이
        util.getView(act, R.id.btnPlay).setOnClickListener(this);
        // 일시정지버튼 클릭이벤트 처리
        util.getView(act, R.id.btnPause).setOnClickListener(this);
        // 정지버튼 클릭이벤트 처리
        util.getView(act, R.id.btnStop).setOnClickListener(this);
        //시작 일지정자 정지버튼객체 얻기
        bStart = (Button) findViewById(R.id.btnPlay);
        bPause = (Button) findViewById(R.id.btnPause);
        bStop = (Button) findViewById(R.id.btnStop);
        //버튼들의 보이기 설정
        bStart.setVisibility(View.GONE);
        // Starts in the playing layout because playback begins by itself once the player is
        // prepared.
        bPause.setVisibility(View.VISIBLE);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Touching the bar pauses playback. Releasing it seeks to the chosen millisecond and
        // resumes.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // After a release there is no player to seek, so the thumb snaps back to 0.
                if (!isRelease) {
                    isPlaying = true;
                    int progress = seekBar.getProgress();
                    bStart.setVisibility(View.GONE);
                    bPause.setVisibility(View.VISIBLE);
                    bStop.setVisibility(View.VISIBLE);
                    mMediaPlayer.seekTo(progress);
                    mMediaPlayer.start();
                    // onStartTrackingTouch cleared isPlaying, which ended the update loop, so the
                    // loop is restarted here.
                    updateHandler.postDelayed(updateVideoTime, 100);
                } else {
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!isRelease) {
                    // Clearing isPlaying stops updateVideoTime from moving the thumb while the
                    // user drags it.
                    isPlaying = false;
                    mMediaPlayer.pause();
                }

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.v("jino", "jino1 seekBar.getMax()" + seekBar.getMax());
                Log.v("jino", "jino1 progress" + progress);
                if (!isRelease) {
                    // Fires for dragging the thumb to the end as well as for playback reaching it.
                    // isRelease is set before setProgress(0), so the re-entrant call that
                    // setProgress makes skips this block and does not release the player twice.
                    if (seekBar.getMax() <= progress) {
                        Log.v("jino", "jino1 progress" + progress);
                        isPlaying = false;
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        isRelease = true;
                        bStart.setVisibility(View.VISIBLE);
                        bPause.setVisibility(View.GONE);
                        bStop.setVisibility(View.INVISIBLE);
                        seekBar.setProgress(0);
                        util.getTextView(act, R.id.tvSeekPlay).setText("00:00");
                        pos = 0;
                    }

                }
            }

        });

        // The first MSG_PLAY; the handler keeps retrying until the surface exists.
        ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_PLAY), 10);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: {

                onBackPressed();

                break;
            }
            case R.id.btnHome: {

                Intent intent = new Intent(act, MainActivity.class);

                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the
                // screens above it, and this screen then finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                util.callActivityNoAnim(act, intent);

                finish();

                break;
            }
            case R.id.btnPlay: {
                isPlaying = true;
                bStart.setVisibility(View.GONE);
                bPause.setVisibility(View.VISIBLE);
                bStop.setVisibility(View.VISIBLE);

                // pos is 0 after stop or end of playback, when the player is already released, so
                // MSG_PLAY builds a new one. A nonzero pos comes from pause, and the existing
                // player resumes from that point.
                if (pos == 0) {
                    ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_PLAY), 10);
                } else {
                    mMediaPlayer.seekTo(pos);
                    mMediaPlayer.start();
                    updateHandler.postDelayed(updateVideoTime, 100);
                }
                break;
            }
            case R.id.btnPause: {
                // The position is saved before pausing so that the play button can seekTo it
                // later.
                pos = mMediaPlayer.getCurrentPosition();
                mMediaPlayer.pause();
                bStart.setVisibility(View.VISIBLE);
                bPause.setVisibility(View.GONE);
                bStop.setVisibility(View.VISIBLE);
                isPlaying = false;

                break;
            }
            case R.id.btnStop: {
                isPlaying = false;
                // Releases the player. isRelease and pos = 0 make the next play build a fresh
                // player.
                mMediaPlayer.stop();
                mMediaPlayer.release();
                isRelease = true;
                bStart.setVisibility(View.VISIBLE);
                bPause.setVisibility(View.GONE);
                bStop.setVisibility(View.INVISIBLE);
                seekBar.setProgress(0);
                util.getTextView(act, R.id.tvSeekPlay).setText("00:00");
                pos = 0;

                break;
            }
            case R.id.btnList: {

                onBackPressed();

                break;
            }

        }

    }

    /**
     * Writes the bitmap as PNG into the file named by getOutputMediaFile. It logs and returns when
     * that method returns null, and it logs write errors without rethrowing them.
     */
    private void storeImage(Bitmap image) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            DLog.d("Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            DLog.d("File not found: " + e.getMessage());
        } catch (IOException e) {
            DLog.d("Error accessing file: " + e.getMessage());
        }
    }


    @SuppressLint("SimpleDateFormat")
    private File getOutputMediaFile() {
        // Returns null only when the external storage root is missing and cannot be created.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString());

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // The file is named XCOP_yyyyMMdd_HHmm inside a per-day folder yyyy_MM_dd under
        // PATH_DOWNLOAD_IMAGE.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
        String folderStamp = new SimpleDateFormat("yyyy_MM_dd").format(new Date());


        String mImageName = "XCOP_" + timeStamp + ".jpg";
        File fDownFolder = new File(Constants.PATH_DOWNLOAD_IMAGE + File.separator + folderStamp);

        if (!fDownFolder.isDirectory()) {
            // mkdir creates only the last level, so PATH_DOWNLOAD_IMAGE must already exist; Intro
            // creates it at startup.
            fDownFolder.mkdir();
        }

        return new File(Constants.PATH_DOWNLOAD_IMAGE + File.separator + folderStamp + File.separator + mImageName);
    }


    /**
     * Draws the view into a bitmap of the view's current size, raising its Z-order only during the
     * draw. surfaceDestroyed does nothing, so the surfaceCreated(null) call only sets isReady to
     * true again.
     */
    public Bitmap getBitmap(SurfaceView renderer) {
        Bitmap b = Bitmap.createBitmap(renderer.getWidth(), renderer.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        surfaceDestroyed(null);
        renderer.setZOrderOnTop(true);
        renderer.draw(c);
        renderer.setZOrderOnTop(false);
        surfaceCreated(null);
        return b;
    }

    /*
     * This method is use to take the screenshot from our view i.e. what it
     * shows on the screen
     */
    public Bitmap takeScreenshot() {
        // Returns the root view's drawing cache, and the cache stays enabled afterwards.
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    //RTSP
    private void RtspStream(String url) {
        // The handler calls this method only after isReady is true; while isReady is false the
        // method does nothing.
        if (isReady) {
            try {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(act, Uri.parse(url));
                // Binds the video output to the SurfaceView, which is why playback waits for
                // surfaceCreated.
                mMediaPlayer.setDisplay(surfaceHolder);
                mMediaPlayer.setLooping(false);
                // A file the player cannot decode ends here: the loading dialog closes, the user is
                // told and the screen closes. Returning true keeps the completion listener from
                // stopping the failed player.
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        dialog_dismiss();
                        util.setShowToast(act, util.getString(act, R.string.MSG_FILE_PLAY_FAIL), Toast.LENGTH_SHORT);
                        onBackPressed();
                        return true;
                    }
                });
                // Runs once prepareAsync finishes. The duration in milliseconds becomes the seek
                // bar max, so progress and position share units. For example, 93500 ms is shown as
                // "01:33".
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        dialog_dismiss();
                        mp.start();

                        long finalTime = mMediaPlayer.getDuration();
                        DLog.v("jino finalTime = " + finalTime);
                        TextView tvTotalTime = (TextView) findViewById(R.id.tvSeekTotal);
                        String hour = String.format("%02d", finalTime / 1000 / 3600);
                        String Min = String.format("%02d", finalTime / 1000 / 60 % 60);
                        String Sec = String.format("%02d", finalTime / 1000 % 60);
                        tvTotalTime.setText(Min + ":" + Sec);

                        seekBar.setMax((int) finalTime);
                        seekBar.setProgress(0);
                        isPlaying = true;
                        // Re-enables the seek bar listeners for this new player.
                        isRelease = false;
                        updateHandler.postDelayed(updateVideoTime, 100);

                    }
                });

                // Natural end of file. It gets the same reset as the stop button, so the play
                // button can rebuild the player.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        if (mMediaPlayer != null) {
                            isPlaying = false;
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                            isRelease = true;
                            bStart.setVisibility(View.VISIBLE);
                            bPause.setVisibility(View.GONE);
                            bStop.setVisibility(View.INVISIBLE);
                            seekBar.setProgress(0);
                            util.getTextView(act, R.id.tvSeekPlay).setText("00:00");
                            pos = 0;
                        }
                    }
                });
                // Returns at once. onPrepared or onError fires later, and the loading dialog stays
                // open until one of them closes it.
                mMediaPlayer.prepareAsync();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException
                    | IOException e) {
                DLog.d(e.getMessage());
                // A missing or unreadable file: the same as a file the player cannot decode.
                dialog_dismiss();
                util.setShowToast(act, util.getString(act, R.string.MSG_FILE_PLAY_FAIL), Toast.LENGTH_SHORT);
                onBackPressed();
            }

        }

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Unblocks the MSG_PLAY retry loop.
        isReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * isReady is not cleared here, so it stays true after the surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        // A pending MSG_PLAY would otherwise keep retrying, or build a player nothing releases.
        ComHandler.removeCallbacksAndMessages(null);

        super.onDestroy();

        // A player exists only if RtspStream ran.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            isRelease = true;
        }
    }

    /**
     * MSG_PLAY shows the loading dialog, then builds the player if the surface is ready and
     * otherwise reposts itself 10 ms later. The dialog is shown again on each retry.
     */
    class IncomingHandlerCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            iType = msg.what;

            switch (msg.what) {
                case MSG_PLAY: {
                    dialog_show();

                    if (isReady) {
                        RtspStream(VIDEO_URL);
                    } else {
                        ComHandler.sendMessageDelayed(ComHandler.obtainMessage(MSG_PLAY), 10);
                    }

                    break;
                }
            }
            return true;
        }
    }


}
