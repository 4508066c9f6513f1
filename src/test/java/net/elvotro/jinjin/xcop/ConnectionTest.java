/*
 * End-to-end checks of connecting to a DashCamera that the test starts, and of the screens
 * reachable from the main menu. Each test drives the UI through AndroidHost clicks and then waits
 * with idleUntil, because socket replies arrive on real threads; the timeouts only bound the wait.
 * camera, card, connect, startApp, alertShowing, press, confirm, message, text, visible and
 * locationAt come from WithCamera. Some checks read private fields by name through
 * ReflectionHelpers, so renaming mMediaPlayer or progdialog breaks them.
 */
package net.elvotro.jinjin.xcop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.handler.CallWithDelayHandler;
import net.elvotro.jinjin.xcop.common.security.CryptoPaddingSvcImpl;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.view.BlackboxVideoActivity;
import net.elvotro.jinjin.xcop.view.LiveActivity;
import net.elvotro.jinjin.xcop.view.MainActivity;
import net.elvotro.jinjin.xcop.view.SettingActivity;

import standin.DashCamera;

public class ConnectionTest extends WithCamera {

    @Test
    public void connectShowsTheR750ModelAndItsThreeVersions() throws Exception {
        MainActivity main = connect(DashCamera.R750);

        assertEquals("X-COP R750", text(main, R.id.tvModel));
        assertEquals("F/W 1.0.5", text(main, R.id.tvVerFW));
        assertEquals("DB 20240501", text(main, R.id.tvVerDB));
        assertEquals("R/W 5", text(main, R.id.tvVerRD));
        assertTrue(visible(main, R.id.tvVerRD));
        assertTrue(main.findViewById(R.id.llMenuConnect).isSelected());
        assertEquals("Disconnect", text(main, R.id.tvMenuConnect));
    }

    @Test
    public void anR700HasNoRadarVersion() throws Exception {
        MainActivity main = connect(DashCamera.R700);

        assertEquals("X-COP R700", text(main, R.id.tvModel));
        assertEquals("F/W 1.0.5", text(main, R.id.tvVerFW));
        assertFalse(visible(main, R.id.tvVerRD));
        assertFalse(visible(main, R.id.ivVerChekc2));
    }

    @Test
    public void connectWithNoCameraOffersTheWifiSettings() {
        MainActivity main = startApp();
        host.click(R.id.llMenuConnect);

        // The longest wait, because the connect attempt has to fail before the alert appears.
        assertTrue(host.idleUntil(() -> alertShowing() != null, 15000));
        AlertDialog dialog = alertShowing();
        assertEquals(main.getString(R.string.MSG804), message(dialog));
        // No bound service is left after the failed attempt.
        assertNull(host.service());
        assertFalse(AppConfig.getInstance().getIsSocket());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button sends the user to Wi-Fi settings, which the host records as an
        // outside intent.
        assertEquals("com.android.settings.wifi.WifiSettings", host.outside.get(0).getComponent().getClassName());
    }

    @Test
    public void disconnectEndsTheSessionAndLetsTheServiceGo() throws Exception {
        MainActivity main = connect(DashCamera.R750);
        host.click(R.id.llMenuConnect);

        // The selected state of the connect entry serves as the sign that the app is connected.
        assertTrue(host.idleUntil(() -> !main.findViewById(R.id.llMenuConnect).isSelected(), 5000));
        assertEquals("Connect", text(main, R.id.tvMenuConnect));
        assertEquals("No camera connected", text(main, R.id.tvModel));
        assertNull(host.service());
        // The settings read from the camera are cleared along with the session.
        assertTrue(AppConfig.getInstance().getHmSetting().isEmpty());
    }

    @Test
    public void aDroppedLinkStoresTheParkingPosition() throws Exception {
        // Sets the last known position that LocationTrack reads when the link drops.
        locationAt(55.75, 37.62);
        MainActivity main = connect(DashCamera.R750);

        camera.dropLink();

        assertTrue(host.idleUntil(() -> !main.findViewById(R.id.llMenuConnect).isSelected(), 5000));
        // The coordinates are stored as text, so 55.75 reads back as "55.75".
        assertEquals("55.75", new Util().getPreferences(main, "latitude"));
        assertEquals("37.62", new Util().getPreferences(main, "longitude"));
    }

    @Test
    public void aDroppedLinkWithLocationOffAsksForTheLocationSettings() throws Exception {
        LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, canGetLocation is false, which leads to the settings alert
        // instead of a stored position.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = connect(DashCamera.R750);

        camera.dropLink();

        assertTrue(host.idleUntil(() -> alertShowing() != null, 5000));
        assertEquals(main.getString(R.string.MSG_GPS_SETTINGS), message(alertShowing()));
        // Nothing was stored, so the preference reads as its "" default.
        assertEquals("", new Util().getPreferences(main, "latitude"));
        // The positive button starts ACTION_LOCATION_SOURCE_SETTINGS; that intent names no
        // component, so the host records it in outside.
        confirm();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside.get(0).getAction());
    }

    @Test
    public void liveViewPlaysTheStreamAndRestartsItWithANewRecording() throws Exception {
        LiveActivity live = openLiveView();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The first player is kept so that its replacement can be told apart after the rollover.
        MediaPlayer first = ReflectionHelpers.getField(live, "mMediaPlayer");

        camera.rollOver();

        // Waits until the field holds a new player and that player has reached STARTED.
        assertTrue(host.idleUntil(() -> ReflectionHelpers.getField(live, "mMediaPlayer") != first && playing(live), 5000));
        // The old player was released, which ends in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertNotSame(first, ReflectionHelpers.getField(live, "mMediaPlayer"));
    }

    @Test
    public void listOnTheLiveViewGoesOnToTheRecordedVideos() throws Exception {
        openLiveView();

        host.click(R.id.btnList);

        assertTrue(host.idleUntil(() -> host.top() instanceof BlackboxVideoActivity, 5000));
    }

    @Test
    public void listBeforeTheStreamPlaysGoesOnToTheRecordedVideos() throws Exception {
        connect(DashCamera.R750);
        host.click(R.id.llMenuLiveVideo);

        host.click(R.id.btnList);

        assertTrue(host.idleUntil(() -> host.top() instanceof BlackboxVideoActivity, 5000));
    }

    @Test
    public void theSettingsOfAModelWithNoSettingListEndTheProgress() throws Exception {
        // A model name that is neither R750 nor R700.
        camera = new DashCamera("X-COP R800", card);
        camera.start();
        MainActivity main = startApp();
        host.click(R.id.llMenuConnect);
        // A DB version such as "DB 20240501" means the connection has finished loading.
        assertTrue(host.idleUntil(() -> text(main, R.id.tvVerDB).matches("DB \\d+"), 10000));

        host.click(R.id.llMenuSetting);

        assertTrue(host.idleUntil(() -> host.top() instanceof SettingActivity, 20000));
        // The main screen's progress dialog, read by field name, must close once the settings
        // screen is open.
        ProgressDialog progress = ReflectionHelpers.getField(main, "progdialog");
        assertTrue(host.idleUntil(() -> !progress.isShowing(), 5000));
    }

    @Test
    public void aDelayedCallWithNoConditionRuns() {
        MainActivity main = startApp();

        // The named method is expected to run on main, and isFinishing shows that it did.
        new CallWithDelayHandler(main).callWithDelayField("finish");

        assertTrue(host.idleUntil(main::isFinishing, 5000));
    }

    @Test
    public void zeroPaddingComesOffOnlyAtTheEnd() {
        CryptoPaddingSvcImpl padding = new CryptoPaddingSvcImpl();
        byte[] data = {1, 0, 2};

        // Padding to a block of 8 and removing it again must give back all three bytes, the inner
        // 0 included.
        assertArrayEquals(data, padding.removePadding(padding.addPadding(data, 8), 8));
    }

    @Test
    public void theLiveViewNeedsAConnection() {
        MainActivity main = startApp();
        host.click(R.id.llMenuLiveVideo);

        // The alert appears straight away without idling, and no live screen is pushed.
        assertEquals(main.getString(R.string.MSG804), message(alertShowing()));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void backTwiceClosesTheAppAndOnceOnlyWarns() {
        MainActivity main = startApp();
        // The first back only shows the exit toast.
        host.back();
        assertEquals(main.getString(R.string.toast_app_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);

        host.back();

        // An empty stack means the app closed.
        assertNull(host.top());
    }

    @Test
    public void refusedPermissionsCloseTheApp() {
        // Every permission request is denied; the app answers with the MSG923 alert, and its
        // negative button closes the app.
        host.grantPermissions = false;
        host.start();
        assertTrue(host.idleUntil(() -> alertShowing() != null, 5000));
        assertEquals(host.app.getString(R.string.MSG923), message(alertShowing()));

        press(alertShowing(), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(host.idleUntil(() -> host.top() == null, 5000));
    }

    @Test
    public void aStaleSessionTokenOpensANewSessionOnlyToCloseIt() throws Exception {
        MainActivity main = connect(DashCamera.R750);
        // Changes the stored token so it no longer matches the camera's session.
        AppConfig.getInstance().setAuth_Token(AppConfig.getInstance().getAuth_Token() + 1);

        host.click(R.id.llMenuSetting);

        assertTrue(host.idleUntil(() -> !main.findViewById(R.id.llMenuConnect).isSelected(), 5000));
        assertNull(host.service());
        assertTrue(host.top() instanceof MainActivity);
    }

    /** Connected, taps the live entry and waits until the stream plays. */
    private LiveActivity openLiveView() throws Exception {
        // Registers the stream so that ShadowMediaPlayer can prepare it: 60000 ms long, with a 100
        // ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://127.0.0.1/live"), new ShadowMediaPlayer.MediaInfo(60000, 100));
        connect(DashCamera.R750);
        host.click(R.id.llMenuLiveVideo);
        LiveActivity live = (LiveActivity) host.top();
        assertTrue(host.idleUntil(() -> playing(live), 5000));
        return live;
    }

    private static boolean playing(LiveActivity live) {
        MediaPlayer player = ReflectionHelpers.getField(live, "mMediaPlayer");
        // A player counts as playing only in the STARTED state; no player at all also gives false.
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }
}
