/*
 * Drives the step, PAT and chunk foreground services, the restart receiver and the Firebase
 * message receiver on the test app. It feeds sensor events through the shadow SensorManager and
 * then checks stored totals, foreground-state flags, notifications, JavaScript events and started
 * services. Sensors are registered before a service is created so it can find them. An
 * accelerometer sample precedes the step readings because the step service judges the steps that
 * follow it.
 */
package com.tordatia.ssg.stepcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.facebook.react.bridge.ReadableMap;
import com.tordatia.ssg.AppTestBase;
import com.tordatia.ssg.auth.TokenManager;
import com.tordatia.ssg.notification.FirebaseService;
import com.tordatia.ssg.ssgutils.AppRestartReceiver;
import com.tordatia.ssg.ssgutils.DateUtils;
import com.tordatia.ssg.ssgutils.NotificationUtils;
import com.tordatia.ssg.stepcounter.utils.ChunkForegroundService;
import com.tordatia.ssg.stepcounter.utils.StepConstants;
import com.tordatia.ssg.stepcounter.utils.StepMaster;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

public class StepServicesTest extends AppTestBase {
    private StepUtils stepUtils;
    private SensorManager sensorManager;

    @Before
    public void setUpDevice() {
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        stepUtils = new StepUtils(app);
        stepUtils.setDayResetMillis();
    }

    private void addSensors() {
        addStepCounterSensor();
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * Sends one event with the given values to every listener registered for that sensor type.
     */
    private void sense(int sensorType, float... values) {
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    /**
     * Creates the service and delivers one start command with the given action, using start id 1.
     */
    private <T extends Service> ServiceController<T> start(Class<T> service, String action) {
        return Robolectric.buildService(service, new Intent(app, service).setAction(action)).create().startCommand(0, 1);
    }

    @Test
    public void stepCounterEventsAddToTheDayTotalAfterABaselineDroppingJumpsAndTheNotificationShowsIt() {
        addSensors();
        stepUtils.setStepCounterMode(StepConstants.HIGH_POWER_MODE);
        start(StepForegroundService.class, "START_STEP_SERVICE");
        assertTrue(stepUtils.getForegroundState());

        sense(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
        // Trace: 10,000 is the baseline and 10,300 adds 300. The jump to 16,000 is 5,700, over the
        // limit, so it is dropped. 16,100 then adds 100 from the new reading, giving 400.
        sense(Sensor.TYPE_STEP_COUNTER, 10_000);
        sense(Sensor.TYPE_STEP_COUNTER, 10_300);
        sense(Sensor.TYPE_STEP_COUNTER, 16_000);
        sense(Sensor.TYPE_STEP_COUNTER, 16_100);

        assertEquals(400, stepUtils.getTotalSteps());
        assertEquals(0, stepUtils.getTotalFakeSteps());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(StepForegroundService.FOREGROUND_NOTIFICATION_ID);
        assertEquals("400 steps today", notification.extras.getString(Notification.EXTRA_TITLE));

        // Updates the same notification id, which then carries progress 400 out of a maximum of
        // 5000.
        new NotificationUtils(app).updateForegroundNotificationWithProgress(400, 5000, "400 steps today", "Goal");
        notification = shadowOf(notifications).getNotification(StepForegroundService.FOREGROUND_NOTIFICATION_ID);
        assertEquals(400, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(5000, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void stepsAfterAnAccelerometerSamplePastTheGForceThresholdAreFake() {
        addSensors();
        stepUtils.setStepCounterMode(StepConstants.HIGH_POWER_MODE);
        start(StepForegroundService.class, "START_STEP_SERVICE");

        // A vertical reading of 40, far above the roughly 9.8 of gravity used elsewhere, makes the
        // following 200 steps count both as steps and as fake steps.
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 40f, 0f);
        sense(Sensor.TYPE_STEP_COUNTER, 10_000);
        sense(Sensor.TYPE_STEP_COUNTER, 10_200);

        assertEquals(200, stepUtils.getTotalSteps());
        assertEquals(200, stepUtils.getTotalFakeSteps());
        // The reason is stored as a JSON array string.
        assertEquals("[\"GFORCE\"]", stepUtils.getLastFakeStepsReason());
    }

    @Test
    public void inPatModeTheStepServiceAddsToTheTotalAndEmitsPatUpdates() {
        addSensors();
        startApp();
        stepUtils.setStepCounterMode(StepConstants.PAT_MODE);
        // PAT mode starts from 50; the 30-step delta brings it to 80 and sends exactly one
        // pat_steps_update event.
        stepUtils.setTotalSteps(50, true);
        start(StepForegroundService.class, "START_STEP_SERVICE");

        sense(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
        sense(Sensor.TYPE_STEP_COUNTER, 2_000);
        sense(Sensor.TYPE_STEP_COUNTER, 2_030);

        assertEquals(80, stepUtils.getTotalSteps());
        assertEquals(1, events("pat_steps_update").size());
        assertEquals(80, ((ReadableMap) events("pat_steps_update").get(0)).getInt("totalSteps"));
    }

    @Test
    public void aPingStopsAnIdleStepService() {
        addSensors();
        stepUtils.setForegroundState(true);
        // With the foreground flag set, a ping finds the service idle, so it stops itself and
        // clears the flag.
        ServiceController<StepForegroundService> service = start(StepForegroundService.class, "PING_STEP_SERVICE");

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(stepUtils.getForegroundState());
    }

    @Test
    public void patServiceCountsSensorDeltasAndStopsOnStopOrAnIdlePing() {
        addSensors();
        startApp();
        stepUtils.setTotalSteps(10, true);
        ServiceController<PATForegroundService> service = start(PATForegroundService.class, "START_STEP_SERVICE");
        assertTrue(stepUtils.getPATForegroundState());

        // 10 stored plus the 25-step delta gives 35, which is also sent to JavaScript.
        sense(Sensor.TYPE_STEP_COUNTER, 500);
        sense(Sensor.TYPE_STEP_COUNTER, 525);
        assertEquals(35, stepUtils.getTotalSteps());
        assertEquals(35, ((ReadableMap) events("pat_steps_update").get(0)).getInt("totalSteps"));

        // A second start command, id 2, carrying the stop action ends the running PAT service and
        // clears its flag.
        service.withIntent(new Intent("STOP_STEP_SERVICE")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(stepUtils.getPATForegroundState());

        // The flag is set by hand so the idle ping has something to clear.
        stepUtils.setPATForegroundState(true);
        ServiceController<PATForegroundService> idle = start(PATForegroundService.class, "PING_STEP_SERVICE");
        assertTrue(shadowOf(idle.get()).isStoppedBySelf());
        assertFalse(stepUtils.getPATForegroundState());
    }

    @Test
    public void chunkServiceReadsTheTotalOnceAndStopsItself() {
        startApp();
        TestPromise granted = new TestPromise();
        ((StepCounterModule) module("StepCounter")).requestGoogleFitPermission(granted);
        granted.await();
        long now = System.currentTimeMillis();
        // One phone delta of 321 steps in the last minute. Its start is clamped to midnight so the
        // span never begins on the previous day.
        FitSteps.insert(app, FitSteps.PHONE_DELTA, FitSteps.PHONE_DELTA,
                Math.max(DateUtils.getStartOfDayInMillis(), now - 60_000), now, 321);

        ServiceController<ChunkForegroundService> service = start(ChunkForegroundService.class, "START_STEP_SERVICE");
        assertTrue(stepUtils.getChunkForegroundState());

        // The service reads the total once, stores 321 and stops itself.
        idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(321, stepUtils.getTotalSteps());
        // The start's own thread has ended.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("ChunkCreateServiceThread")));
        // The chunk foreground flag is cleared only when the service is destroyed.
        service.destroy();
        assertFalse(stepUtils.getChunkForegroundState());
    }

    @Test
    public void aStartOnActivityLogsItsStartEvent() {
        // A start with the on-activity action logs its analytics event under the FirebaseAnalytics
        // tag.
        ServiceController<ChunkForegroundService> service = start(ChunkForegroundService.class, StepMaster.START_SERVICE_ACTION_ON_ACTIVITY);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("activity_transition_chunk_service_start")));
        idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aRestartBroadcastRestartsTheStepCounterOnlyWithAStoredToken() {
        addSensors();
        stepUtils.setStepCounterMode(StepConstants.HIGH_POWER_MODE);
        // Without a stored token, a boot broadcast starts nothing.
        new AppRestartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        new TokenManager().setToken("token", app);
        // Once a token is stored, a package-replaced broadcast restarts the step service.
        new AppRestartReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StepForegroundService.class.getName(), started.getComponent().getClassName());
    }

    private static Intent message(String priority, String action) {
        // Builds a push-message intent with the given priority and, when present, an action extra.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.priority", priority);
        return action == null ? intent : intent.putExtra("action", action);
    }

    @Test
    public void aStepsChunkMessageAtHighPriorityStartsTheStepAndChunkServicesAndNothingElseDoes() {
        addSensors();
        stepUtils.setStepCounterMode(StepConstants.HIGH_POWER_MODE);
        // A normal-priority chunk message and a high-priority message without an action both start
        // nothing.
        new FirebaseService().onReceive(app, message("normal", "steps_chunk"));
        new FirebaseService().onReceive(app, message("high", null));
        assertNull(shadowOf(app).getNextStartedService());

        // A high-priority steps_chunk message starts the step service first, then the chunk
        // service with the notification start action.
        new FirebaseService().onReceive(app, message("high", "steps_chunk"));
        assertEquals(StepForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent chunk = shadowOf(app).getNextStartedService();
        assertEquals(ChunkForegroundService.class.getName(), chunk.getComponent().getClassName());
        assertEquals("START_STEP_SERVICE_ON_NOTIFICATION", chunk.getAction());
    }
}
