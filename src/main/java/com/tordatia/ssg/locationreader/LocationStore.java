/*
 * Saves the latest location fix as a JSON string in SharedPreferences and rebuilds it on demand,
 * either as a Location or as a React Native map. Writes go through setLocation, which also records
 * the save time and whether the fix came from a mock provider. Reads parse the stored string each
 * time. JSON errors are sent to Crashlytics: a failed parse gives null and a failed save is
 * skipped.
 */
package com.tordatia.ssg.locationreader;

import android.content.Context;
import android.location.Location;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationStore {

  private static final String TAG = "LocationStore";

  /**
   * These keys are shared by the JSON saved to disk and the map sent to JavaScript. Renaming one
   * changes both formats and makes JSON saved earlier unreadable.
   */
  private final String LATITUDE = "latitude";
  private final String LONGITUDE = "longitude";
  private final String ACCURACY = "accuracy";
  private final String SPEED = "speed";
  private final String ALTITUDE = "altitude";
  private final String TIMESTAMP = "timestamp";
  private final String BEARING = "bearing";
  private final String PROVIDER = "provider";

  // Location storage
  private Context context;

  private boolean locationUpdateStarted = false;

  public LocationStore(Context context) {
    this.context = context;
  }

  /**
   * Returns null when no fix is stored or the stored one cannot be parsed.
   */
  public WritableMap getLocationMap() {
    WritableMap locationMap = Arguments.createMap();
    Location lastLocation = getLocation();

    if (lastLocation == null) return null;

    locationMap.putDouble(LATITUDE, lastLocation.getLatitude());
    locationMap.putDouble(LONGITUDE, lastLocation.getLongitude());
    locationMap.putDouble(ACCURACY, lastLocation.getAccuracy());
    locationMap.putDouble(SPEED, lastLocation.getSpeed());
    locationMap.putDouble(ALTITUDE, lastLocation.getAltitude());
    // The time in milliseconds is put as a double because WritableMap has no long setter, and a
    // double holds values of this size exactly.
    locationMap.putDouble(TIMESTAMP, lastLocation.getTime());
    locationMap.putDouble(BEARING, lastLocation.getBearing());
    locationMap.putString(PROVIDER, lastLocation.getProvider());

    return locationMap;
  }

  /**
   * Synchronized so that callers on the same store cannot interleave their preference writes. A
   * null fix returns at once and leaves stored values unchanged.
   */
  synchronized public void setLocation(Location location) {
    if (location == null) return;

    try {
      JSONObject locationJson = new JSONObject();

      // The org.json put throws JSONException for NaN or infinite doubles, and that exception
      // skips the whole save.
      locationJson.put(LATITUDE, location.getLatitude());
      locationJson.put(LONGITUDE, location.getLongitude());
      locationJson.put(ACCURACY, location.getAccuracy());
      locationJson.put(SPEED, location.getSpeed());
      locationJson.put(ALTITUDE, location.getAltitude());
      locationJson.put(TIMESTAMP, location.getTime());
      locationJson.put(BEARING, location.getBearing());
      locationJson.put(PROVIDER, location.getProvider());

      setIsMockLocation(location.isFromMockProvider());

      // set value in SharedPreferences
      SharedPreferencesUtil.setValue(
        "LAST_KNOWN_LOCATION",
        locationJson.toString(),
        context
      );

      // Stores the wall-clock time of the save, not the fix's own time that is kept inside the
      // JSON.
      SharedPreferencesUtil.setValue(
        "LAST_KNOWN_LOCATION_TIMESTAMP",
        System.currentTimeMillis(),
        context
      );
    } catch (JSONException exception) {
      FirebaseCrashlytics.getInstance().recordException(exception);
    }
  }

  private Location jsonToLocation(String lastKnownLocation) {
    // The empty provider is replaced below by the stored provider.
    Location location = new Location("");
    try {
      JSONObject locationJson = new JSONObject(lastKnownLocation);

      // Any missing or non-numeric key throws, so the stored fix is returned as null rather than
      // partly filled.
      location.setLatitude(locationJson.getDouble(LATITUDE));
      location.setLongitude(locationJson.getDouble(LONGITUDE));
      location.setAccuracy((float) locationJson.getDouble(ACCURACY));
      location.setSpeed((float) locationJson.getDouble(SPEED));
      location.setAltitude(locationJson.getDouble(ALTITUDE));
      location.setTime(locationJson.getLong(TIMESTAMP));
      location.setBearing((float) locationJson.getDouble(BEARING));
      location.setProvider(locationJson.getString(PROVIDER));

      return location;
    } catch (JSONException exception) {
      FirebaseCrashlytics.getInstance().recordException(exception);
      return null;
    }
  }

  private void setIsMockLocation(boolean isMockLocation) {
    SharedPreferencesUtil.setValue("IS_MOCK_LOCATION", isMockLocation, context);
  }

  public boolean isMockLocation() {
    // Defaults to false when no fix has been saved yet.
    return SharedPreferencesUtil.getBooleanValue("IS_MOCK_LOCATION", false, context);
  }

  /**
   * The last stored fix, or null when none is stored.
   */
  public Location getLocation() {
    String lastKnownLocation = SharedPreferencesUtil.getStringValue("LAST_KNOWN_LOCATION", context);
    return lastKnownLocation == null ? null : jsonToLocation(lastKnownLocation);
  }
}
