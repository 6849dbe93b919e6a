/*
 * Wraps the fused location client for the bridge module and saves every fix it sees through a
 * LocationStore, so reads still work after a restart. One-shot requests and periodic updates both
 * write into the same store. getLastLocation reads only from that store and never asks the client.
 * Permission is checked before each client call, so with no permission callers get null or false
 * instead of an exception.
 */
package com.tordatia.ssg.locationreader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.tordatia.ssg.ssgutils.MiscUtils;

public class LocationManager {

  private static final String TAG = "LocationManager";

  private Context context;

  private LocationStore locationStore;

  private LocationCallback onLocationUpdate;

  private FusedLocationProviderClient mLocationClient;

  public LocationManager(Context context) {
    this.context = context;
    mLocationClient = LocationServices.getFusedLocationProviderClient(context);

    this.locationStore = new LocationStore(this.context);

    // Created once here so that stopUpdates removes the same callback instance that startUpdates
    // registered.
    this.onLocationUpdate =
      new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
          // A batch may hold several fixes, and only the most recent one is kept.
          Location location = locationResult.getLastLocation();
          locationStore.setLocation(location);
        }
      };
  }

  /**
   * Reads the saved fix, which can come from an earlier session. Returns null when nothing was
   * stored or the stored JSON fails to parse.
   */
  public Location getLastLocation() {
    return locationStore.getLocation();
  }

  public boolean isLocationPermissionGranted() {
    boolean isFineLocationGranted = MiscUtils.isPermissionGranted(
      this.context,
      Manifest.permission.ACCESS_FINE_LOCATION
    );

    boolean isCoarseLocationGranted = MiscUtils.isPermissionGranted(
      this.context,
      Manifest.permission.ACCESS_COARSE_LOCATION
    );

    // Both permissions are required, so a user who grants only approximate location counts as not
    // granted.
    return isFineLocationGranted && isCoarseLocationGranted;
  }

  public void getLastKnownLocation(final OnSuccessListener<Location> listener) {
    // A missing permission, a failed lookup and a null fix all reach the listener as
    // onSuccess(null), so callers need only one branch.
    if (!isLocationPermissionGranted()) {
      if (listener != null) {
        listener.onSuccess(null);
      }
      return;
    }

    // setLocation ignores null, so a null result leaves the previously stored fix in place.
    OnSuccessListener<Location> locationOnSuccessListener = location -> {
      // Set value in Local storage
      locationStore.setLocation(location);

      if (listener != null) {
        listener.onSuccess(location);
      }
    };

    OnFailureListener locationOnFailureListener = e -> {
      if (listener != null) {
        listener.onSuccess(null);
      }
    };

    mLocationClient
      .getLastLocation()
      .addOnSuccessListener(locationOnSuccessListener)
      .addOnFailureListener(locationOnFailureListener);
  }

  @SuppressLint("MissingPermission")
  public boolean startUpdates() {
    // Returns false without registering anything when permission is missing. True means only that
    // the request was sent.
    if (!isLocationPermissionGranted()) return false;

    // Requests balanced-power updates every 10 s, never more often than every 5 s, and only after
    // the device has moved at least 20 m.
    LocationRequest locationRequest = new LocationRequest();
    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    locationRequest.setInterval(10 * 1000); // s
    locationRequest.setFastestInterval(5 * 1000);
    locationRequest.setSmallestDisplacement(20); // m

    mLocationClient.requestLocationUpdates(locationRequest, onLocationUpdate, null);

    return true;
  }

  public void stopUpdates() {
    if (onLocationUpdate == null) return;
    mLocationClient.removeLocationUpdates(onLocationUpdate);
  }

  public boolean checkIfLocationServiceEnabled() {
    // Location manager with API service is needed here
    android.location.LocationManager systemLocationManager =
      (android.location.LocationManager) context.getSystemService(
        Context.LOCATION_SERVICE
      );

    // Only the GPS provider is checked, so location served only by the network reads as disabled.
    // Any exception thrown by the check also yields false.
    boolean gpsEnabled = false;
    try {
      gpsEnabled = systemLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    } catch (Exception ignored) {}

    return gpsEnabled;
  }
}
