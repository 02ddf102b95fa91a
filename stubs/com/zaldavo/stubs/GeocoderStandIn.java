package com.zaldavo.stubs;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the geocoding server behind android.location.Geocoder: getFromLocation answers with
 * the nearest place of a short table within RADIUS_METERS, else with an empty list.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {

    public static final float RADIUS_METERS = 5000;

    public static final Object[][] PLACES = {
            {"北京市东城区天安门广场", 39.9054, 116.3976},
            {"上海市黄浦区中山东一路外滩", 31.2397, 121.4905},
            {"广州市海珠区广州塔", 23.1066, 113.3245},
    };

    /**
     * No check on the coordinates here, unlike Geocoder, which throws IllegalArgumentException for
     * a latitude outside ±90 or a longitude outside ±180.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        float nearest = RADIUS_METERS;
        float[] distance = new float[1];
        for (Object[] place : PLACES) {
            Location.distanceBetween(latitude, longitude, (Double) place[1], (Double) place[2], distance);
            if (distance[0] <= nearest && maxResults > 0) {
                nearest = distance[0];
                Address address = new Address(Locale.CHINA);
                address.setAddressLine(0, (String) place[0]);
                found.clear();
                found.add(address);
            }
        }
        return found;
    }
}
