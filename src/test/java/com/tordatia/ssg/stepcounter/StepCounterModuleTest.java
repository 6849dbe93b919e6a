/*
 * Drives the StepCounter bridge module through its promise API on the test app, then checks three
 * things: the state stored through a separate StepUtils on the same app, the services the shadow
 * application saw started or stopped, and the events sent to JavaScript. The set-up order matters.
 * startApp must run before module looks the module up by name. setDayResetMillis marks the day as
 * already reset, so a reset here clears the day only after a test backdates LAST_RESET_TIMESTAMP.
 * High-power and PAT behaviour needs a step counter sensor, so those tests add one first.
 */
package com.tordatia.ssg.stepcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.bridge.ReadableMap;
import com.tordatia.ssg.AppTestBase;
import com.tordatia.ssg.auth.TokenManager;
import com.tordatia.ssg.ssgutils.Constants;
import com.tordatia.ssg.ssgutils.DateUtils;
import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;
import com.tordatia.ssg.stepcounter.utils.StepConstants;
import com.tordatia.ssg.stepcounter.utils.StepMaster;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

public class StepCounterModuleTest extends AppTestBase {
    private StepCounterModule stepCounter;
    /**
     * Reads and writes the same stored preferences the module uses, so a test can set up state or
     * check it without going through promises.
     */
    private StepUtils stepUtils;

    @Before
    public void start() {
        startApp();
        stepCounter = module("StepCounter");
        stepUtils = new StepUtils(app);
        stepUtils.setDayResetMillis();
    }

    /**
     * Runs the method with a fresh promise through call. A rejection becomes an AssertionError
     * carrying the error, so the test fails with its cause instead of comparing a null value.
     */
    private static Object resolved(java.util.function.Consumer<TestPromise> method) {
        TestPromise promise = call(method);
        if (promise.error != null) throw new AssertionError(promise.error);
        return promise.value;
    }

    /**
     * Takes the oldest started-service intent still pending on the shadow application, or null
     * when there is none. Each call consumes one intent, so two calls in a row see two different
     * starts.
     */
    private Intent nextStartedService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void withoutAStepCounterSensorTheModeIsLowPower() {
        assertEquals(false, resolved(stepCounter::isNativeSensorAvailable));
        // With no step counter sensor, a request for high power still resolves, but with low
        // power, and that is also what the mode then reads back.
        assertEquals(StepConstants.LOW_POWER_MODE, resolved(p -> stepCounter.setStepCounterMode(StepConstants.HIGH_POWER_MODE, p)));
        assertEquals(StepConstants.LOW_POWER_MODE, resolved(stepCounter::getStepCounterMode));

        addStepCounterSensor();
        assertEquals(true, resolved(stepCounter::isNativeSensorAvailable));
        // Once the sensor exists, the same request is honoured.
        assertEquals(StepConstants.HIGH_POWER_MODE, resolved(p -> stepCounter.setStepCounterMode(StepConstants.HIGH_POWER_MODE, p)));
        assertEquals(StepConstants.HIGH_POWER_MODE, resolved(stepCounter::getStepCounterMode));
    }

    @Test
    public void toggleSwitchesHighAndPatInPlaceAndRestartsTheCounterForOtherModes() {
        addStepCounterSensor();
        stepUtils.setStepCounterMode(StepConstants.HIGH_POWER_MODE);

        // Moving from HIGH to PAT and back via PREVIOUS_MODE changes only the stored mode, which
        // is why no service start is queued.
        assertEquals(StepConstants.PAT_MODE, resolved(p -> stepCounter.toggleStepCounterMode(StepConstants.PAT_MODE, false, p)));
        assertEquals(StepConstants.HIGH_POWER_MODE, resolved(p -> stepCounter.toggleStepCounterMode(StepConstants.PREVIOUS_MODE, false, p)));
        assertNull("no restart between HIGH and PAT", nextStartedService());

        // LOW reads the total first; Google Fit is not granted, so the read fails.
        TestPromise rejected = new TestPromise();
        stepCounter.toggleStepCounterMode(StepConstants.LOW_POWER_MODE, false, rejected);
        assertNotNull(rejected.await().error);
        // The rejected switch leaves the stored mode at HIGH.
        assertEquals(StepConstants.HIGH_POWER_MODE, stepUtils.getStepCounterMode());

        // With the second argument true, the switch to LOW resolves even though Google Fit is
        // still not granted, and the step service is stopped.
        assertEquals(StepConstants.LOW_POWER_MODE, resolved(p -> stepCounter.toggleStepCounterMode(StepConstants.LOW_POWER_MODE, true, p)));
        assertEquals(StepConstants.LOW_POWER_MODE, stepUtils.getStepCounterMode());
        assertEquals(StepForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // A device baseline of 5000 stands in LOW; switching to PAT zeroes it and starts the step
        // service with START_SERVICE_ACTION.
        stepUtils.setDeviceTotalSteps(5000);
        assertEquals(StepConstants.PAT_MODE, resolved(p -> stepCounter.toggleStepCounterMode(StepConstants.PAT_MODE, false, p)));
        assertEquals(0, stepUtils.getDeviceTotalSteps());
        assertEquals(StepMaster.START_SERVICE_ACTION, nextStartedService().getAction());
    }

    @Test
    public void theTotalOnlyGrowsUnlessForced() {
        addStepCounterSensor();
        // Trace: 120 is stored; 100 is smaller, so 120 stays; the forced 90 replaces it and is
        // also what getSPTotalSteps returns.
        assertEquals(120, resolved(p -> stepCounter.setTotalSteps(120, false, p)));
        assertEquals(120, resolved(p -> stepCounter.setTotalSteps(100, false, p)));
        assertEquals(120, resolved(p -> stepCounter.getTotalSteps(false, p)));
        assertEquals(90, resolved(p -> stepCounter.setTotalSteps(90, true, p)));
        assertEquals(90, resolved(stepCounter::getSPTotalSteps));

        // Fake steps have no force flag: 30 stands and the smaller 20 is ignored.
        assertEquals(30, resolved(p -> stepCounter.setTotalFakeSteps(30, p)));
        assertEquals(30, resolved(p -> stepCounter.setTotalFakeSteps(20, p)));
        assertEquals(30, resolved(stepCounter::getTotalFakeSteps));
    }

    @Test
    public void eachWriteOfTheTotalIsSentToJavaScript() {
        resolved(p -> stepCounter.setTotalSteps(120, false, p));
        java.util.List<Object> steps = events(Constants.STEP_EVENT);
        // Only the last event is read, because other writes during start-up may also have sent
        // step events. A direct write carries zero delta and zero fake delta.
        ReadableMap last = (ReadableMap) steps.get(steps.size() - 1);
        assertEquals(120, last.getInt(Constants.TOTAL_STEPS_KEY));
        assertEquals(0, last.getInt("delta"));
        assertEquals(0, last.getInt("fakeDelta"));
    }

    @Test
    public void resetClearsTheDayOnlyWhenANewDayIsDue() {
        stepUtils.setTotalSteps(500, true);
        // setUp stamped the reset time as now, so no new day is due and the 500 stays.
        resolved(stepCounter::reset);
        assertEquals(500, stepUtils.getTotalSteps());

        // Backdating the last reset by a full day makes the next reset due; it zeroes the total
        // and stamps today again.
        SharedPreferencesUtil.setValue("LAST_RESET_TIMESTAMP", System.currentTimeMillis() - DateUtils.DAY_MILLIS, app);
        resolved(stepCounter::reset);
        assertEquals(0, stepUtils.getTotalSteps());
        assertTrue(DateUtils.isToday(stepUtils.getLastDayResetMillis()));
        // A reset is no claim: the last sync stays as it was.
        assertEquals("0", resolved(stepCounter::getLastSyncMillis));
    }

    @Test
    public void getStepSystemValuesReportsTheStoredState() {
        stepUtils.setTotalSteps(700, true);
        stepUtils.setStoredStepsDelta(40);
        stepUtils.setGFWearableId(FitSteps.WEARABLE_ID);
        stepUtils.setSyncMillis();

        ReadableMap values = (ReadableMap) resolved(stepCounter::getStepSystemValues);

        assertEquals(700, values.getInt("totalDaySteps"));
        assertEquals(40, values.getInt("storedStepDelta"));
        assertEquals(FitSteps.WEARABLE_ID, values.getString("wearableId"));
        // No mode was ever set in this test, so the reported mode is the low-power default.
        assertEquals(StepConstants.LOW_POWER_MODE, values.getString("currentMode"));
        // The bridge map carries the millisecond value as a double, so it is cast back to long to
        // compare.
        assertEquals(stepUtils.getLastSyncMillis(), (long) values.getDouble("lastClaimMillis"));
    }

    @Test
    public void settingsAndTheTokenRoundTripAndLogOutClearsThem() {
        resolved(p -> stepCounter.setDisableBg(true, p));
        assertTrue(stepUtils.isBgSyncDisabled());

        // A null username resolves to null and leaves no stored value.
        assertNull(resolved(p -> stepCounter.setUsername(null, p)));
        assertNull(SharedPreferencesUtil.getStringValue("SSG_USERNAME", app));
        assertEquals("walker", resolved(p -> stepCounter.setUsername("walker", p)));
        assertEquals("walker", SharedPreferencesUtil.getStringValue("SSG_USERNAME", app));

        assertTrue(((ReadableMap) resolved(p -> stepCounter.setToken("secret-token", p))).getBoolean("success"));
        // The preference holds something other than the plain token, yet TokenManager returns the
        // original string.
        assertNotEquals("secret-token", SharedPreferencesUtil.getStringValue("SSG_API_TOKEN", app));
        assertEquals("secret-token", new TokenManager().getToken(app));

        stepUtils.setTotalSteps(300, true);
        resolved(stepCounter::logOut);
        // logOut leaves an empty token and a zero day total.
        assertEquals("", new TokenManager().getToken(app));
        assertEquals(0, stepUtils.getTotalSteps());
    }

    @Test
    public void constantsNameEachMode() {
        Map<String, Object> constants = stepCounter.getConstants();
        // Exactly five entries, and each mode constant maps to its own name.
        assertEquals(5, constants.size());
        for (String mode : new String[]{StepConstants.HIGH_POWER_MODE, StepConstants.LOW_POWER_MODE,
                StepConstants.WEARABLE_MODE, StepConstants.PREVIOUS_MODE, StepConstants.PAT_MODE}) {
            assertEquals(mode, constants.get(mode));
        }
    }

    @Test
    public void startListeningRunsTheStepServiceInHighAndPatModeAndStopListeningStopsIt() {
        addStepCounterSensor();
        stepUtils.setStepCounterMode(StepConstants.HIGH_POWER_MODE);
        // In HIGH mode with a sensor, startListening starts StepForegroundService with
        // START_SERVICE_ACTION; passing false leaves background sync enabled.
        resolved(p -> stepCounter.startListening(false, p));
        Intent started = nextStartedService();
        assertEquals(StepForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals(StepMaster.START_SERVICE_ACTION, started.getAction());
        assertFalse(stepUtils.isBgSyncDisabled());

        resolved(stepCounter::stopListening);
        assertEquals(StepForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        stepUtils.setStepCounterMode(StepConstants.PAT_MODE);
        // PAT mode also runs the same step service.
        resolved(p -> stepCounter.startListening(true, p));
        assertEquals(StepForegroundService.class.getName(), nextStartedService().getComponent().getClassName());
        resolved(stepCounter::stopListening);
        assertNotNull(shadowOf(app).getNextStoppedService());

        stepUtils.setStepCounterMode(StepConstants.LOW_POWER_MODE);
        // In LOW mode startListening starts no service at all.
        resolved(p -> stepCounter.startListening(false, p));
        assertNull(nextStartedService());
    }
}
