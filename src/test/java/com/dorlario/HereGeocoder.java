package com.dorlario;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The phone's geocoder: the address of the last known location that a run or test sets. Robolectric's
 * own ShadowGeocoder keeps its answer per instance, and the app makes its Geocoder itself.
 */
@Implements(Geocoder.class)
public class HereGeocoder {

    static Address address;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (address != null && maxResults > 0) {
            found.add(address);
        }
        return found;
    }

    @Resetter
    public static void reset() {
        address = null;
    }
}
