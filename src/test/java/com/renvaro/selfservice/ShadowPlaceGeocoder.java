package com.renvaro.selfservice;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tests only: the device's geocoder looking up a place by name among the places a test gives;
 * Robolectric's geocoder answers only reverse look-ups.
 */
@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {
    static final Map<String, double[]> places = new HashMap<>();

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        double[] place = places.get(locationName.trim());
        if (place != null) {
            Address address = new Address(Locale.UK);
            address.setLatitude(place[0]);
            address.setLongitude(place[1]);
            found.add(address);
        }
        return found;
    }
}
