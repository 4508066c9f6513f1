package net.elvotro.jinjin.xcop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.view.Intro;
import net.elvotro.jinjin.xcop.view.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheMainMenuNotConnected() {
        AndroidHost host = new AndroidHost();
        assertTrue(host.start() instanceof Intro);
        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity, 5000));
        host.idle(100);
        MainActivity main = (MainActivity) host.top();

        assertTrue(new File(Constants.PATH_DOWNLOAD_EVENT).isDirectory());
        assertTrue(new File(Constants.PATH_DOWNLOAD_FIRMWARE).isDirectory());
        assertEquals("No camera connected", ((TextView) main.findViewById(R.id.tvModel)).getText().toString());
        assertEquals("Connect", ((TextView) main.findViewById(R.id.tvMenuConnect)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.llVer).getVisibility());
        assertTrue(main.findViewById(R.id.llMenuSetting).hasOnClickListeners());
    }
}
