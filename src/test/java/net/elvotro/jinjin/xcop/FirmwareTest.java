/*
 * Exercises the firmware update screen against a FirmwareServer and a DashCamera: downloads go
 * from the server into the phone's firmware folder, and uploads go from that folder to the camera.
 * Before each test a fresh temporary tree of served files is written under per-language and
 * per-model folders, and the server starts on a free port. After each test the server stops and
 * the JVM proxy properties are cleared. Which download and update buttons are enabled is the main
 * observable, and tests poll it as lists arrive.
 */
package net.elvotro.jinjin.xcop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.view.MainActivity;
import net.elvotro.jinjin.xcop.view.SettingUpdateActivity;

import standin.DashCamera;
import standin.FirmwareServer;

/**
 * The firmware screen against the firmware server stand-in, which the app's own URLs reach
 * through the JVM's proxy setting, and against the dash camera stand-in.
 */
public class FirmwareTest extends WithCamera {
    /**
     * Firmware file name for the R750 in the first served folder. Downloads save it under /RU/R750
     * with the same name.
     */
    static final String BIN = "XCOP_R750(RevM1.0.6).bin";
    File served;
    FirmwareServer server;

    @Before
    public void startFirmwareServer() throws Exception {
        // The served tree holds three R750 files (firmware, rd0, db) in one folder and only an
        // R700 firmware in the other. Switching language and model therefore changes which
        // download buttons are enabled.
        served = Files.createTempDirectory("firmware").toFile();
        write(new File(served, "firmware-ru.example/R750/" + BIN), "firmware 1.0.6");
        write(new File(served, "firmware-ru.example/R750/XCOP_R750(RevM06).rd0"), "radar 06");
        write(new File(served, "firmware-ru.example/R750/XCOP_R750_20240601.db"), "db 20240601");
        write(new File(served, "firmware-lt.example/R700/XCOP_R700(RevM1.0.7).bin"), "firmware 1.0.7");
        server = new FirmwareServer(served);
        // start(0) binds any free port and returns it, and the proxy properties then point there.
        proxyTo(server.start(0));
    }

    @After
    public void stopFirmwareServer() {
        server.stop();
        // Cleared so that the proxy pointing at this test's server does not carry into later tests
        // in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void downloadSavesAMissingFileAndAsksForTheListAgain() throws Exception {
        SettingUpdateActivity update = openFirmware();
        // A download button is enabled for each file the server lists and the phone lacks.
        assertTrue(host.idleUntil(() -> enabled(update, R.id.btnDownloadBB), 5000));
        assertTrue(enabled(update, R.id.btnDownloadRD) && enabled(update, R.id.btnDownloadDB));

        host.click(R.id.btnDownloadBB);

        File saved = new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/RU/R750/" + BIN);
        // After the download the BB button turns off while RD stays on, and the saved bytes must
        // equal the served copy.
        assertTrue(host.idleUntil(() -> saved.isFile() && !enabled(update, R.id.btnDownloadBB), 5000));
        assertArrayEquals(Files.readAllBytes(new File(served, "firmware-ru.example/R750/" + BIN).toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(enabled(update, R.id.btnDownloadRD));
    }

    @Test
    public void theLanguageAndModelPickTheServerAndItsFolder() throws Exception {
        SettingUpdateActivity update = openFirmware();
        assertTrue(host.idleUntil(() -> enabled(update, R.id.btnDownloadRD), 5000));

        // Item 1 in the language dialog picks the second served folder, which has no rd0, so RD
        // turns off. Item 1 in the model dialog then picks R700, whose only file is the firmware.
        host.click(R.id.btnVesionSelect);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(host.idleUntil(() -> !enabled(update, R.id.btnDownloadRD), 5000));
        host.click(R.id.btnModelSelect);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertTrue(host.idleUntil(() -> enabled(update, R.id.btnDownloadBB), 5000));
        assertFalse(enabled(update, R.id.btnDownloadRD));
        host.click(R.id.btnDownloadBB);
        // The saved path uses LT and R700, which shows that both choices feed the download folder.
        assertTrue(host.idleUntil(() -> new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/LT/R700/XCOP_R700(RevM1.0.7).bin").isFile(), 5000));
    }

    @Test
    public void aDroppedDownloadLeavesNoFileAndIsOfferedAgain() throws Exception {
        SettingUpdateActivity update = openFirmware();
        assertTrue(host.idleUntil(() -> enabled(update, R.id.btnDownloadBB), 5000));
        // dropAfter set to 4 makes the server cut the transfer. The app must report failure, leave
        // no partial file and re-enable the button.
        server.dropAfter = 4;

        host.click(R.id.btnDownloadBB);

        assertTrue(toastSays(R.string.MSG_FILE_DOWNLOAD_FAIL));
        assertFalse(new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/RU/R750/" + BIN).exists());
        assertTrue(host.idleUntil(() -> enabled(update, R.id.btnDownloadBB), 5000));
    }

    @Test
    public void anUnreachableServerShowsTheError() throws Exception {
        // The socket is bound and then closed at the end of the block, leaving a port with no
        // listener. The proxy connection then fails and WS_ERR_100 is shown.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        openFirmware();

        assertTrue(toastSays(R.string.WS_ERR_100));
    }

    @Test
    public void onlyFilesOfAnotherVersionCanUpdateAndTheCameraBurnsTheFirmware() throws Exception {
        // The phone holds firmware 1.0.6, radar RevM05 and db 20240501. The assertions require
        // only the firmware to differ from what the R750 camera reports, so only its update button
        // is enabled.
        File bin = write(new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/RU/R750/" + BIN), "firmware 1.0.6");
        write(new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/RU/R750/XCOP_R750(RevM05).rd0"), "radar 05");
        write(new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/RU/R750/XCOP_R750_20240501.db"), "db 20240501");
        openSettings(DashCamera.R750);
        host.click(R.id.llUpdate);
        SettingUpdateActivity update = (SettingUpdateActivity) host.top();

        assertEquals(View.VISIBLE, update.findViewById(R.id.llUpdate).getVisibility());
        assertTrue(enabled(update, R.id.btnUpdateBB));
        assertFalse(enabled(update, R.id.btnUpdateRD));
        assertFalse(enabled(update, R.id.btnUpdateDB));
        host.click(R.id.btnUpdateBB);

        // A firmware update ends the connection: within 15 seconds the app must be back on the
        // main screen with the connect entry deselected. The card must then hold r_firmware.bin
        // with the phone file's bytes.
        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity
                && !host.top().findViewById(R.id.llMenuConnect).isSelected(), 15000));
        assertTrue(ShadowToast.showedToast(host.app.getString(R.string.MSG_FILE_UPGRADE_SUCESS)));
        assertArrayEquals(Files.readAllBytes(bin.toPath()), Files.readAllBytes(new File(card, "r_firmware.bin").toPath()));
    }

    @Test
    public void anUploadWhoseMd5DiffersFails() throws Exception {
        File rd = write(new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/RU/R750/XCOP_R750(RevM06).rd0"), "radar 06");
        openSettings(DashCamera.R750);
        host.click(R.id.llUpdate);
        SettingUpdateActivity update = (SettingUpdateActivity) host.top();

        // Writing 'R' over the first byte keeps the length but changes the contents. The card must
        // not keep r_rd.bin, and the update screen stays open.
        update.findViewById(R.id.btnUpdateRD).performClick();
        // the file changes on the phone after its md5 went out with the request
        try (RandomAccessFile changed = new RandomAccessFile(rd, "rw")) {
            changed.write('R');
        }

        assertTrue(toastSays(R.string.MSG_FILE_UPGRADE_FAIL));
        assertFalse(new File(card, "r_rd.bin").exists());
        assertTrue(host.top() instanceof SettingUpdateActivity);
    }

    @Test
    public void anUploadWhoseDataLinkFailsSaysSo() throws Exception {
        write(new File(Constants.PATH_DOWNLOAD_FIRMWARE + "/RU/R750/XCOP_R750(RevM06).rd0"), "radar 06");
        openSettings(DashCamera.R750);
        host.click(R.id.llUpdate);
        // Closing the camera's data port before the click makes the transfer fail. The progress
        // dialog must be closed, and the user stays on the update screen.
        camera.closeDataPort();

        host.click(R.id.btnUpdateRD);

        assertTrue(toastSays(R.string.MSG_FILE_UPGRADE_FAIL));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.top() instanceof SettingUpdateActivity);
    }

    /**
     * Reaches the update screen through the main menu's settings without connecting a camera, so
     * only the download server is involved.
     */
    private SettingUpdateActivity openFirmware() {
        startApp();
        host.click(R.id.llMenuSetting);
        host.click(R.id.llUpdate);
        return (SettingUpdateActivity) host.top();
    }

    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static boolean enabled(SettingUpdateActivity update, int id) {
        return update.findViewById(id).isEnabled();
    }
}
