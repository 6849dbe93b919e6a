/*
 * Android foreground service that turns the hardware step counter's cumulative reading into an
 * increase in the app's running total. The total lives in StepUtils, and each new total is pushed
 * to React Native as a "pat_steps_update" event. Intents with the START, STOP and PING actions
 * drive it. The in-memory serviceActive flag records whether the sensor listener is registered.
 * The persisted PAT foreground state, set through StepUtils, mirrors that flag for other
 * components. On every sensor event, the reading is compared with the last stored device total and
 * then saved as the new baseline.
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
import com.tordatia.ssg.ssgutils.NotificationUtils;
import com.tordatia.ssg.stepcounter.utils.StepMaster;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

public class PATForegroundService extends Service {
    private static final String TAG = "PATForegroundService";
    /**
     * Every startForeground call uses this one ID, so repeated calls replace the same notification
     * instead of adding new ones.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 26444991;
    private StepUtils stepUtils;
    private StepMaster stepMaster;
    private SensorManager sensorManager;
    private Sensor stepSensor;
    private StepCounter stepCounter;
    private NotificationUtils notificationUtils;
    /**
     * Starts false after every creation, including a system restart of the sticky service, until a
     * START action registers the listener.
     */
    private boolean serviceActive = false;

    @Override
    public void onCreate() {
        Context context = getApplicationContext();
        stepMaster = new StepMaster(context);
        stepCounter = new StepCounter();
        stepUtils = new StepUtils(context);
        notificationUtils = new NotificationUtils(context);
        sensorManager = (SensorManager) context.getSystemService(SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        // The service enters the foreground as soon as it is created, before any intent is
        // handled. Android requires a service started as a foreground service to call
        // startForeground promptly.
        startForeground(FOREGROUND_NOTIFICATION_ID, notificationUtils.getForegroundCompatNotification());
        super.onCreate();
    }


    /** Methods **/
    private void startServices() {
        // Without a step counter sensor, the service stops itself and serviceActive stays false. A
        // later PING then also stops it.
        if (!stepUtils.isNativeStepCounterAvailable()) {
            stopSelf();
            return;
        }

        sensorManager.registerListener(stepCounter, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
        stepUtils.setPATForegroundState(true);
        serviceActive = true;
    }

    private void stopServices() {
        sensorManager.unregisterListener(stepCounter);
        serviceActive = false;
    }

    private void restartServices() {
        // Unregisters first so the same listener is never registered twice.
        stopServices();
        startServices();
    }

    /**
     * Receiving actions to start, stop and ping the step service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is built for every intent, before the action is known, even when the
        // action is STOP.
        Notification notification = notificationUtils.getForegroundCompatNotification();

        // runs on main thread (no bg tasks should run here)
        if (intent != null) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "START_STEP_SERVICE":
                        startForeground(FOREGROUND_NOTIFICATION_ID, notification);
                        startServices();
                        break;
                    case "STOP_STEP_SERVICE":
                        // The persisted state is cleared before teardown, so readers do not see
                        // the service as running while it shuts down.
                        stepUtils.setPATForegroundState(false);
                        stopServices();
                        stopForeground(true);
                        stopSelf();
                        break;

                    case "PING_STEP_SERVICE":
                        startForeground(FOREGROUND_NOTIFICATION_ID, notification);
                        // A PING keeps a live service in the foreground but shuts down one whose
                        // listener is not registered, such as after a sticky restart or a missing
                        // sensor.
                        if (!serviceActive) {
                            stepUtils.setPATForegroundState(false);
                            stopForeground(true);
                            stopSelf();
                        }
                        break;
                }
            }
        }
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the persisted state here as well, covering shutdowns that did not come through
        // the STOP action.
        stepUtils.setPATForegroundState(false);
        stopServices();
        stopForeground(true);
        Log.d(TAG, "onDestroy: Stopped all services and set foreground state to false");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Checking Step changes
     */
    private class StepCounter implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                // values[0] holds the steps counted since the last device reboot, as a float, and
                // is truncated to an int.
                int newSensorSteps = (int)sensorEvent.values[0];
                int previousSensorSteps = stepUtils.getDeviceTotalSteps();
                int stepsDelta = newSensorSteps - previousSensorSteps;

                // The baseline is saved before the checks below, so it always tracks the newest
                // reading even when this event adds no steps.
                stepUtils.setDeviceTotalSteps(newSensorSteps);

                // Skips the first reading, when there is no baseline yet, and any non-positive
                // change. Example: a stored 5000 and a new 5012 give a delta of 12, which is
                // added. After a reboot, a new 30 gives -4970, so nothing is added and 30 becomes
                // the baseline.
                if (stepsDelta < 1 || previousSensorSteps == 0) {
                    return;
                }

                // When a reset is due, this event's delta is dropped and no update event is sent.
                if (stepUtils.shouldReset()) {
                    stepUtils.reset();
                } else {
                    int newTotalPATSteps = stepUtils.getTotalSteps() + stepsDelta;
                    stepUtils.setTotalSteps(newTotalPATSteps, true);
                    WritableMap params = Arguments.createMap();
                    params.putInt("totalSteps", newTotalPATSteps);
                    // The JavaScript listener must subscribe to this exact event name to receive
                    // the new total.
                    StepCounterModule.emitDeviceEvent("pat_steps_update", params);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
