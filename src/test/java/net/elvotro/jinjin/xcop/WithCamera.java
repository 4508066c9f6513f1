package net.elvotro.jinjin.xcop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.view.MainActivity;
import net.elvotro.jinjin.xcop.view.SettingActivity;

import standin.DashCamera;

/**
 * Runs the app from its start against the dash camera stand-in, whose address the app takes from
 * its device_ip setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithCamera {
    protected AndroidHost host;
    protected DashCamera camera;
    /**
     * The folder DashCamera serves as its SD card, a new one for every test.
     */
    protected File card;

    @Before
    public void setUpHost() throws IOException {
        host = new AndroidHost();
        card = Files.createTempDirectory("sdcard").toFile();
        new Util().setPreferences(host.app, "device_ip", "127.0.0.1");
        // Files left in the download folder by an earlier test would otherwise still be there.
        delete(new File(Constants.PATH_DOWNLOAD));
    }

    /** A file of the given bytes, with its folders. */
    protected static File write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A recording on the camera's card, e.g. record("EVENT/2024_05_01_08_00_00/2024_05_01_08_01_00_EVT.MP4"). */
    protected File record(String path) throws IOException {
        // The content names its path, so two recordings never have the same bytes.
        return write(new File(card, path), "recording " + path);
    }

    /** Location on, with this last known GPS position. */
    protected void locationAt(double latitude, double longitude) {
        LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location spot = new Location(LocationManager.GPS_PROVIDER);
        spot.setLatitude(latitude);
        spot.setLongitude(longitude);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, spot);
    }

    /** The list row (llRowBody) that shows this title on the top screen. */
    protected View row(String title) {
        View view = AndroidHost.findByText(host.top().getWindow().getDecorView(), title);
        // Unlike settingRow in SettingsTest, this stops at the view whose id is llRowBody; a null
        // from findByText is returned as it is.
        while (view != null && view.getId() != R.id.llRowBody) {
            view = (View) view.getParent();
        }
        return view;
    }

    protected static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion there,
        // so delete takes either.
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    @After
    public void endApp() throws InterruptedException {
        host.shutdown();
        if (camera != null) {
            camera.stop();
        }
        Thread.sleep(200); // the app's socket threads see the closed link and end
    }

    protected MainActivity startApp() {
        host.start();
        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity, 5000));
        host.idle(50);
        return (MainActivity) host.top();
    }

    /** Starts a camera of this model, the app, and taps Connect until the versions show. */
    protected MainActivity connect(String model) throws IOException {
        camera = new DashCamera(model, card);
        camera.start();
        MainActivity main = startApp();
        host.click(R.id.llMenuConnect);
        // DashCamera's dbId makes the label read "DB 20240501"; an R750 must also show its
        // rdVersion as "R/W 5", while an R700 has no rdVersion and skips that part.
        assertTrue(host.idleUntil(() -> text(main, R.id.tvVerDB).matches("DB \\d+")
                && (model.equals(DashCamera.R700) || text(main, R.id.tvVerRD).matches("R/W \\d+")), 10000));
        host.idle(100);
        return main;
    }

    /** Connected to a camera of this model, taps the settings entry until the settings screen shows. */
    protected SettingActivity openSettings(String model) throws IOException {
        connect(model);
        host.click(R.id.llMenuSetting);
        // Up to 20 s, since entering the settings first reads each setting from the camera, one
        // message at a time.
        assertTrue(host.idleUntil(() -> host.top() instanceof SettingActivity, 20000));
        host.idle(100);
        return (SettingActivity) host.top();
    }

    protected static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected AlertDialog alertShowing() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null when no alert was made or the latest one is no longer showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Idles until the latest toast says this string. */
    protected boolean toastSays(int stringId) {
        return host.idleUntil(() -> host.app.getString(stringId).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    protected void press(AlertDialog dialog, int which) {
        host.click(dialog.getButton(which));
    }

    protected void confirm() {
        // Presses OK on whichever alert is showing now.
        press(alertShowing(), DialogInterface.BUTTON_POSITIVE);
    }

    protected boolean visible(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
