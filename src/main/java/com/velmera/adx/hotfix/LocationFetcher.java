/*
 * Requests one location fix when all four permissions in requiredPermissions are granted. It
 * prefers an enabled GPS provider over the network provider and does nothing if neither is
 * enabled. The fix arrives in locationListener, which dumps it to the debug log under the gps-dump
 * tag.
 */
package com.velmera.adx.hotfix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.LogPrinter;

import java.util.List;

/**
 * 定位获取
 */
public final class LocationFetcher {
    public static final String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE};
    public static LocationFetcher instance;
    public final Context context;
    public final LocationManager locationManager;

    public final LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            location.dump(new LogPrinter(Log.DEBUG, "gps-dump"), "");
        }
    };

    public LocationCallback listener;

    public LocationFetcher(Context context) {
        this.context = context;
        // The LocationManager is fetched once here and reused by every request.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocation(LocationCallback listener) {
        // The callback is stored before the permission check, so it is replaced even when no
        // request is made.
        this.listener = listener;
        if (!hasPermission(context, requiredPermissions)) {
            return;
        }
        // Passing true lists only the providers that are currently enabled.
        List<String> providers = locationManager.getProviders(true);
        String provider = null; // 由于性能,只获取一次数据
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER; // 如果是GPS定位
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER; // 如果是Network定位
        }
        if (provider == null) {
            return;
        }
        // With a null Looper, the update is delivered on the calling thread, which must therefore
        // have a Looper.
        locationManager.requestSingleUpdate(provider, locationListener, null);
    }

    private static boolean hasPermission(Context context, String... perms) {
        // Before Android M, permissions are granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // A single denied permission returns false, so all four must be granted, including fine
        // location.
        for (String p : perms) {
            if (PackageManager.PERMISSION_DENIED == context.checkCallingOrSelfPermission(p)) {
                return false;
            }
        }
        return true;
    }

    public interface LocationCallback {
    }
}
