package com.jalladex.custom.application;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import log.Logger;

import java.io.IOException;
import java.util.List;

/**
 * Locates the device once per start(): the last known platform location, turned into a city name
 * by the Geocoder. The result goes to prefs and out as "BAIDU_LOCATION" with extra "city" (the name,
 * or "定位失败").
 */
public class LocationClient {
    private static final String FAILED = "定位失败";

    private Context context;

    public LocationClient(Context context) {
        this.context = context;
    }

    /**
     * Runs on a background thread, since the Geocoder blocks.
     */
    public void start() {
        // Each call starts a new thread. Overlapping calls each send their own broadcast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                locate();
            }
        }, "LocationClient").start();
    }

    private void locate() {
        AppContext app = AppContext.getInstance();
        String city = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The network fix comes first and GPS is the fallback. Both are last known values, and
            // no new fix is requested.
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location != null) {
                // Asks for at most one address.
                List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    city = addresses.get(0).getLocality();
                }
                // Prefs change only for a non-empty city. A failure keeps the previously saved
                // city and coordinates.
                if (city != null && city.length() > 0) {
                    app.prefs.setCityAddress(city);
                    app.prefs.setMyLat(String.valueOf(location.getLatitude()));
                    app.prefs.setMyLon(String.valueOf(location.getLongitude()));
                }
            }
        } catch (SecurityException | IOException e) {
            // no location permission, or the geocoder service failed
            Logger.e("LocationClient", "locate failed: " + e);
        }
        // Sent on every path, including exceptions, so listeners always get an answer.
        Bundle extras = new Bundle();
        extras.putString("city", city != null && city.length() > 0 ? city : FAILED);
        app.getBroadcastManager().sendAction("BAIDU_LOCATION", 0, extras);
    }
}
