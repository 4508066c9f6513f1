/*
 * Reads the phone's last known position once, in the constructor, and hands it out through plain
 * getters; nothing refreshes it later. The GPS provider is asked first, and the network provider
 * only when GPS is off or has no fix. canGetLocation reports only whether a provider is switched
 * on, so it can be true while latitude and longitude are still 0. When it is false,
 * showSettingsAlert lets the user open the system location settings.
 */
package net.elvotro.jinjin.xcop.common.gps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.DialogUtils;

/**
 * The phone's last known position, read from the GPS provider or, failing that, the network
 * provider when the object is built. Latitude and longitude are 0 when neither knows one.
 */
public class LocationTrack {
    private final Context mContext;
    private boolean canGetLocation = false;
    private double latitude = 0;
    private double longitude = 0;

    public LocationTrack(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Set before the try, so it still reports a provider as on when reading the position
        // throws for lack of permission.
        canGetLocation = isGpsEnabled || isNetworkEnabled;
        try {
            // A null from GPS, whether it is off or has no fix, falls through to the network
            // provider below.
            Location location = isGpsEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // When neither provider gives a fix, the fields keep their initial 0, so callers get 0
            // and 0 rather than an error.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            // Thrown when the location permission is missing; both coordinates then stay 0.
            DLog.e("location permission : " + e.getMessage());
        }
    }

    /**
     * True while the GPS or the network provider is switched on.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the user to switch location on, and opens the location settings on OK.
     */
    public void showSettingsAlert() {
        DialogUtils.confirm(mContext, mContext.getString(R.string.MSG_TITLE_000), mContext.getString(R.string.MSG_GPS_SETTINGS),
                mContext.getString(R.string.MSG_BTN_CONFIRM), mContext.getString(R.string.MSG_BTN_CANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button opens the settings; any other button just
                        // closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                        // Reached for every button, so the dialog never stays open after a choice.
                        dialog.dismiss();
                    }
                });
    }
}
