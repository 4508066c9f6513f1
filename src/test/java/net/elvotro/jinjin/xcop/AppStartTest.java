/*
 * Checks the state right after launch with no camera around: Intro was started, the event and
 * firmware download folders exist, and the main menu shows the unconnected texts, with the version
 * row invisible and the settings entry tappable. host, startApp and text come from WithCamera.
 */
package net.elvotro.jinjin.xcop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;

import org.junit.Test;

import net.elvotro.jinjin.xcop.common.Constants;
import net.elvotro.jinjin.xcop.view.Intro;
import net.elvotro.jinjin.xcop.view.MainActivity;

public class AppStartTest extends WithCamera {

    @Test
    public void launcherOpensTheMainMenuNotConnected() {
        MainActivity main = startApp();

        // find searches the whole stack, so Intro counts even when it is under the main screen or
        // no longer on top.
        assertTrue(host.find(Intro.class) != null);
        assertTrue(new File(Constants.PATH_DOWNLOAD_EVENT).isDirectory());
        assertTrue(new File(Constants.PATH_DOWNLOAD_FIRMWARE).isDirectory());
        assertEquals("No camera connected", text(main, R.id.tvModel));
        assertEquals("Connect", text(main, R.id.tvMenuConnect));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.llVer).getVisibility());
        assertTrue(main.findViewById(R.id.llMenuSetting).hasOnClickListeners());
    }
}
