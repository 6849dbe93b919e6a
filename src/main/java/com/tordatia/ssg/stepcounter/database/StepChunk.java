/*
 * Describes one recorded batch of steps, with day totals, activity, session and an optional
 * location fix, and stores it as a Room table row keyed by a random UUID. A new instance gets
 * fresh random ids and the android platform tag. The other fields are filled through setters,
 * usually by StepChunkBuilder. The data leaves in two shapes: a React Native bridge map and a JSON
 * object. The two differ in which keys they carry and in how they treat a missing location.
 */
package com.tordatia.ssg.stepcounter.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class StepChunk {

    /**
     * Primary key of the row. The constructor fills it with a random UUID string, so each new
     * chunk gets its own key, and deleteByUniqueKey and remove find rows by it.
     */
    @PrimaryKey
    @NonNull
    private String uniqueKey;

    private int stepCount;
    private int fakeStepCount;
    /**
     * Kept as text, but toJSONObject parses it as a JSON array, so it needs to hold array text
     * such as ["a","b"] for the JSON output to come out complete.
     */
    private String fakeStepReasons;
    private int totalDaySteps;
    private int totalDayFakeSteps;
    private int gfTotalSteps;
    private String stepCountMode;
    private String activityType;
    private int activityConfidence;

    private String platform;
    /**
     * Boxed so that null can mean "not yet set"; StepChunkBuilder.setTimestamp relies on this to
     * keep only the first value it is given.
     */
    private Long timestamp;
    private String sessionId;

    /** Location */
    private String locationUuid;
    private double locationLatitude;
    private double locationLongitude;
    private double locationAccuracy;     // meters
    private double locationSpeed;        // meters/second
    private double locationAltitude;     // meters
    private String locationProvider;
    private int locationCourse;          // degrees east of true north
    private Long locationTimestamp;      // milliseconds since January 1, 1970
    /**
     * Neither this nor desired accuracy is set by StepChunkBuilder, so both stay 0.0 unless their
     * setters are called directly.
     */
    private double locationDistanceFilter;
    private double locationDesiredAccuracy;

    /**
     * Sent only in the JSON form, under location.is_mock; the React Native map leaves it out.
     */
    private boolean isMockLocation = false;

    /**
     * Room rebuilds stored rows through this constructor and then the setters, so the random ids
     * made here are replaced by the stored values when rows are read back.
     */
    public StepChunk() {
        setUniqueKey(UUID.randomUUID().toString());
        setLocationUuid(UUID.randomUUID().toString());

        setPlatform("android");
        setSessionId(UUID.randomUUID().toString());
    }

    @Override
    public String toString() {
        // Multi-line dump for logs; it leaves out the step count mode, provider, mock flag,
        // distance filter and desired accuracy.
        return "\n******************************************" +
                "\n\tUnique key: " + getUniqueKey() +
                "\n\tStep Count: " + getStepCount() +
                "\n\tFake Step Count: " + getFakeStepCount() +
                "\n\tFake Step Reason: " + getFakeStepReasons() +
                "\n\tTotal Steps: " + getTotalDaySteps() +
                "\n\tTotal Fake Steps: " + getTotalDayFakeSteps() +
                "\n\tTotal GF Steps: " + getGfTotalSteps() +
                "\n\tPlatform: " + getPlatform() +
                "\n\tTimestamp: " + getTimestamp() +
                "\n\tSession ID: " + getSessionId() +
                "\n\tActivity: \n\t\tType: " + getActivityType() +
                "\n\t\tConfidence: " + getActivityConfidence() +
                "\n\tLocation: " +
                "\n\t\tUUID: " + getLocationUuid() +
                "\n\t\tTimestamp: " + getLocationTimestamp() +
                "\n\t\tLat: " + getLocationLatitude() +
                "\n\t\tLong: " + getLocationLongitude() +
                "\n\t\tAccuracy: " + getLocationAccuracy() +
                "\n\t\tAltitude: " + getLocationAltitude() +
                "\n\t\tSpeed: " + getLocationSpeed() +
                "\n\t\tCourse: " + getLocationCourse() +
                "\n******************************************\n";
    }

    /**
     * Builds a React Native bridge map with snake_case keys, widening the timestamps to doubles.
     * The location sub-map is added only when a fix appears to be present, and the provider and
     * mock flag are never sent.
     */
    public WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("platform", getPlatform());
        map.putString("unique_key", getUniqueKey());
        map.putInt("step_count", getStepCount());
        map.putInt("fake_step_count", getFakeStepCount());
        map.putString("fake_step_reasons", getFakeStepReasons());
        map.putDouble("timestamp", getTimestamp());
        map.putString("activity_type", getActivityType());
        map.putInt("activity_confidence", getActivityConfidence());
        map.putString("session_id", getSessionId());
        map.putInt("total_day_steps", getTotalDaySteps());
        map.putInt("total_day_fake_steps", getTotalDayFakeSteps());
        map.putInt("gf_total_steps", getGfTotalSteps());
        // A location counts as present when either coordinate is non-zero. A chunk whose
        // setLocation got null keeps latitude 0.0 and longitude 0.0, so it gets no location key at
        // all.
        if (getLocationLongitude() != 0.0 || getLocationLatitude() != 0.0) {
            WritableMap locationMap = Arguments.createMap();
            locationMap.putString("uuid", getLocationUuid());
            locationMap.putDouble("latitude", getLocationLatitude());
            locationMap.putDouble("longitude", getLocationLongitude());
            locationMap.putDouble("accuracy", getLocationAccuracy());
            locationMap.putDouble("speed", getLocationSpeed());
            locationMap.putDouble("timestamp", getLocationTimestamp());
            locationMap.putDouble("altitude", getLocationAltitude());
            locationMap.putDouble("distance_filter", getLocationDistanceFilter());
            locationMap.putDouble("desired_accuracy", getLocationDesiredAccuracy());
            locationMap.putInt("course", getLocationCourse());
            map.putMap("location", locationMap);
        }
        return map;
    }

    /**
     * Builds the JSON form, which, unlike the map, carries step_count_mode and always includes a
     * location object, even when both coordinates are zero.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("platform", getPlatform());
            json.put("unique_key", getUniqueKey());
            json.put("timestamp", getTimestamp());
            json.put("total_day_steps", getTotalDaySteps());
            json.put("total_day_fake_steps", getTotalDayFakeSteps());
            json.put("gf_total_steps", getGfTotalSteps());
            json.put("step_count", getStepCount());
            json.put("fake_step_count", getFakeStepCount());
            // Parses the stored reasons text into a real array. If that text is not a JSON array,
            // the JSONException skips every later put, so activity_type, session_id,
            // activity_confidence, step_count_mode and location are then missing.
            json.put("fake_step_reasons", new JSONArray(getFakeStepReasons()));
            json.put("activity_type", getActivityType());
            json.put("session_id", getSessionId());
            json.put("activity_confidence", getActivityConfidence());
            json.put("step_count_mode", getStepCountMode());
            json.put("location", createLocationJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Gathers the location fields, including is_mock and the uuid, into a nested object; the
     * provider is the one location field it does not send.
     */
    private JSONObject createLocationJSONObject() {
        JSONObject locationJson = new JSONObject();
        try {
            locationJson.put("latitude", getLocationLatitude());
            locationJson.put("longitude", getLocationLongitude());
            locationJson.put("accuracy", getLocationAccuracy());
            locationJson.put("speed", getLocationSpeed());
            locationJson.put("timestamp", getLocationTimestamp());
            locationJson.put("altitude", getLocationAltitude());
            locationJson.put("distance_filter", getLocationDistanceFilter());
            locationJson.put("desired_accuracy", getLocationDesiredAccuracy());
            locationJson.put("course", getLocationCourse());
            locationJson.put("is_mock", isMockLocation());
            locationJson.put("uuid", getLocationUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locationJson;
    }

    public int getActivityConfidence() {
        return activityConfidence;
    }

    public String getActivityType() {
        return activityType;
    }

    public int getFakeStepCount() {
        return fakeStepCount;
    }

    public String getFakeStepReasons() {
        return fakeStepReasons;
    }

    public int getGfTotalSteps() {
        return gfTotalSteps;
    }

    public double getLocationAccuracy() {
        return locationAccuracy;
    }

    public double getLocationAltitude() {
        return locationAltitude;
    }

    public int getLocationCourse() {
        return locationCourse;
    }

    public double getLocationDesiredAccuracy() {
        return locationDesiredAccuracy;
    }

    public double getLocationDistanceFilter() {
        return locationDistanceFilter;
    }

    public double getLocationLatitude() {
        return locationLatitude;
    }

    public double getLocationLongitude() {
        return locationLongitude;
    }

    public String getLocationProvider() {
        return locationProvider;
    }

    public double getLocationSpeed() {
        return locationSpeed;
    }

    public Long getLocationTimestamp() {
        return locationTimestamp;
    }

    public String getLocationUuid() {
        return locationUuid;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getStepCount() {
        return stepCount;
    }

    public String getStepCountMode() {
        return stepCountMode;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public int getTotalDayFakeSteps() {
        return totalDayFakeSteps;
    }

    public int getTotalDaySteps() {
        return totalDaySteps;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public boolean isMockLocation() {
        return isMockLocation;
    }

    public void setActivityConfidence(int activityConfidence) {
        this.activityConfidence = activityConfidence;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public void setFakeStepCount(int fakeStepCount) {
        this.fakeStepCount = fakeStepCount;
    }

    public void setFakeStepReasons(String fakeStepReasons) {
        this.fakeStepReasons = fakeStepReasons;
    }

    public void setGfTotalSteps(int gfTotalSteps) {
        this.gfTotalSteps = gfTotalSteps;
    }

    public void setLocationAccuracy(double locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
    }

    public void setLocationAltitude(double locationAltitude) {
        this.locationAltitude = locationAltitude;
    }

    public void setLocationCourse(int locationCourse) {
        this.locationCourse = locationCourse;
    }

    public void setLocationDesiredAccuracy(double locationDesiredAccuracy) {
        this.locationDesiredAccuracy = locationDesiredAccuracy;
    }

    public void setLocationDistanceFilter(double locationDistanceFilter) {
        this.locationDistanceFilter = locationDistanceFilter;
    }

    public void setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public void setLocationLongitude(double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public void setLocationProvider(String locationProvider) {
        this.locationProvider = locationProvider;
    }

    public void setLocationSpeed(double locationSpeed) {
        this.locationSpeed = locationSpeed;
    }

    public void setLocationTimestamp(Long locationTimestamp) {
        this.locationTimestamp = locationTimestamp;
    }

    public void setLocationUuid(String locationUuid) {
        this.locationUuid = locationUuid;
    }

    public void setMockLocation(boolean mockLocation) {
        isMockLocation = mockLocation;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setStepCountMode(String stepCountMode) {
        this.stepCountMode = stepCountMode;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotalDayFakeSteps(int totalDayFakeSteps) {
        this.totalDayFakeSteps = totalDayFakeSteps;
    }

    public void setTotalDaySteps(int totalDaySteps) {
        this.totalDaySteps = totalDaySteps;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

}
