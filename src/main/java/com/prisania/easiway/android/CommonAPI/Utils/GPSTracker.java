/*
 * Registers for updates from the GPS and network providers as soon as it is constructed, and
 * serves latitude and longitude from the latest fix it holds. Until an update arrives, the first
 * last-known fix found is used, and while there is no fix at all both coordinates read 0.
 * canGetLocation reports whether any provider was enabled at construction. showSettingsAlert opens
 * the system location settings on request.
 */
package com.prisania.easiway.android.CommonAPI.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Keeps the device's latest position from the GPS or network provider, whichever is enabled. It
 * starts listening when created; until a fix arrives the last known one is used.
 */
public class GPSTracker implements LocationListener {

    /**
     * Updates arrive no sooner than 10 seconds apart and only after a move of at least 10 metres.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private final Context mContext;
    private LocationManager locationManager;
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    private void getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried before network, so when both have a last known fix, the GPS one is kept.
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            try {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                // Set as soon as any provider is enabled, even if no fix has arrived yet.
                canGetLocation = true;
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                Location last = locationManager.getLastKnownLocation(provider);
                // The location == null check keeps an earlier provider's fix from being replaced
                // by a later provider's.
                if (last != null && location == null) {
                    location = last;
                }
            } catch (SecurityException e) {
                // A missing location permission only skips that provider; the tracker is still
                // built and reads 0 without a fix.
                e.printStackTrace();
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // A 0 here can mean either no fix yet or a real zero coordinate; canGetLocation does not
        // tell these apart.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * Asks the user to turn location on, opening the location settings on OK.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Location settings");
        alertDialog.setMessage("Location is not enabled. Open the settings?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every enabled provider calls this, so the most recent update from either one wins.
        this.location = location;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
