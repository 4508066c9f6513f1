/*
 * Drives the camera-side recordings screens against a connected DashCamera. record places files on
 * the camera's card, openCameraList connects and opens the folder list, and openFolder opens the
 * 2024_05_01 event folder. Tests cover listing per tab, joining a long listing, the download or
 * play choice per row, downloads checked by md5, cancelling, deleting, and how a camera error or
 * leaving the screen ends or resumes the session. Some tests step the looper or the AsyncTask
 * executor by hand, so that a change lands between a download and its report.
 */
package net.elvotro.jinjin.xcop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.view.BlackboxVideoActivity;
import net.elvotro.jinjin.xcop.view.BlackboxVideoFileActivity;
import net.elvotro.jinjin.xcop.view.FilePlayerActivity;
import net.elvotro.jinjin.xcop.view.MainActivity;

import standin.DashCamera;

public class RecordingsTest extends WithCamera {
    /**
     * Event folder on the card. Its row shows as 2024_05_01, and its files download into the
     * phone's 2024_05_01 event folder.
     */
    static final String FOLDER = "EVENT/2024_05_01_08_00_00/";
    static final String FILE = "2024_05_01_08_01_00_EVT.MP4";

    @Test
    public void theCameraListsItsEventFoldersNewestFirstAndEachTab() throws Exception {
        record(FOLDER + FILE);
        record("EVENT/2024_05_02_09_00_00/2024_05_02_09_01_00_EVT.MP4");
        // A folder named ~recording must not be listed, which leaves two event rows.
        record("EVENT/~recording/2024_05_03_10_01_00_EVT.MP4");
        record("DRIVING/2024_04_30_07_00_00/2024_04_30_07_01_00_DRV.MP4");
        BlackboxVideoActivity list = openCameraList();

        // The camera is not recording while the list is open.
        assertFalse(camera.isRecording());
        assertEquals(2, rows(list));
        assertTrue(((View) row("2024_05_02").getParent()).getTop() < ((View) row("2024_05_01").getParent()).getTop());
        assertNull(row("~recording"));

        host.click(R.id.btnTabDriving);
        assertTrue(host.idleUntil(() -> row("2024_04_30") != null, 5000));
        assertEquals(1, rows(list));
        host.click(R.id.btnTabParking);
        // The card's PARKING folder holds no recordings, so its tab shows zero rows, and the tab
        // stays selected.
        assertTrue(host.idleUntil(() -> rows(list) == 0, 5000));
        assertTrue(list.findViewById(R.id.btnTabParking).isSelected());
    }

    @Test
    public void aListingLongerThanOneReadIsJoined() throws Exception {
        // 28 folders make a listing longer than one read from the camera. The adapter count,
        // unlike the on-screen child count, includes all of them.
        for (int day = 1; day <= 28; day++) {
            record(String.format("EVENT/2024_02_%02d_08_00_00/2024_02_%02d_08_01_00_EVT.MP4", day, day));
        }
        BlackboxVideoActivity list = openCameraList();

        assertEquals(28, ((RecyclerView) list.findViewById(R.id.rcvList)).getAdapter().getItemCount());
    }

    @Test
    public void theRecordedVideosNeedAConnection() {
        MainActivity main = startApp();
        host.click(R.id.llMenuBlackBoxVideo);

        // Without a connection, the entry shows the MSG804 alert.
        assertEquals(main.getString(R.string.MSG804), message(alertShowing()));
    }

    @Test
    public void aFolderListsItsFilesWithDownloadOrPlay() throws Exception {
        record(FOLDER + FILE);
        record(FOLDER + "2024_05_01_08_02_00_EVT.MP4");
        // The second file already exists on the phone, so its row offers play instead of download,
        // while the first offers download.
        write(new File(Constants.PATH_DOWNLOAD_EVENT + "/2024_05_01/2024_05_01_08_02_00_EVT.MP4"), "downloaded");
        openFolder();

        assertEquals("2024_05_01", text(host.top(), R.id.tvFolder));
        // The description must start with a yyyy-MM-dd date followed by a space.
        assertTrue(((android.widget.TextView) row(FILE).findViewById(R.id.tvRowBody_Desc)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));
        assertEquals(View.VISIBLE, row(FILE).findViewById(R.id.ivRowBody_Down).getVisibility());
        assertEquals(View.GONE, row(FILE).findViewById(R.id.ivRowBody_Play).getVisibility());
        assertEquals(View.GONE, row("2024_05_01_08_02_00_EVT.MP4").findViewById(R.id.ivRowBody_Down).getVisibility());
        assertEquals(View.VISIBLE, row("2024_05_01_08_02_00_EVT.MP4").findViewById(R.id.ivRowBody_Play).getVisibility());
    }

    @Test
    public void downloadStoresTheFileAndTheRowTurnsToPlay() throws Exception {
        File recording = record(FOLDER + FILE);
        openFolder();

        host.click(row(FILE).findViewById(R.id.ivRowBody_Down));

        File phone = new File(Constants.PATH_DOWNLOAD_EVENT + "/2024_05_01/" + FILE);
        assertTrue(toastSays(R.string.MSG_FILE_DOWNLOAD_SUCESS));
        // Success means a toast plus a byte-for-byte match with the card's file. idle(50) then
        // lets the row switch to play.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(phone.toPath())));
        host.idle(50);
        assertEquals(View.VISIBLE, row(FILE).findViewById(R.id.ivRowBody_Play).getVisibility());
    }

    @Test
    public void aDownloadWhoseMd5DiffersIsRemoved() throws Exception {
        record(FOLDER + FILE);
        openFolder();
        File phone = new File(Constants.PATH_DOWNLOAD_EVENT + "/2024_05_01/" + FILE);
        // The file's size on the card, used to tell when the phone copy is complete before it is
        // altered.
        long size = new File(card, FOLDER + FILE).length();

        row(FILE).findViewById(R.id.ivRowBody_Down).performClick();
        // the download runs; the camera's report of it waits on the main looper while the bytes
        // change on the phone
        assertTrue(host.runTasksUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 5000));
        // waitFor polls the real clock instead of the looper, so the download can finish writing
        // while its report waits. The 300 ms sleep adds margin before one byte is appended.
        assertTrue(waitFor(() -> phone.length() == size));
        Thread.sleep(300);
        try (FileOutputStream out = new FileOutputStream(phone, true)) {
            out.write('x');
        }

        // The appended byte makes the md5 differ, so the app reports failure and deletes the phone
        // file.
        assertTrue(toastSays(R.string.MSG_FILE_DOWNLOAD_FAIL));
        assertFalse(phone.exists());
    }

    @Test
    public void playingAFileWhileADownloadRunsKeepsBothFiles() throws Exception {
        File recording = record(FOLDER + FILE);
        String other = "2024_05_01_08_02_00_EVT.MP4";
        record(FOLDER + other);
        File played = write(new File(Constants.PATH_DOWNLOAD_EVENT + "/2024_05_01/" + other), "downloaded");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, Uri.parse(played.getPath())), new ShadowMediaPlayer.MediaInfo(20000, 0));
        openFolder();

        // Both clicks are made directly. Playing the other, already downloaded file must not
        // disturb the running download, and the download must not touch the played file.
        row(FILE).findViewById(R.id.ivRowBody_Down).performClick();
        row(other).findViewById(R.id.ivRowBody_Play).performClick();

        assertTrue(host.idleUntil(() -> host.top() instanceof FilePlayerActivity, 5000));
        assertTrue(toastSays(R.string.MSG_FILE_DOWNLOAD_SUCESS));
        File phone = new File(Constants.PATH_DOWNLOAD_EVENT + "/2024_05_01/" + FILE);
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(phone.toPath())));
        assertEquals("downloaded", new String(Files.readAllBytes(played.toPath()), "UTF-8"));
    }

    @Test
    public void cancelBeforeTheDataConnectionIsMadeClosesTheDownload() throws Exception {
        record(FOLDER + FILE);
        openFolder();

        row(FILE).findViewById(R.id.ivRowBody_Down).performClick();
        // the download's connection is not yet made when the user cancels
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        assertTrue(host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 5000));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        host.click(progress.getButton(DialogInterface.BUTTON_NEGATIVE));

        assertFalse(progress.isShowing());
        assertTrue(host.top() instanceof BlackboxVideoFileActivity);
    }

    @Test
    public void entriesOutsideThePhoneFolderAreSkipped() throws Exception {
        record(FOLDER + FILE);
        record("EVENT/2024_05_01_08_00_00/2024_06_01_08_02_00_EVT.MP4");
        File elsewhere = Files.createTempDirectory("elsewhere").toFile();
        new File(Constants.PATH_DOWNLOAD_EVENT).mkdirs();
        // A symlink points the phone's 2024_06_01 folder outside the download tree. The camera
        // file whose date maps to it must be left out of the list.
        Files.createSymbolicLink(new File(Constants.PATH_DOWNLOAD_EVENT, "2024_06_01").toPath(), elsewhere.toPath());
        openFolder();

        assertNotNull(row(FILE));
        assertNull(row("2024_06_01_08_02_00_EVT.MP4"));
    }

    @Test
    public void deleteRemovesTheFileFromTheCameraAndTheList() throws Exception {
        File recording = record(FOLDER + FILE);
        record(FOLDER + "2024_05_01_08_02_00_EVT.MP4");
        openFolder();

        host.click(row(FILE).findViewById(R.id.ivRowBody_Del));
        // Delete on the camera asks with MSG806. After confirm, the row goes, its neighbour stays
        // and the card file is gone.
        assertEquals(host.app.getString(R.string.MSG806), message(alertShowing()));
        confirm();

        assertTrue(host.idleUntil(() -> row(FILE) == null && row("2024_05_01_08_02_00_EVT.MP4") != null, 5000));
        assertFalse(recording.exists());
    }

    @Test
    public void aCameraErrorEndsTheSession() throws Exception {
        File recording = record(FOLDER + FILE);
        openFolder();
        host.click(row(FILE).findViewById(R.id.ivRowBody_Del));
        // The card file is removed before confirming, so the camera's reply to the delete is an
        // error, and the session must end back on the main screen.
        recording.delete();

        confirm();

        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity, 5000));
        assertTrue(host.idleUntil(() -> !host.top().findViewById(R.id.llMenuConnect).isSelected(), 5000));
    }

    @Test
    public void backOnTheMainScreenRecordingStartsAgain() throws Exception {
        record(FOLDER + FILE);
        openFolder();

        host.back();
        assertTrue(host.top() instanceof BlackboxVideoActivity);
        host.back();

        assertTrue(host.top() instanceof MainActivity);
        // Polls until the camera reports recording again after both list screens are left.
        assertTrue(host.idleUntil(camera::isRecording, 5000));
    }

    @Test
    public void aTabStillWaitingForTheSessionIsDroppedWhenTheScreenCloses() throws Exception {
        record(FOLDER + FILE);
        BlackboxVideoActivity list = openCameraList();
        // without a PARKING folder on the card the camera answers with an error and the session ends
        assertTrue(new File(card, "PARKING").delete());
        host.click(R.id.btnTabParking);
        // getSocketState turning false shows that the session ended after the error.
        assertTrue(host.idleUntil(() -> !list.getSocketState(), 5000));

        host.click(R.id.btnTabDriving);

        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity, 5000));
        assertTrue(list.isDestroyed());
        // Once the screen closes, ComHandler must hold no pending message with code 3, so the
        // waiting tab request does not outlive the destroyed activity.
        assertFalse(((Handler) ReflectionHelpers.getField(list, "ComHandler")).hasMessages(3));
    }

    private BlackboxVideoActivity openCameraList() throws Exception {
        connect(DashCamera.R750);
        host.click(R.id.llMenuBlackBoxVideo);
        assertTrue(host.idleUntil(() -> host.top() instanceof BlackboxVideoActivity, 5000));
        BlackboxVideoActivity list = (BlackboxVideoActivity) host.top();
        // The wait for rows is not asserted, and idle(100) lets the list settle before tests read
        // row positions.
        host.idleUntil(() -> rows(list) > 0, 3000);
        host.idle(100);
        return list;
    }

    private void openFolder() throws Exception {
        openCameraList();
        host.click(row("2024_05_01"));
        assertTrue(host.top() instanceof BlackboxVideoFileActivity);
        assertTrue(host.idleUntil(() -> row(FILE) != null, 5000));
    }

    /**
     * Polls the condition every 5 ms on the real clock for up to 5 seconds and returns its final
     * value, whether it became true or not.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }

    private static int rows(BlackboxVideoActivity list) {
        // Counts only the attached child views laid out on screen, not the adapter's items.
        return ((RecyclerView) list.findViewById(R.id.rcvList)).getChildCount();
    }
}
