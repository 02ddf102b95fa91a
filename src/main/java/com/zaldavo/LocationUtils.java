/*
 * Keeps one shared Location fresh from the system's location updates. getLocation first checks the
 * fine-location permission. If it is missing, getLocation asks for it and returns at once, so it
 * has to be called again after the grant. With the permission it picks a provider, seeds the
 * stored fix from the last known one and registers a listener whose updates overwrite it.
 * showLocation only reads that field.
 */
package com.zaldavo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps the latest location fix. Asks for the location permission (request code 1100) when it is
 * missing; the activity's onRequestPermissionsResult starts it again once granted.
 */
public class LocationUtils {

    private static LocationUtils instance;

    private Context mContext;
    private Location location;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private LocationUtils() {
    }

    /** The context is taken anew, so that a permission request goes to the activity showing now. */
    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils();
        }
        instance.mContext = context;
        return instance;
    }

    public void getLocation() {
        // When the permission is missing, mContext must be an Activity for the cast below. The
        // answer arrives later through the activity's callback, so this call takes no fix.
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1100);
            return;
        }

        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String provider;
        // GPS wins when both providers are enabled. With neither enabled nothing is registered,
        // and the stored location keeps its old value, which is null before any fix.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }

        // Seeding gives showLocation a value before the first update arrives. A null last-known
        // fix leaves any older value in place.
        Location lastKnown = locationManager.getLastKnownLocation(provider);
        if (lastKnown != null) {
            location = lastKnown;
        }
        // Updates come at most every 2000 ms, with no minimum distance. Calling again with the
        // same listener replaces the earlier request instead of adding a second one.
        locationManager.requestLocationUpdates(provider, 2000, 0, locationListener);
    }

    public Location showLocation() {
        // Null until a first fix has been stored.
        return location;
    }
}
