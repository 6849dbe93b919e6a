/*
 * Exposes starting, stopping and checking location services to JavaScript under the name
 * "LocationReader". Each call settles its promise exactly once.
 */
package com.tordatia.ssg.locationreader;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class LocationReaderModule extends ReactContextBaseJavaModule {

  private static final String TAG = "LocationReaderModule";

  private static final int PERMISSION_REQUEST_CODE = 261210;
  public static final String REACT_CLASS = "LocationReader";

  private final ReactApplicationContext reactContext;

  private LocationManager locationManager;

  public LocationReaderModule(ReactApplicationContext reactContext) {
    super(reactContext);

    this.reactContext = reactContext;

    // Location manager
    this.locationManager = new LocationManager(reactContext);
  }

  @ReactMethod
  public void startListening(Promise promise) {
    // Permission is checked here as well so the promise can report false. The boolean that
    // startUpdates returns is not used.
    if (!locationManager.isLocationPermissionGranted()) {
      promise.resolve(false);
      return;
    }

    locationManager.startUpdates();
    // True only means updates were requested. The fixes go to LocationStore and are not sent to
    // JavaScript.
    promise.resolve(true);
  }

  @ReactMethod
  public void stopListening(Promise promise) {
    locationManager.stopUpdates();
    promise.resolve(null);
  }

  @ReactMethod
  public void isLocationServicesEnabled(Promise promise) {
    // Resolves false when GPS is off or the check throws.
    promise.resolve(locationManager.checkIfLocationServiceEnabled());
  }

  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    constants.put("EXAMPLE_CONSTANT", "example");

    return constants;
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
