// Stand-in for Play services' FusedLocationProviderClient (Play services can't run here): hands on
// to android.location.LocationManager, fusing its GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final Map<LocationCallback, LocationListener> LISTENERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest fix that any provider still holds, or null.
     */
    public Task<Location> getLastLocation() {
        try {
            Location last = null;
            // The result is the newer of the GPS and network providers' cached fixes by getTime,
            // not a fused fix.
            for (String provider : PROVIDERS) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return Tasks.forResult(last);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Callbacks run on the given looper, or on the calling thread's when it is null.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        // With no looper on the calling thread, updates go to the main looper, where Play services
        // would fail instead.
        Looper target = looper != null ? looper : Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        for (String provider : PROVIDERS) {
            // Each fix from either provider is passed on at once as a one-location result, not
            // fused with the other.
            locationManager.requestLocationUpdates(provider, request.getInterval(),
                    request.getSmallestDisplacement(), listener, target);
        }
        LISTENERS.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = LISTENERS.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
