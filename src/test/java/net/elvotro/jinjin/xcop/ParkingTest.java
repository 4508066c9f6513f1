/*
 * Checks the parking-location screen, which renders the stored latitude and longitude preferences
 * into a WebView page, in English and in Russian. It also checks the button that saves the phone's
 * current location. openParking seeds the preferences with 55.75 and 37.62 before it starts the
 * app, and page reads the HTML last loaded into the WebView.
 */
package net.elvotro.jinjin.xcop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.view.ParkingLocationActivity;

import standin.DashCamera;

public class ParkingTest extends WithCamera {

    @Test
    public void thePageShowsTheSavedSpot() {
        String page = openParking();

        assertTrue(page.contains("Parking place"));
        assertTrue(page.contains("Latitude: 55.75"));
        assertTrue(page.contains("Longitude: 37.62"));
    }

    @Test
    @Config(qualifiers = "ru")
    public void aRussianPhoneGetsTheRussianPage() {
        String page = openParking();

        // The ru qualifier switches resources, so the page uses the Russian label for latitude.
        assertTrue(page.contains("Широта: 55.75"));
    }

    @Test
    public void theParkingButtonStoresWhereThePhoneIs() {
        // The phone's location is set before the screen opens, so the button stores 54.68 over the
        // seeded 55.75 and the page reloads with the new value.
        locationAt(54.68, 25.28);
        openParking();

        host.click(R.id.btnParking);

        assertEquals("54.68", new Util().getPreferences(host.app, "latitude"));
        assertEquals(host.app.getString(R.string.toast_save_parking), ShadowToast.getTextOfLatestToast());
        assertTrue(page().contains("Latitude: 54.68"));
    }

    @Test
    public void connectedTheParkingPlaceIsNotShown() throws Exception {
        connect(DashCamera.R750);

        host.click(R.id.llMenuParking);

        // With a camera connected, the parking entry shows the MSG810 alert.
        assertEquals(host.app.getString(R.string.MSG810), message(alertShowing()));
    }

    private String openParking() {
        new Util().setPreferences(host.app, "latitude", "55.75");
        new Util().setPreferences(host.app, "longitude", "37.62");
        startApp();
        host.click(R.id.llMenuParking);
        assertTrue(host.top() instanceof ParkingLocationActivity);
        return page();
    }

    private String page() {
        // Takes the data of the last loadDataWithBaseURL call from the WebView's shadow, so it
        // reflects the latest reload.
        return shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }
}
