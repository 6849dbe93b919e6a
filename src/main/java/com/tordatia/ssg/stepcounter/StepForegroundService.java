/*
 * A foreground service that counts steps and decides whether they are real or fake. It registers
 * one listener for the step counter, step detector and accelerometer sensors. Accelerometer
 * samples set a shared stepLock flag and reason from orientation thresholds, g-force and shake
 * counts. Each step counter reading is then either turned into a delta, added to stored totals and
 * emitted to React, or handed to StepUtils with the lock flag and reason. Intent actions START,
 * STOP and PING control it, and thresholds come from Firebase Remote Config in onCreate.
 */
package com.tordatia.ssg.stepcounter;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tordatia.ssg.activityrecognition.ActivityStore;
import com.tordatia.ssg.locationreader.LocationManager;
import com.tordatia.ssg.ssgutils.NotificationUtils;
import com.tordatia.ssg.stepcounter.utils.StepMaster;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

/**
 * This is a foreground service which performs the step counting work of this module.
 * This includes PAT, Foreground Step Count and Step Locking.
 */
public class StepForegroundService extends Service {

    private static final String TAG = "StepForegroundService";
    private static final String STEP_LOCK_GFORCE = "GFORCE";
    private static final String STEP_LOCK_SHAKE = "SHAKE";
    private static final String STEP_LOCK_ORIENTATION = "ORIENTATION";
    private static final String STEP_LOCK_NONE = "NONE";
    /**
     * Shared by every startForeground call here, so START and PING replace the same notification
     * rather than adding one.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 26111991;
    /**
     * Static: true while the accelerometer is registered. It is set on start and on a detected
     * step, and cleared after 30 s without a step counter event.
     */
    private static boolean accelerometerActive;
    /**
     * Static: when true, incoming steps are recorded as fake. G-force, orientation or shake counts
     * set it; a walking-type activity or the untilted orientation branch clears it.
     */
    private static boolean stepLock;
    /**
     * Consecutive processed samples in the tilted orientation case; compared against
     * THRESHOLD_LIMIT and reset to 0 by any other orientation.
     */
    private static int thresholdCount;
    /**
     * This and the thresholds below are static and filled from Remote Config keys in onCreate, so
     * every instance shares the last values read.
     */
    private static long THRESHOLD_LIMIT;
    private static long SHAKE_THRESHOLD_LIMIT;
    private static double X_THRESHOLD;
    private static double Y_THRESHOLD;
    private static double Y_TILTED_THRESHOLD;
    private static double Z_THRESHOLD;
    private static double GFORCE_THRESHOLD;
    private static long SHAKE_COUNT_RESET_TIME_MS;
    /**
     * G-force above which a sample counts as a shake. Each orientation check rewrites it to 1.98,
     * 1.612 or 1.95.
     */
    private static float shakeThresholdGravity = 1.62f;

    private StepCounter stepCounter;
    private SensorManager sensorManager;
    private Sensor stepSensor;
    private Sensor stepDetectSensor;
    private Sensor accelerometerSensor;
    /**
     * Time of the last processed accelerometer sample; samples arriving within 500 ms of it are
     * skipped.
     */
    private long lastUpdate = 0;
    /**
     * Time of the last step counter event or accelerometer (re)registration; drives the 30 s
     * accelerometer cut-off.
     */
    private long lastStepTime = 0;
    private StepMaster stepMaster;
    private LocationManager locationManager;
    private StepUtils stepUtils;
    private NotificationUtils notificationUtils;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private ActivityStore activityStore;
    /**
     * True only between startServices and stopServices; PING uses it to detect a service that
     * never started its sensors.
     */
    private boolean serviceActive = false;
    /**
     * Shakes counted since the last reset; while above 0 the orientation check is frozen.
     */
    private int shakeCount = 0;
    private long shakeTimestamp;
    /**
     * Why stepLock was last set; sent with native-sensor steps only while the lock is on.
     */
    private String stepLockReason = STEP_LOCK_NONE;

    @Override
    public void onCreate() {
        try {
            Context ctx = getApplicationContext();
            // The helpers are built first because the notification passed to startForeground comes
            // from notificationUtils.
            stepMaster = new StepMaster(ctx);
            locationManager = new LocationManager(ctx);
            stepCounter = new StepCounter();
            stepUtils = new StepUtils(ctx);
            notificationUtils = new NotificationUtils(ctx);
            activityStore = new ActivityStore(ctx);


            // Start service in foreground.
            startForeground(FOREGROUND_NOTIFICATION_ID, notificationUtils.getForegroundCompatNotification());

            sensorManager = (SensorManager) ctx.getSystemService(SENSOR_SERVICE);
            stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            stepDetectSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            // Thresholds are read once per creation, so Remote Config values fetched later reach
            // the service only after it is created again.
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            THRESHOLD_LIMIT = mFirebaseRemoteConfig.getLong("orientation_threshold_limit");
            SHAKE_THRESHOLD_LIMIT = mFirebaseRemoteConfig.getLong("shake_threshold_limit");
            X_THRESHOLD = mFirebaseRemoteConfig.getDouble("orientation_x_threshold");
            Y_THRESHOLD = mFirebaseRemoteConfig.getDouble("orientation_y_threshold");
            Y_TILTED_THRESHOLD = mFirebaseRemoteConfig.getDouble("orientation_y_tilted_threshold");
            Z_THRESHOLD = mFirebaseRemoteConfig.getDouble("orientation_z_threshold");
            GFORCE_THRESHOLD = mFirebaseRemoteConfig.getDouble("gforce_threshold");
            SHAKE_COUNT_RESET_TIME_MS = mFirebaseRemoteConfig.getLong("shake_count_reset_time_ms");

            // Runs after the setup, so an Error thrown above also skips it.
            super.onCreate();

        } catch (Error ignored) {
        }
    }

    /**
     * Registers the single StepCounter listener for all three sensors and resets lastStepTime, so
     * the accelerometer gets a full 30 s window.
     */
    private void startServices() {
        // With neither a native step counter nor high accuracy there is nothing to count. The
        // service stops itself and serviceActive stays false.
        if (!stepUtils.isNativeStepCounterAvailable() && !stepUtils.isHighAccuracyEnabled()) {
            this.stopSelf();
            return;
        }
        sensorManager.registerListener(stepCounter, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(stepCounter, stepDetectSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(stepCounter, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        lastStepTime = System.currentTimeMillis();
        accelerometerActive = true;
        serviceActive = true;
    }

    private void stopServices() {
        // Unregistering by listener alone removes it from all three sensors at once.
        sensorManager.unregisterListener(stepCounter);
        serviceActive = false;
    }

    /**
     * Unregisters before registering again, so the listener is never registered twice for a
     * sensor.
     */
    private void restartServices() {
        stopServices();
        startServices();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Built once and reused by the START and PING branches below.
        Notification notification = notificationUtils.getForegroundCompatNotification();

        // A null intent comes when the system restarts the sticky service: the sensors are
        // registered again.
        if (intent == null || intent.getAction() == null) {
            startServices();
        } else {
            try {
                switch (intent.getAction()) {
                    case "START_STEP_SERVICE":
                        // Foreground is entered before the sensors are registered.
                        startForeground(FOREGROUND_NOTIFICATION_ID, notification);
                        startServices();
                        stepUtils.setForegroundState(true);
                        break;
                    case "STOP_STEP_SERVICE":
                        // Teardown order: clear the stored state, drop the notification,
                        // unregister the sensors, then stop the service.
                        stepUtils.setForegroundState(false);
                        stopForeground(true);
                        stopServices();
                        stopSelf();
                        break;
                    // A PING that creates a fresh service finds serviceActive false, because
                    // onCreate does not register sensors. The service then tears itself down.
                    // Unknown actions change nothing.
                    case "PING_STEP_SERVICE":
                        startForeground(FOREGROUND_NOTIFICATION_ID, notification);
                        if (!serviceActive) {
                            stepUtils.setForegroundState(false);
                            stopForeground(true);
                            stopSelf();
                        }
                        break;
                }
            } catch (Exception ignored) {
            }
        }

        // START_STICKY below makes the system recreate a killed service, and the restart arrives
        // with a null intent, which the first branch handles.
        super.onStartCommand(intent, flags, startId);

        // restart service in case it is destroyed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the stored foreground state even when the service is killed without a STOP
        // action.
        stepUtils.setForegroundState(false);
        stopServices();
        stopForeground(true);
        Log.d(TAG, "onDestroy: Stopped all services and set foreground state to false");

        super.onDestroy();
    }

    /**
     * One listener for all three sensors; onSensorChanged dispatches on the event's sensor type.
     */
    private class StepCounter implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Step detector events only re-enable the accelerometer after the idle cut-off; they
            // never count steps.
            if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                if (!accelerometerActive) {
                    sensorManager.registerListener(stepCounter, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
                    // A fresh idle window, so the first sample does not unregister it again.
                    lastStepTime = System.currentTimeMillis();
                    accelerometerActive = true;
                }
                return;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                long currentTime = System.currentTimeMillis();

                /* If the step counter hasn't triggered within the last 30 seconds, unregister the accelerometer sensor. */
                if ((currentTime - lastStepTime) > 30000) {
                    // Only the accelerometer is removed; the step detector stays registered so the
                    // next detected step re-enables it.
                    sensorManager.unregisterListener(stepCounter, accelerometerSensor);
                    accelerometerActive = false;
                    return;
                }

                // During a foot, walking, running or bicycle activity the lock is cleared and the
                // rest is skipped. The counters stay as they are and lastUpdate does not advance.
                int activity = activityStore.getCurrentActivityType();
                if (activity == DetectedActivity.ON_FOOT || activity == DetectedActivity.WALKING || activity == DetectedActivity.RUNNING || activity == DetectedActivity.ON_BICYCLE) {
                    stepLock = false;
                    return;
                }

                // Throttles processing to at most one sample per 500 ms. For example, with
                // lastUpdate at 0, samples at 200 and 400 ms are skipped and one at 600 ms is
                // processed.
                if ((currentTime - lastUpdate) > 500) {
                    lastUpdate = currentTime;

                    // if no recent shakes are being counted
                    if (shakeCount == 0) {
                        // Any of the three axis tests marks the device as tilted. If Y_TILTED and
                        // X are both exceeded, it is treated like the untilted case but with a
                        // 1.98 shake limit. Otherwise the tilt counts toward the orientation lock.
                        // For example, if THRESHOLD_LIMIT were 3, three processed samples in a row
                        // in that branch, about 1.5 s, would lock.
                        if (Math.abs(x) > X_THRESHOLD || Math.abs(y) < Y_THRESHOLD || Math.abs(z) > Z_THRESHOLD) {
                            if (Math.abs(y) < Y_TILTED_THRESHOLD && Math.abs(x) > X_THRESHOLD) {
                                stepLock = false;
                                stepLockReason = STEP_LOCK_NONE;
                                thresholdCount = 0;
                                shakeThresholdGravity = 1.98f;
                            } else {
                                thresholdCount++;
                                shakeThresholdGravity = 1.612f;
                            }
                        } else {
                            stepLock = false;
                            stepLockReason = STEP_LOCK_NONE;
                            thresholdCount = 0;
                            shakeThresholdGravity = 1.95f;
                        }
                    }

                    // Scaling by gravity makes an idle device read about 1 g whatever its
                    // orientation.
                    final float gX = x / SensorManager.GRAVITY_EARTH;
                    final float gY = y / SensorManager.GRAVITY_EARTH;
                    final float gZ = z / SensorManager.GRAVITY_EARTH;

                    // gForce will be close to 1 when there is no movement.
                    final float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

                    // A single sample above GFORCE_THRESHOLD locks at once. The lock stays until
                    // the activity check or the untilted branch clears it.
                    if (gForce > GFORCE_THRESHOLD) {
                        stepLock = true;
                        stepLockReason = STEP_LOCK_GFORCE;
                    }

                    // For example, a sample of (12, 12, 12) m/s² gives about 1.22 g per axis and a
                    // gForce near 2.12. That exceeds all three shake limits, so it counts as a
                    // shake.
                    if (gForce > shakeThresholdGravity) {
                        shakeTimestamp = currentTime;
                        shakeCount++;
                    }

                    // The reset runs after the increment, so a shake in this sample has
                    // shakeTimestamp equal to currentTime and cannot reset at once. The count
                    // clears only after SHAKE_COUNT_RESET_TIME_MS without a shake.
                    if (shakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < currentTime) {
                        if (shakeCount > 0) shakeCount = 0;
                    }

                    // An existing lock keeps its reason, so a G-force lock is not relabelled. When
                    // both limits are reached, orientation takes precedence over shake.
                    if (thresholdCount >= THRESHOLD_LIMIT || shakeCount >= SHAKE_THRESHOLD_LIMIT) {
                        if (!stepLock) {
                            stepLock = true;

                            if (thresholdCount >= THRESHOLD_LIMIT) {
                                stepLockReason = STEP_LOCK_ORIENTATION;
                            } else {
                                stepLockReason = STEP_LOCK_SHAKE;
                            }
                        }
                    }

                }
            } else if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                // Read step count from sensor
                int steps = (int) event.values[0];

                // Every step counter event refreshes the 30 s accelerometer window.
                lastStepTime = System.currentTimeMillis();

                if (stepUtils.isPATEnabled()) {
                    // Calculate the difference of steps from sensor output to the last time the sensor was actively listening.
                    int oldDeviceTotalSteps = stepUtils.getDeviceTotalSteps();
                    // For example, a stored device total of 10,000 and a reading of 10,025 give a
                    // delta of 25.
                    int deltaSteps = steps - oldDeviceTotalSteps;

                    // Store new device total steps.
                    stepUtils.setDeviceTotalSteps(steps);

                    // Ignore deltas that StepMaster considers invalid.
                    if (stepMaster.isInvalidStepSensorDelta(deltaSteps, oldDeviceTotalSteps))
                        return;

                    // The reading is already stored, so after a reset the next delta starts from
                    // here and this event's steps are dropped.
                    if (stepUtils.shouldReset()) {
                        stepUtils.reset();
                        return;
                    }

                    // Get Old Total Steps
                    int oldTotalSteps = stepUtils.getTotalSteps();

                    // Get Total Fake Steps
                    int totalFakeSteps = stepUtils.getTotalFakeSteps();

                    // Locked steps are added to the fake total and also to the total below. With
                    // an old total of 300 and a delta of 25, the total becomes 325 and the fake
                    // steps grow by 25.
                    if (stepLock) {
                        totalFakeSteps += deltaSteps;
                        stepUtils.setTotalFakeSteps(totalFakeSteps, true);
                    }

                    // Set new total steps based on the recorded total device steps and old total steps.
                    int totalSteps = oldTotalSteps + deltaSteps;
                    stepUtils.setTotalSteps(totalSteps, true);

                    WritableMap params = Arguments.createMap();
                    params.putInt("totalSteps", totalSteps);
                    params.putInt("totalFakeSteps", totalFakeSteps);

                    // Send updated steps event to React.
                    StepCounterModule.emitDeviceEvent("pat_steps_update", params);

                    // The notification shows the total including fake steps.
                    notificationUtils.updateForegroundBasicNotification(totalSteps);
                } else {
                    // The raw cumulative reading is passed on unchanged. The reason is sent as
                    // NONE when unlocked, so a stale stepLockReason is not reported.
                    boolean fakeStep = stepLock;
                    String reason = STEP_LOCK_NONE;

                    if (fakeStep)
                        reason = stepLockReason;

                    stepUtils.addStepsFromNativeSensor(steps, fakeStep, reason);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

}
