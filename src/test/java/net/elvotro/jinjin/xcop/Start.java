/*
 * Builds a text picture of the top activity with describe and prints it once MainActivity shows
 * and, with a camera, again after Connect. Nothing is asserted and each idleUntil result is
 * ignored, so whatever is on top when a wait ends gets printed.
 */
package net.elvotro.jinjin.xcop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.view.MainActivity;

import standin.DashCamera;

/**
 * Starts the app as Android would and prints what the main screen shows. With -Dcamera=R750 or
 * -Dcamera=R700 it also starts the dash camera stand-in, points the app's camera address at it and
 * taps Connect. Run: mvn -q test -Dtest=Start [-Dcamera=R750]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        AndroidHost host = new AndroidHost();
        String model = System.getProperty("camera", "");
        DashCamera camera = null;
        if (!model.isEmpty()) {
            // Any camera value other than R700 runs an R750, on a new temporary card folder.
            camera = new DashCamera(model.equals("R700") ? DashCamera.R700 : DashCamera.R750,
                    Files.createTempDirectory("sdcard").toFile());
            camera.start();
            // device_ip is set before host.start, so the app reads the loopback address when it
            // starts.
            new Util().setPreferences(host.app, "device_ip", "127.0.0.1");
        }
        host.start();
        host.idleUntil(() -> host.top() instanceof MainActivity, 5000);
        host.idle(200);
        System.out.println(describe(host.top()));
        if (camera != null) {
            host.click(R.id.llMenuConnect);
            // llMenuConnect turning selected marks the connection; the 300 ms more give the
            // version labels time to fill in.
            host.idleUntil(() -> host.top().findViewById(R.id.llMenuConnect).isSelected(), 10000);
            host.idle(300);
            System.out.println(describe(host.top()));
            camera.stop();
        }
    }

    /**
     * Gives the class name, then indented lines for the model, the visible version labels, and
     * each visible menu entry as its label in brackets, with " *" after a selected one.
     */
    static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        text.append("  model: ").append(label(activity, R.id.tvModel)).append('\n');
        View versions = activity.findViewById(R.id.llVer);
        // The versions line is left out when llVer is absent or hidden, and within it each hidden
        // label is skipped.
        if (versions != null && versions.getVisibility() == View.VISIBLE) {
            text.append("  versions:");
            for (int id : new int[]{R.id.tvVerFW, R.id.tvVerDB, R.id.tvVerRD}) {
                if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                    text.append(' ').append(label(activity, id));
                }
            }
            text.append('\n');
        }
        text.append("  menu:");
        for (int id : new int[]{R.id.llMenuConnect, R.id.llMenuLiveVideo, R.id.llMenuBlackBoxVideo,
                R.id.llMenuDownloadVideo, R.id.llMenuParking, R.id.llMenuSetting}) {
            View entry = activity.findViewById(id);
            if (entry != null && entry.getVisibility() == View.VISIBLE) {
                text.append(" [").append(label(entry)).append(entry.isSelected() ? " *" : "").append(']');
            }
        }
        return text.toString();
    }

    private static String label(Activity activity, int id) {
        return label(activity.findViewById(id));
    }

    /**
     * A TextView gives its text and a group its children's non-empty labels joined by single
     * spaces, so an icon beside a caption gives just the caption; any other view gives an empty
     * string.
     */
    private static String label(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = label(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    text.append(text.length() == 0 ? "" : " ").append(child);
                }
            }
        }
        return text.toString();
    }
}
