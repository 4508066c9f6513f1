/*
 * Drives the app's setting screens against a DashCamera on the loopback address, through
 * WithCamera: each test connects to an R750 or R700, opens SettingActivity and from it the video,
 * detection or system screen, and edits rows through list dialogs, check views and text fields.
 * Edits land at once in the shared map from AppConfig.getInstance().getHmSetting(). The camera
 * only gets them when the setting screens are left for MainActivity, so writeSettings makes that
 * round trip and reopens the settings. Rows are found by their visible title, and many asserts
 * lean on the factory values in DashCamera.DEFAULTS.
 */
package net.elvotro.jinjin.xcop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.view.MainActivity;
import net.elvotro.jinjin.xcop.view.SettingActivity;
import net.elvotro.jinjin.xcop.view.SettingDetectionActivity;
import net.elvotro.jinjin.xcop.view.SettingSystemActivity;
import net.elvotro.jinjin.xcop.view.SettingVideoActivity;

import standin.DashCamera;

public class SettingsTest extends WithCamera {

    @Test
    public void readingTheSettingsAsksEveryNameOfTheR750List() throws Exception {
        openSettings(DashCamera.R750);

        // The camera starts with recording on and only message 514 turns it off, so false here
        // shows the app stopped recording to read the settings.
        assertFalse(camera.isRecording());
        // Each name is also the assert message, so a mismatch says which setting differs.
        Map<String, String> read = AppConfig.getInstance().getHmSetting();
        for (String name : Constants.AMBA_GET_SETTING_TYPE_750) {
            assertEquals(name, camera.getSetting(name), read.get(name));
        }
        // The dialog shown while the settings were read must already be closed once the last name
        // is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anR700ReadsAndShowsOnlyItsOwnList() throws Exception {
        openSettings(DashCamera.R700);

        Map<String, String> read = AppConfig.getInstance().getHmSetting();
        for (String name : Constants.AMBA_GET_SETTING_TYPE_700) {
            assertEquals(name, camera.getSetting(name), read.get(name));
        }
        // rdXBandEnable is one of DashCamera.R750_ONLY, so an R700 camera has no such setting and
        // the map must hold nothing under it.
        assertNull(read.get("rdXBandEnable"));
        host.click(R.id.llDetectionSetting);
        assertTrue(host.top() instanceof SettingDetectionActivity);
        // The R700 detection screen keeps the police posts row but has no X band row, which only
        // the R750 list backs.
        assertNotNull(settingRow("Police posts"));
        assertNull(settingRow("X band"));
    }

    @Test
    public void notConnectedTheSettingEntriesNeedAConnection() {
        startApp();
        host.click(R.id.llMenuSetting);
        assertTrue(host.top() instanceof SettingActivity);

        for (int entry : new int[]{R.id.llVideoSetting, R.id.llDetectionSetting, R.id.llSystem}) {
            // Each entry must answer with the MSG804 alert and, once it is confirmed, leave
            // SettingActivity on top instead of opening its screen.
            host.click(entry);
            assertEquals(host.app.getString(R.string.MSG804), message(alertShowing()));
            confirm();
            assertTrue(host.top() instanceof SettingActivity);
        }
    }

    @Test
    public void theVideoScreenShowsTheCameraValuesAndEditsThem() throws Exception {
        openSettings(DashCamera.R750);
        host.click(R.id.llVideoSetting);
        assertTrue(host.top() instanceof SettingVideoActivity);
        Map<String, String> edited = AppConfig.getInstance().getHmSetting();

        // 10 is psLcdBrightness in DashCamera.DEFAULTS, so the button shows the value read from
        // the camera.
        Button brightness = settingRow("LCD brightness").findViewById(R.id.btnRowBody_Select1);
        assertEquals("10", brightness.getText().toString());
        host.click(brightness);
        // Item 4 of the brightness list gives the value 5; map and button change at once, with
        // nothing sent to the camera yet.
        choose(4);
        assertEquals("5", edited.get("psLcdBrightness"));
        assertEquals("5", brightness.getText().toString());

        View microphone = settingRow("Microphone").findViewById(R.id.ivRowBody_Check);
        // micMute is 0 by default and the check starts selected, so selected means the microphone
        // is on; one tap writes micMute 1.
        assertTrue(microphone.isSelected());
        host.click(microphone);
        assertEquals("1", edited.get("micMute"));

        ((EditText) settingRow("Car number").findViewById(R.id.edtRowBody_Input)).setText("AB123");
        assertEquals("AB123", edited.get("carNumber"));
        ((EditText) settingRow("Car number").findViewById(R.id.edtRowBody_Input)).setText("AB-1");
        assertEquals(host.app.getString(R.string.MSG929), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pairedRowsKeepTheirEnableKeysInStep() throws Exception {
        openSettings(DashCamera.R750);
        host.click(R.id.llVideoSetting);
        Map<String, String> edited = AppConfig.getInstance().getHmSetting();

        pick("Motion detection (parking)", R.id.btnRowBody_Select1, 0);
        assertEquals("0", edited.get("pmMdEnable"));
        // One pick can write two keys: item 1 sets the enable flag 1 and pmAutoEnterTime 0, down
        // from the default 5.
        pick("Auto parking mode", R.id.btnRowBody_Select1, 1);
        assertEquals("1", edited.get("pmAutoEnterEnable"));
        assertEquals("0", edited.get("pmAutoEnterTime"));
        // Item 5 sets ldwsEnable 1 together with ldwsSpeedLimit 60, from a default of 30.
        pick("Lane departure warning", R.id.btnRowBody_Select1, 5);
        assertEquals("1", edited.get("ldwsEnable"));
        assertEquals("60", edited.get("ldwsSpeedLimit"));
        // Item 3 turns battery protection on at 10.2 volts, and the button shows the voltage with
        // a V after it.
        pick("Battery protection", R.id.btnRowBody_Select1, 3);
        assertEquals("1", edited.get("sgBatSafeEnable"));
        assertEquals("10.2", edited.get("sgBatSafeVoltage"));
        assertEquals("10.2V", ((Button) settingRow("Battery protection").findViewById(R.id.btnRowBody_Select1)).getText().toString());
        // Select2 is the row's second button: item 6 writes nightModeOffTime 6 (default 7).
        pick("Night mode", R.id.btnRowBody_Select2, 6);
        assertEquals("6", edited.get("nightModeOffTime"));

        // One back only returns to SettingActivity, so nothing is written yet and the detection
        // entry is reachable.
        host.back();
        host.click(R.id.llDetectionSetting);
        // Both buttons of the zones row drive the two rdAAF keys: item 3 of Select4 gives rdAAF1
        // 30, then item 5 of Select2 gives rdAAF2 50 and moves rdAAF1 along to 60.
        pick("Anti-false-alarm zones", R.id.btnRowBody_Select4, 3);
        assertEquals("30", edited.get("rdAAF1"));
        pick("Anti-false-alarm zones", R.id.btnRowBody_Select2, 5);
        assertEquals("50", edited.get("rdAAF2"));
        assertEquals("60", edited.get("rdAAF1"));
    }

    @Test
    public void writingSendsEveryEditAndRecordingStartsAgain() throws Exception {
        openSettings(DashCamera.R750);
        // Read first, to show that a write without time sync leaves the camera's clock as it was.
        String cameraTime = camera.getSetting("time");
        host.click(R.id.llVideoSetting);
        pick("LCD brightness", R.id.btnRowBody_Select1, 4);
        // The first back returns to SettingActivity; the second leaves it, which sends every edit,
        // starts recording again and shows MainActivity.
        host.back();

        host.back();

        // Up to 20 s, since the edits go out as separate messages and DashCamera spaces its
        // replies at least 50 ms apart.
        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity && camera.isRecording(), 20000));
        assertEquals("5", camera.getSetting("psLcdBrightness"));
        assertEquals(cameraTime, camera.getSetting("time"));
        assertTrue(host.top().findViewById(R.id.llMenuConnect).isSelected());
    }

    @Test
    public void aBusyCameraGetsTheSettingAgainUntilItTakesIt() throws Exception {
        openSettings(DashCamera.R750);
        host.click(R.id.llVideoSetting);
        pick("LCD brightness", R.id.btnRowBody_Select1, 4);
        host.back();
        // For the next 1.5 s DashCamera answers every setting change with -21; the value still
        // arriving shows the app sends it again until the camera takes it.
        camera.busyFor(1500);

        host.back();

        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity && camera.isRecording(), 20000));
        assertEquals("5", camera.getSetting("psLcdBrightness"));
    }

    @Test
    public void anUploadEndedByAnErrorReplyClosesItsProgress() throws Exception {
        openSettings(DashCamera.R750);
        // Leaving at once, with nothing edited, still starts the write with a progress dialog,
        // which the test waits for before breaking the session.
        host.back();
        assertTrue(host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog progress = ShadowDialog.getLatestDialog();
        // the session token goes stale, so the camera answers the next setting with an error
        AppConfig.getInstance().setAuth_Token(AppConfig.getInstance().getAuth_Token() + 1);

        // DashCamera answers a token that does not match with rval -4; the app must still get back
        // to MainActivity and then close the held dialog within 2 s.
        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity, 10000));
        assertTrue(host.idleUntil(() -> !progress.isShowing(), 2000));
    }

    @Test
    public void withWifiTimeSyncTheCameraTakesThePhonesTime() throws Exception {
        openSettings(DashCamera.R750);
        String cameraTime = camera.getSetting("time");
        host.click(R.id.llVideoSetting);
        // useGpsTime goes to 0 before time sync is turned on.
        gpsTimeOff();
        host.click(settingRow("Phone time sync").findViewById(R.id.ivRowBody_Check));
        assertEquals("1", AppConfig.getInstance().getHmSetting().get("wifiTimeSync"));

        writeSettings();

        String written = camera.getSetting("time");
        assertNotEquals(cameraTime, written);
        // The written time keeps only whole seconds, so skew counts the dropped fraction plus the
        // whole write: written 12:00:00 with the clock now at 12:00:04.5 gives 4500 ms, inside the
        // 0 to 30000 window.
        long skew = System.currentTimeMillis() - new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(written).getTime();
        assertTrue(skew >= 0 && skew < 30000);
    }

    @Test
    public void aPickedDateAndTimeIsWrittenOnce() throws Exception {
        openSettings(DashCamera.R750);
        host.click(R.id.llVideoSetting);
        gpsTimeOff();
        host.click(settingRow("Time zone (GPS time)").findViewById(R.id.btnRowBody_Date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so this is 2 January 2025.
        date.updateDate(2025, 0, 2);
        host.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        host.click(settingRow("Time zone (GPS time)").findViewById(R.id.btnRowBody_Time));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(19, 5);
        host.click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        // timeYN is Y while the picked date and time wait to be sent; after the write it is N, so
        // the same time is not sent again.
        assertEquals("Y", AppConfig.getInstance().getHmSetting().get("timeYN"));

        writeSettings();

        // Seconds are 00 because the time picker sets only hours and minutes.
        assertEquals("2025/01/02 19:05:00", camera.getSetting("time"));
        assertEquals("0", camera.getSetting("useGpsTime"));
        assertEquals("N", AppConfig.getInstance().getHmSetting().get("timeYN"));
    }

    @Test
    public void factoryResetPutsTheCameraBackAndDisconnectsWithoutAnAlert() throws Exception {
        openSettings(DashCamera.R750);
        host.click(R.id.llVideoSetting);
        pick("LCD brightness", R.id.btnRowBody_Select1, 4);
        host.back();
        writeSettings();
        // The camera holds 5 before the reset, so its default 10 afterwards shows the reset
        // reached it.
        assertEquals("5", camera.getSetting("psLcdBrightness"));
        openSystem();

        askAndConfirm(R.id.btnFactorySet, R.string.MSG806);

        // After a reset the app returns to MainActivity disconnected, with llMenuConnect not
        // selected.
        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity
                && !host.top().findViewById(R.id.llMenuConnect).isSelected(), 10000));
        assertEquals("10", camera.getSetting("psLcdBrightness"));
        AlertDialog last = alertShowing();
        // No alert may be left showing, or if one is, it must not be MSG804.
        assertTrue(last == null || !message(last).equals(host.app.getString(R.string.MSG804)));
    }

    @Test
    public void formatEmptiesTheCard() throws Exception {
        // Put on the card before connecting, inside EVENT, one of the three folders DashCamera
        // creates and whose content it deletes on message 4.
        File recording = record("EVENT/2024_05_01_08_00_00/2024_05_01_08_01_00_EVT.MP4");
        openSettings(DashCamera.R750);
        openSystem();

        askAndConfirm(R.id.btnSdFormat, R.string.MSG808);

        assertTrue(toastSays(R.string.MSG924));
        assertFalse(recording.exists());
        // EVENT itself must remain and be empty, since the format deletes only what each card
        // folder holds.
        assertEquals(0, new File(card, "EVENT").list().length);
    }

    @Test
    public void deletingTheUserAreasAsksFirst() throws Exception {
        openSettings(DashCamera.R750);
        openSystem();

        askAndConfirm(R.id.btnUseaAreaDel, R.string.MSG809);

        // DashCamera answers allUserAreaDelete with param Success and changes no setting, so the
        // MSG925 toast is all there is to check.
        assertTrue(toastSays(R.string.MSG925));
    }

    /** Taps the button, checks the question it asks and answers OK. */
    private void askAndConfirm(int button, int question) {
        host.click(button);
        assertEquals(host.app.getString(question), message(alertShowing()));
        confirm();
    }

    private void openSystem() {
        host.click(R.id.llSystem);
        assertTrue(host.top() instanceof SettingSystemActivity);
        // The screen is tapped only once recording is off and the latest dialog is closed, plus
        // 100 ms, so its buttons act on a settled screen.
        assertTrue(host.idleUntil(() -> !camera.isRecording() && !ShadowDialog.getLatestDialog().isShowing(), 5000));
        host.idle(100);
    }

    /** Time zone Off: the camera keeps its own clock instead of GPS time. */
    private void gpsTimeOff() {
        // Item 12 is the Off entry: it must write useGpsTime 0 and make the row's second line,
        // llRowBody2, visible.
        pick("Time zone (GPS time)", R.id.btnRowBody_Select1, 12);
        assertEquals("0", AppConfig.getInstance().getHmSetting().get("useGpsTime"));
        assertEquals(View.VISIBLE, settingRow("Time zone (GPS time)").findViewById(R.id.llRowBody2).getVisibility());
    }

    /** Back to the setting screen and back again, which writes every setting. */
    private void writeSettings() {
        // Callers may be on SettingActivity or one of its screens; from a screen one back first
        // returns to SettingActivity.
        if (!(host.top() instanceof SettingActivity)) {
            host.back();
        }
        host.back();
        // Recording again marks the end of the write; the 500 ms more let the last replies arrive
        // before the settings are opened and read anew.
        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity && camera.isRecording(), 20000));
        host.idle(500);
        host.click(R.id.llMenuSetting);
        assertTrue(host.idleUntil(() -> host.top() instanceof SettingActivity, 10000));
    }

    /** Taps a row's button and picks this item of the list it opens. */
    private void pick(String title, int button, int item) {
        host.click(settingRow(title).findViewById(button));
        choose(item);
    }

    private void choose(int item) {
        // Clicks the item in the list of the latest alert dialog; the 10 ms idle runs its handler,
        // so map and button are updated before the caller asserts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        host.idle(10);
    }

    /** The row of the settings list whose title is this text. */
    private View settingRow(String title) {
        View view = AndroidHost.findByText(host.top().getWindow().getDecorView(), title);
        // Climbs from the text view to the child of llBodyList, so the result holds all the row's
        // buttons and fields; a null from findByText is returned as it is.
        while (view != null && ((View) view.getParent()).getId() != R.id.llBodyList) {
            view = (View) view.getParent();
        }
        return view;
    }
}
