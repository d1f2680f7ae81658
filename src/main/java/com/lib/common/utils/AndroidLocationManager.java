/*
 * Finds the device's city through the platform location service. startLocation picks the first
 * enabled provider, network before GPS, and either geocodes its last known fix at once or requests
 * one update on the main looper, whose listener geocodes it. Geocoding runs on a new thread. Every
 * outcome, including having no provider, goes through postResult to reach the listener on the main
 * thread, and stop removes the listener to cancel a pending update request.
 */
package com.lib.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 系统定位：取得位置后用 Geocoder 查出所在城市，在主线程回调结果
 */
public class AndroidLocationManager {

    private final Activity activity;
    private final LocationManager locationManager;
    private OnLocationListener onLocationListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            geocode(location);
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

    public AndroidLocationManager(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 开始定位：先用最近一次的位置，没有时请求一次新位置；没有可用的定位方式时回调失败
     */
    @SuppressLint("MissingPermission")
    public void startLocation() {
        try {
            // Only the first enabled provider is used: if network is enabled but has no fix, GPS
            // is not consulted, and the code waits for a new network fix.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        geocode(last);
                    } else {
                        locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
                    }
                    // Returning here skips the failure report below, because the result will now
                    // come from geocode.
                    return;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Reached when no provider is enabled or a SecurityException is thrown for missing
        // location permission, so the listener receives success false with a null entry.
        postResult(false, null);
    }

    public void stop() {
        locationManager.removeUpdates(locationListener);
    }

    public void setOnLocationListener(OnLocationListener onLocationListener) {
        this.onLocationListener = onLocationListener;
    }

    private void geocode(final Location location) {
        // Geocoder.getFromLocation blocks while it looks up the address, which is why it runs on a
        // separate thread.
        new Thread(() -> {
            LocationResultEntry entry = null;
            try {
                List<Address> addresses = new Geocoder(activity, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // Success only requires at least one address, but getLocality can still return
                // null, so a true success can carry a null city.
                if (addresses != null && !addresses.isEmpty()) {
                    entry = new LocationResultEntry();
                    entry.city = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            postResult(entry != null, entry);
        }).start();
    }

    private void postResult(final boolean success, final LocationResultEntry entry) {
        // 总是放到主线程队列中回调，startLocation 之后设置的监听也能收到
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onLocationListener != null) {
                onLocationListener.onResult(success, entry);
            }
        });
    }

    public interface OnLocationListener {
        void onResult(boolean success, LocationResultEntry entry);
    }

    public static class LocationResultEntry {
        public String city;
    }
}
