/*
 * Drives the phone-side downloads screens through the app's UI and checks listing order, tab
 * filtering, locking, deletion, playback, the image viewer and sharing by mail. Each test first
 * calls downloaded to write dated files under the event and driving download folders, then opens
 * the list from the main menu. The helpers run in a fixed order: openFolder calls openDownloads,
 * then dismisses the hint dialog that may cover the folder screen before it looks for file rows.
 * Playback is checked through the MediaPlayer in the player activity's mMediaPlayer field, which
 * is read by reflection.
 */
package net.elvotro.jinjin.xcop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.view.DownloadVideoActivity;
import net.elvotro.jinjin.xcop.view.DownloadVideoFileActivity;
import net.elvotro.jinjin.xcop.view.FilePlayerActivity;
import net.elvotro.jinjin.xcop.view.Image_Select;

public class DownloadsTest extends WithCamera {
    /**
     * Event file name whose date part matches the 2024_05_01 folder that downloaded writes it
     * into. Tests find its row by this exact text.
     */
    static final String VIDEO = "2024_05_01_08_01_00_EVT.MP4";
    /**
     * Both fields are set only by downloaded, so a test that uses them must call it first.
     */
    File folder;
    File video;

    /**
     * Writes three files: two in separate event date folders and one in a driving folder. The
     * event tab therefore has two rows (05_01 and 05_02) and the driving tab has one (04_30). The
     * contents are plain text, so any playback is described to the media player separately.
     */
    private void downloaded() throws Exception {
        folder = new File(Constants.PATH_DOWNLOAD_EVENT, "2024_05_01");
        video = write(new File(folder, VIDEO), "video");
        write(new File(Constants.PATH_DOWNLOAD_EVENT, "2024_05_02/2024_05_02_09_01_00_EVT.MP4"), "video");
        write(new File(Constants.PATH_DOWNLOAD_DRIVING, "2024_04_30/2024_04_30_07_01_00_DRV.MP4"), "video");
    }

    @Test
    public void thePhonesDateFoldersShowPerTabNewestFirst() throws Exception {
        downloaded();
        openDownloads();

        // Newest first is checked by screen position: the parent of the 2024_05_02 row must sit
        // above the parent of the 2024_05_01 row. The driving folder must not show on the event
        // tab.
        assertTrue(((View) row("2024_05_02").getParent()).getTop() < ((View) row("2024_05_01").getParent()).getTop());
        assertNull(row("2024_04_30"));
        host.click(R.id.btnTabDriving);
        // After the tab switch the test polls for up to 3 seconds until the driving folder appears
        // and the event folder is gone.
        assertTrue(host.idleUntil(() -> row("2024_04_30") != null && row("2024_05_01") == null, 3000));
    }

    @Test
    public void lockingAFileHidesItsDeleteAndItsFoldersDelete() throws Exception {
        downloaded();
        openFolder();

        // Tapping the row icon toggles the lock, which is kept as a preference keyed by the file
        // name with the value "true".
        host.click(row(VIDEO).findViewById(R.id.ivRowBody_Icon));

        assertEquals("true", new Util().getPreferences(host.app, VIDEO));
        assertEquals(View.GONE, row(VIDEO).findViewById(R.id.ivRowBody_Del).getVisibility());
        host.back();
        assertTrue(host.top() instanceof DownloadVideoActivity);
        host.idle(100);
        // Back on the folder list, the folder holding a locked file also loses its delete button,
        // while the other event folder keeps it. idle(100) lets the list redraw first.
        assertEquals(View.GONE, row("2024_05_01").findViewById(R.id.ivRowBody_Del).getVisibility());
        assertEquals(View.VISIBLE, row("2024_05_02").findViewById(R.id.ivRowBody_Del).getVisibility());

        // Reopening the folder and tapping the icon again unlocks the file, and its delete button
        // comes back.
        host.back();
        openFolder();
        host.click(row(VIDEO).findViewById(R.id.ivRowBody_Icon));
        assertEquals(View.VISIBLE, row(VIDEO).findViewById(R.id.ivRowBody_Del).getVisibility());
    }

    @Test
    public void deleteAsksAndRemovesTheFile() throws Exception {
        downloaded();
        // A second file in the same folder shows that delete removes only the chosen file.
        File other = write(new File(folder, "2024_05_01_08_02_00_EVT.MP4"), "video");
        openFolder();

        host.click(row(VIDEO).findViewById(R.id.ivRowBody_Del));
        // Delete first asks for confirmation with the MSG805 text, and nothing is removed until
        // confirm.
        assertEquals(host.app.getString(R.string.MSG805), message(alertShowing()));
        confirm();

        assertFalse(video.exists());
        assertTrue(other.exists());
        // The hint may appear again on this screen, so it is dismissed before the test waits for
        // the row to disappear.
        dismissHint();
        assertTrue(host.idleUntil(() -> row(VIDEO) == null, 3000));
    }

    @Test
    public void deleteOnAFolderRemovesItWithItsFilesAndSubfolders() throws Exception {
        downloaded();
        // A nested subfolder with its own file shows that folder delete is recursive.
        write(new File(folder, "2024_05_01_08/2024_05_01_08_05_00_EVT.MP4"), "video");
        openDownloads();

        host.click(row("2024_05_01").findViewById(R.id.ivRowBody_Del));
        confirm();

        assertFalse(folder.exists());
        assertTrue(host.idleUntil(() -> row("2024_05_01") == null && row("2024_05_02") != null, 3000));
    }

    @Test
    public void aVideoPlaysPausesResumesStopsAndSeeks() throws Exception {
        downloaded();
        // Gives the video's path a 20000 ms duration, which the player shows as 00:20, and a
        // preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, Uri.parse(video.getPath())), new ShadowMediaPlayer.MediaInfo(20000, 0));
        openFolder();

        host.click(row(VIDEO).findViewById(R.id.ivRowBody_Play));
        FilePlayerActivity player = (FilePlayerActivity) host.top();
        assertTrue(host.idleUntil(() -> state(player) == ShadowMediaPlayer.State.STARTED, 3000));
        assertEquals(VIDEO, text(player, R.id.tvTitle));
        assertEquals("00:20", text(player, R.id.tvSeekTotal));
        // Lets 300 ms of simulated playback pass, so the position at pause is above zero.
        host.idle(300);

        host.click(R.id.btnPause);
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(player));
        int pausedAt = media(player).getCurrentPosition();
        assertTrue(pausedAt > 0);
        host.click(R.id.btnPlay);
        assertEquals(ShadowMediaPlayer.State.STARTED, state(player));
        // Resuming continues from the paused position instead of restarting.
        assertTrue(media(player).getCurrentPosition() >= pausedAt);

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // The seek bar's listener is taken from its shadow and driven by hand. Starting a drag
        // pauses playback; stopping it seeks to the bar's progress, 15000 ms here, and resumes.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(player));
        seekBar.setProgress(15000);
        drag.onStopTrackingTouch(seekBar);
        host.idle(20);
        assertEquals(ShadowMediaPlayer.State.STARTED, state(player));
        assertTrue(media(player).getCurrentPosition() >= 15000);

        host.click(R.id.btnStop);
        // Stop moves the player to END, resets the elapsed label to 00:00 and shows the play
        // button again.
        assertEquals(ShadowMediaPlayer.State.END, state(player));
        assertEquals("00:00", text(player, R.id.tvSeekPlay));
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPlay).getVisibility());
    }

    @Test
    public void aVideoThatCannotBeOpenedOrDecodedSaysSoAndThePlayerCloses() throws Exception {
        downloaded();
        File broken = write(new File(folder, "2024_05_01_08_02_00_EVT.MP4"), "not a video");
        // Sets up two failures: the first video throws when its data source is set, and the second
        // has a negative preparation delay, so it stays in PREPARING until the test fires an
        // error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(host.app, Uri.parse(video.getPath())), new IOException("setDataSource failed."));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, Uri.parse(broken.getPath())), new ShadowMediaPlayer.MediaInfo(20000, -1));
        openFolder();

        host.click(row(VIDEO).findViewById(R.id.ivRowBody_Play));
        // A data source failure shows the play-failed toast and returns to the folder screen.
        assertTrue(toastSays(R.string.MSG_FILE_PLAY_FAIL));
        assertTrue(host.idleUntil(() -> host.top() instanceof DownloadVideoFileActivity, 3000));

        host.click(row(broken.getName()).findViewById(R.id.ivRowBody_Play));
        FilePlayerActivity player = (FilePlayerActivity) host.top();
        assertTrue(host.idleUntil(() -> state(player) == ShadowMediaPlayer.State.PREPARING, 3000));
        // An unsupported-media error during preparation also closes the player. A toast count of 2
        // shows that each failure raised its own toast.
        shadowOf(media(player)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        assertTrue(host.idleUntil(() -> host.top() instanceof DownloadVideoFileActivity, 3000));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aPictureOpensInTheImageViewer() throws Exception {
        downloaded();
        File picture = new File(folder, "2024_05_01_08_03_00.jpg");
        // A real 40x30 JPEG, so the decoded drawable in the viewer can be checked by its intrinsic
        // width of 40.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        openFolder();

        host.click(row(picture.getName()).findViewById(R.id.ivRowBody_Play));

        assertTrue(host.top() instanceof Image_Select);
        Drawable image = ((ImageView) host.top().findViewById(R.id.ivImage)).getDrawable();
        assertNotNull(image);
        assertEquals(40, image.getIntrinsicWidth());
        // The viewer must also have set its mAttacher field once the image is shown.
        assertNotNull(ReflectionHelpers.getField(host.top(), "mAttacher"));
    }

    @Test
    public void aLongPressSendsTheFileByMail() throws Exception {
        downloaded();
        openFolder();

        // A long press on a file row starts sharing, and idle(20) lets the intent go out.
        row(VIDEO).performLongClick();
        host.idle(20);

        // The first intent sent outside the app is a chooser that wraps an ACTION_SEND, whose
        // stream is the file URI of the video.
        Intent chooser = host.outside.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(video), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Opens the list from the main menu and waits up to 3 seconds for the first event folder row.
     * The wait result is not asserted, so a slow list fails later at the caller's row lookup.
     */
    private void openDownloads() {
        startApp();
        host.click(R.id.llMenuDownloadVideo);
        assertTrue(host.top() instanceof DownloadVideoActivity);
        host.idleUntil(() -> row("2024_05_01") != null, 3000);
    }

    /**
     * Opens the 2024_05_01 folder. The hint must be dismissed before the file row is awaited.
     */
    private void openFolder() {
        openDownloads();
        host.click(row("2024_05_01"));
        assertTrue(host.top() instanceof DownloadVideoFileActivity);
        dismissHint();
        assertTrue(host.idleUntil(() -> row(VIDEO) != null, 3000));
    }

    /** The hint about locking and mailing, until the user asks not to see it again. */
    private void dismissHint() {
        // Only an alert whose message is MSG812 is pressed, with its negative button. When no
        // alert shows, or a different one does, nothing happens.
        if (alertShowing() != null && message(alertShowing()).equals(host.app.getString(R.string.MSG812))) {
            press(alertShowing(), DialogInterface.BUTTON_NEGATIVE);
        }
    }

    private static MediaPlayer media(FilePlayerActivity player) {
        // Reads the activity's private player field by reflection, and the value can be null.
        return ReflectionHelpers.getField(player, "mMediaPlayer");
    }

    private static ShadowMediaPlayer.State state(FilePlayerActivity player) {
        // Returns null when the activity holds no player, so idleUntil conditions can poll it
        // without throwing.
        return media(player) == null ? null : shadowOf(media(player)).getState();
    }
}
