/*
 * Checks location and activity-recognition handling in three parts. LocationReader stores GPS
 * fixes that StepCounter hands back. A stored fix feeds the location of new step chunks. Activity
 * transitions sent to the app's broadcast intent set the current activity and start the chunk or
 * claim foreground service. Fixes go through the Robolectric location manager shadow, and
 * transitions by sending the pending intent the activity-recognition client was given; each is
 * followed by one idleUntil pass before results are read. Promise-taking module methods run
 * through call, whose value holds what the promise settled with.
 */
package com.tordatia.ssg.locationreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.tordatia.ssg.AppTestBase;
import com.tordatia.ssg.activityrecognition.ActivityStore;
import com.tordatia.ssg.activityrecognition.ActivityTypeManager;
import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;
import com.tordatia.ssg.stepcounter.StepCounterModule;
import com.tordatia.ssg.stepcounter.StepForegroundService;
import com.tordatia.ssg.stepcounter.database.StepChunk;
import com.tordatia.ssg.stepcounter.utils.ChunkForegroundService;
import com.tordatia.ssg.stepcounter.utils.ClaimForegroundService;
import com.tordatia.ssg.stepcounter.utils.StepConstants;
import com.tordatia.ssg.stepcounter.utils.StepMaster;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

public class LocationActivityTest extends AppTestBase {
    private StepCounterModule stepCounter;
    private LocationReaderModule locationReader;
    private LocationManager locationManager;

    @Before
    public void start() {
        startApp();
        stepCounter = module("StepCounter");
        locationReader = module("LocationReader");
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Every field gets a distinct value, so each key of the stored map can be checked against it.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(12.5f);
        location.setSpeed(1.5f);
        location.setAltitude(30);
        location.setBearing(90.5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void simulate(Location location) {
        // The fix goes to any listener registered on the location manager; the idle pass lets it
        // be handled before the next read.
        shadowOf(locationManager).simulateLocation(location);
        idleUntil(() -> true);
    }

    @Test
    public void startListeningNeedsThePermissionAndStoresFixesUntilStopListening() {
        // Without location permission, startListening resolves false and no fix has been stored.
        assertEquals(false, call(locationReader::startListening).value);
        assertNull(call(stepCounter::getLastKnownLocation).value);

        // Fine and coarse permissions are both granted before listening can start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(true, call(locationReader::startListening).value);
        Location fix = fix(48.85, 2.35);
        simulate(fix);

        ReadableMap stored = (ReadableMap) call(stepCounter::getLastKnownLocation).value;
        assertEquals(48.85, stored.getDouble("latitude"), 0);
        assertEquals(2.35, stored.getDouble("longitude"), 0);
        assertEquals(12.5, stored.getDouble("accuracy"), 0);
        assertEquals(1.5, stored.getDouble("speed"), 0);
        assertEquals(30, stored.getDouble("altitude"), 0);
        // timestamp comes back as a double and is cast to long; epoch milliseconds fit a double
        // exactly, so the comparison is exact.
        assertEquals(fix.getTime(), (long) stored.getDouble("timestamp"));
        assertEquals(90.5, stored.getDouble("bearing"), 0);
        assertEquals(LocationManager.GPS_PROVIDER, stored.getString("provider"));

        // stopListening resolves null, and a fix sent afterwards does not replace the stored one.
        assertNull(call(locationReader::stopListening).value);
        simulate(fix(40.0, -3.7));
        assertEquals(48.85, ((ReadableMap) call(stepCounter::getLastKnownLocation).value).getDouble("latitude"), 0);
    }

    @Test
    public void locationServicesFollowTheGpsProvider() {
        // Only the GPS provider is toggled, and the answer follows it each time.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(false, call(locationReader::isLocationServicesEnabled).value);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(true, call(locationReader::isLocationServicesEnabled).value);
    }

    @Test
    public void aChunkBuiltAfterAFixCarriesItsLocationAndMockFlagAndANullFixIsIgnored() throws Exception {
        Location fix = fix(51.5, -0.12);
        // The mock flag set here comes out as is_mock in the chunk's JSON.
        fix.setMock(true);
        LocationStore store = new LocationStore(app);
        store.setLocation(fix);
        // A null fix after a real one leaves the stored fix in place.
        store.setLocation(null);

        // The fix was set through a separate store object, so the chunk picks it up through state
        // reached via the app context.
        StepChunk chunk = new StepUtils(app).createStepChunk(100, 0, 0, 100, "");

        JSONObject location = chunk.toJSONObject().getJSONObject("location");
        assertEquals(51.5, location.getDouble("latitude"), 0);
        assertEquals(-0.12, location.getDouble("longitude"), 0);
        assertTrue(location.getBoolean("is_mock"));
        // The writable map sent to JavaScript carries the same location.
        assertEquals(51.5, chunk.toWritableMap().getMap("location").getDouble("latitude"), 0);
    }

    private PendingIntent transitionIntent() {
        // FLAG_NO_CREATE returns the existing matching pending intent, or null, so this finds the
        // one registered for transitions without creating a new one.
        return PendingIntent.getBroadcast(app, 0, new Intent("com.tordatia.ssg.TRANSITION_ACTION_RECEIVER"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }

    private void transition(PendingIntent intent, int activityType, int transitionType) throws Exception {
        // A single event, timestamped 0, is wrapped in a result and sent as the extra that
        // ActivityTransitionResult reads back.
        ActivityTransitionResult result = new ActivityTransitionResult(Collections.singletonList(
                new ActivityTransitionEvent(activityType, transitionType, 0)));
        intent.send(app, 0, new Intent().putExtra(ActivityTransitionResult.EXTRA_ACTIVITY_TRANSITION_RESULT, result));
        idleUntil(() -> true);
    }

    private String currentActivity() {
        return ((ReadableMap) call(stepCounter::getCurrentActivityType).value).getString("activity_type");
    }

    @Test
    public void transitionsSentToTheRequestedIntentSetTheCurrentActivityUntilStopListening() throws Exception {
        call(p -> stepCounter.startListening(false, p));
        PendingIntent intent = transitionIntent();
        assertNotNull(intent);
        // Looking up the request by this intent returning twelve transitions shows
        // transitionIntent found the intent that was registered.
        assertEquals(12, ActivityRecognition.getClient(app).getTransitionRequest(intent).getTransitions().size());

        transition(intent, DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
        ReadableMap walking = (ReadableMap) call(stepCounter::getCurrentActivityType).value;
        assertEquals("walking", walking.getString("activity_type"));
        // An entered transition is stored with full confidence, 100.
        assertEquals(100, walking.getInt("confidence"));

        transition(intent, DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
        assertEquals("automotive", currentActivity());
        // Exiting the current activity resets it to unknown.
        transition(intent, DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_EXIT);
        assertEquals("unknown", currentActivity());

        call(stepCounter::stopListening);
        idleUntil(() -> true);
        // After stopListening, no transition request remains for that intent.
        assertNull(ActivityRecognition.getClient(app).getTransitionRequest(intent));

        // One manager started again after its stop requests with a live intent.
        ActivityTypeManager manager = new ActivityTypeManager(app);
        manager.startUpdates();
        manager.stopUpdates();
        idleUntil(() -> true);
        // The intent is looked up afresh, so a restart after stop must register it again.
        manager.startUpdates();
        assertNotNull(ActivityRecognition.getClient(app).getTransitionRequest(transitionIntent()));
    }

    @Test
    public void enteringAnActivityStartsTheChunkOrClaimServiceOncePerIntervalAndTheNotificationShowsIt() throws Exception {
        addStepCounterSensor();
        // With a step counter sensor present and high power mode set, startListening first starts
        // StepForegroundService. That service is taken off the started-service queue before any
        // transition arrives.
        new StepUtils(app).setStepCounterMode(StepConstants.HIGH_POWER_MODE);
        call(p -> stepCounter.startListening(false, p));
        assertEquals(StepForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        PendingIntent intent = transitionIntent();

        transition(intent, DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
        // getNextStartedService removes the oldest recorded start, so each check sees only
        // services started since the previous one.
        Intent chunk = shadowOf(app).getNextStartedService();
        assertEquals(ChunkForegroundService.class.getName(), chunk.getComponent().getClassName());
        assertEquals(StepMaster.START_SERVICE_ACTION_ON_ACTIVITY, chunk.getAction());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with that id shows the activity label as its sub text.
        Notification shown = shadowOf(notifications).getNotification(26111991);
        assertEquals("walking", shown.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());

        // Entering the same activity again at once starts no service, as one was already started
        // within the interval.
        transition(intent, DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
        assertNull(shadowOf(app).getNextStartedService());

        // Entering STILL starts the claim service instead, with the same action.
        transition(intent, DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
        Intent claim = shadowOf(app).getNextStartedService();
        assertEquals(ClaimForegroundService.class.getName(), claim.getComponent().getClassName());
        assertEquals(StepMaster.START_SERVICE_ACTION_ON_ACTIVITY, claim.getAction());
    }

    @Test
    public void aReadingOlderThanAnHourIsUnknownAndEachTypeHasItsLabel() {
        ActivityStore store = new ActivityStore(app);
        // Right after being stored, the reading counts as current and reads back as RUNNING.
        store.setDetectedActivity(new ActivityTransitionEvent(DetectedActivity.RUNNING, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0));
        assertEquals(DetectedActivity.RUNNING, store.getCurrentActivityType());
        // Back-dating the stored timestamp by exactly one hour makes the reading too old, so the
        // type falls back to UNKNOWN, while the label still names the stored activity.
        SharedPreferencesUtil.setValue("LAST_KNOWN_ACTIVITY_TIMESTAMP", System.currentTimeMillis() - 60 * 60 * 1000, app);
        assertEquals(DetectedActivity.UNKNOWN, store.getCurrentActivityType());
        assertEquals("running", store.getActivityLabel());

        int[] types = {DetectedActivity.IN_VEHICLE, DetectedActivity.ON_BICYCLE, DetectedActivity.ON_FOOT,
                DetectedActivity.RUNNING, DetectedActivity.STILL, DetectedActivity.WALKING, DetectedActivity.TILTING};
        String[] labels = {"automotive", "cycling", "on_foot", "running", "stationary", "walking", "unknown"};
        // Each type is checked against the label at the same index; TILTING maps to unknown.
        for (int i = 0; i < types.length; i++) assertEquals(labels[i], ActivityStore.getActivityLabel(types[i]));
    }
}
