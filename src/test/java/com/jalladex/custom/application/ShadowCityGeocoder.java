package com.jalladex.custom.application;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow of android.location.Geocoder (listed in robolectric.properties): getFromLocation answers
 * the list a test sets. Robolectric's own shadow keeps its answer per instance, out of reach of the
 * Geocoder that LocationClient makes.
 */
@Implements(Geocoder.class)
public class ShadowCityGeocoder {
    /**
     * This field is static, so every Geocoder instance answers the same list, including those made
     * by code under test. Tests assign it, and reset() restores an empty list.
     */
    public static List<Address> result = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return result;
    }

    /**
     * Robolectric calls this between tests. Tests may also call it directly.
     */
    @Resetter
    public static void reset() {
        result = new ArrayList<>();
    }
}
