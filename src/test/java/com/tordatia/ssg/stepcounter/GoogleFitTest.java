/*
 * Tests the Google Fit reads and writes of StepCounterModule and the private stream-id rules of
 * GoogleFitHelper. Each test starts the app, takes the module and stores today's reset time. Most
 * tests then grant Fit access through requestGoogleFitPermission and insert points with FitSteps.
 * They check totals, day data, hourly, daily and raw ranges, the wearable split and the chunks
 * written to the StepChunk database. Tests that move the default time zone rely on restoreTimeZone
 * putting the original back afterward.
 */
package com.tordatia.ssg.stepcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.tordatia.ssg.AppTestBase;
import com.tordatia.ssg.ssgutils.DateUtils;
import com.tordatia.ssg.stepcounter.database.StepChunk;
import com.tordatia.ssg.stepcounter.database.StepChunkDB;
import com.tordatia.ssg.stepcounter.utils.GoogleFitHelper;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class GoogleFitTest extends AppTestBase {
    /**
     * Captured when the test object is built, so the After method can undo any time-zone change a
     * test makes.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private StepCounterModule stepCounter;
    private StepUtils stepUtils;

    @Before
    public void start() {
        startApp();
        stepCounter = module("StepCounter");
        stepUtils = new StepUtils(app);
        stepUtils.setDayResetMillis();
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    private void grant() {
        // The grant answers true through the activity result; every later Fit read in a test
        // depends on it.
        assertEquals(true, call(stepCounter::requestGoogleFitPermission).value);
    }

    /** Inserts steps of this phone and of the wearable, ending a second ago. */
    private void recordRecentSteps(int phoneSteps, int watchSteps) {
        long end = System.currentTimeMillis() - 1000;
        // The start is clamped to the start of today so that both points fall on today; at
        // 00:00:30, for example, the window runs from 00:00:00 rather than from 23:59:29 the day
        // before.
        long start = Math.max(DateUtils.getStartOfDayInMillis(), end - 60_000);
        FitSteps.insert(app, FitSteps.PHONE_DELTA, FitSteps.PHONE_DELTA, start, end, phoneSteps);
        FitSteps.insert(app, FitSteps.WATCH, FitSteps.WATCH, start, end, watchSteps);
    }

    private List<DataType> subscriptions() {
        // listSubscriptions returns a Task, so the looper is idled until it completes before its
        // result is read.
        Task<List<DataType>> task = Fitness.getRecordingClient(app, GoogleSignIn.getLastSignedInAccount(app)).listSubscriptions();
        idleUntil(task::isComplete);
        return task.getResult();
    }

    @Test
    public void thePermissionIsGrantedThroughTheActivityResultAndReadsWaitForIt() {
        // Before the grant, both checks answer false, total reads reject with a scopes error, and
        // the raw read resolves null instead of rejecting.
        assertEquals(false, call(stepCounter::isGoogleFitAuthorized).value);
        assertEquals(false, call(stepCounter::isPermissionGrantedToGoogleFit).value);
        assertTrue(call(stepCounter::getGFTotalSteps).error.getMessage().contains("Google Fit Scopes Not Granted"));
        assertTrue(call(stepCounter::getGFLocalTotalSteps).error.getMessage().contains("Google Fit Scopes Not Granted"));
        assertNull(call(p -> stepCounter.getGFRawSteps(0, System.currentTimeMillis(), p)).value);

        grant();
        assertEquals(true, call(stepCounter::isGoogleFitAuthorized).value);
        assertEquals(true, call(stepCounter::isPermissionGrantedToGoogleFit).value);

        // Setting the flag on subscribes three data types, and setting it off removes all of them.
        call(p -> stepCounter.setPermissionGrantedToGoogleFit(true, p));
        assertEquals(3, subscriptions().size());
        call(p -> stepCounter.setPermissionGrantedToGoogleFit(false, p));
        assertTrue(subscriptions().isEmpty());

        // Once the activity is destroyed, there is no current activity to ask, and the request
        // rejects.
        activityController.pause().stop().destroy();
        assertTrue(call(stepCounter::requestGoogleFitPermission).error != null);
    }

    @Test
    public void todaysTotalsDayDataAndSourcesComeFromFit() {
        grant();
        recordRecentSteps(300, 200);

        assertEquals(500, call(stepCounter::getGFTotalSteps).value);
        assertEquals("only this phone's steps", 300, call(stepCounter::getGFLocalTotalSteps).value);
        ReadableMap day = (ReadableMap) call(stepCounter::getGFDayData).value;
        assertEquals(DateUtils.getDateString(System.currentTimeMillis()), day.getString("date_str"));
        assertEquals(500, day.getInt("total_steps"));
        // Both points fall in the same hour, so the hours array has one entry.
        assertEquals(1, day.getArray("hours").size());

        ReadableArray sources = (ReadableArray) call(stepCounter::getGFStepSources).value;
        List<String> streams = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) streams.add(sources.getMap(i).getString("streamId"));
        assertTrue(streams.contains(FitSteps.PHONE_DELTA.getStreamIdentifier()));
        assertTrue(streams.contains(FitSteps.WATCH.getStreamIdentifier()));
    }

    @Test
    public void hourlyDailyAndRawReadsAnswerTheirRange() {
        grant();
        // yesterday is the previous day's local midnight. The points at 10:10–10:20 and
        // 11:10–11:20 fall in two different hours.
        long yesterday = DateUtils.getStartOfDayInMillis(System.currentTimeMillis() - DateUtils.DAY_MILLIS);
        long ten = yesterday + 10 * DateUtils.HOUR_MILLIS;
        FitSteps.insert(app, FitSteps.PHONE_DELTA, FitSteps.PHONE_DELTA, ten + 600_000, ten + 1_200_000, 100);
        FitSteps.insert(app, FitSteps.PHONE_DELTA, FitSteps.PHONE_DELTA, ten + 4_200_000, ten + 4_800_000, 50);
        // A start that a float would round a minute earlier (its step is 131072 ms), where 7
        // steps lie just before it.
        long five = yesterday + 5 * DateUtils.HOUR_MILLIS;
        // five minus five % 131072 rounds down to a multiple of 131072 ms, and a minute is then
        // added; a float cast would land on that multiple, 60 s earlier, and take in the 7 steps
        // that lie 50 to 40 seconds before from.
        double from = five - five % 131_072 + 60_000;
        FitSteps.insert(app, FitSteps.PHONE_DELTA, FitSteps.PHONE_DELTA, (long) from - 50_000, (long) from - 40_000, 7);
        // to is 20:00 yesterday, so only the 100 and 50 steps lie in range for every read below,
        // and the raw read returns just those two points with their stream.
        double to = yesterday + 20 * DateUtils.HOUR_MILLIS;

        ReadableArray hours = (ReadableArray) call(p -> stepCounter.getGFStepsByHour(from, to, p)).value;
        assertEquals(2, hours.size());
        assertEquals(100, hours.getMap(0).getInt("steps"));
        assertEquals(50, hours.getMap(1).getInt("steps"));
        // The daily read sums both hours into one day: 100 + 50 = 150.
        ReadableArray days = (ReadableArray) call(p -> stepCounter.getGFStepsByDay(from, to, p)).value;
        assertEquals(1, days.size());
        assertEquals(150, days.getMap(0).getInt("steps"));
        ReadableArray raw = (ReadableArray) call(p -> stepCounter.getGFRawSteps(from, to, p)).value;
        assertEquals(2, raw.size());
        assertEquals(FitSteps.PHONE_DELTA.getStreamIdentifier(), raw.getMap(0).getString("streamIdentifier"));
    }

    @Test
    public void wearableStepsTodayAreSplitFromThePhonesOnceAWearableIsSet() {
        grant();
        recordRecentSteps(300, 200);
        assertEquals("Wearable ID not passed", call(stepCounter::getGFWearableStepsToday).error.getMessage());

        // Once a wearable id is stored, the read splits today's 500 steps by stream and also saves
        // the wearable share in StepUtils.
        call(p -> stepCounter.setGFWearableId(FitSteps.WEARABLE_ID, p));
        ReadableMap steps = (ReadableMap) call(stepCounter::getGFWearableStepsToday).value;

        assertEquals(500, steps.getInt("totalSteps"));
        assertEquals(300, steps.getInt("deviceSteps"));
        assertEquals(200, steps.getInt("wearableSteps"));
        assertEquals(200, stepUtils.getWearableSteps());
    }

    @Test
    public void getTotalStepsInLowPowerModeRaisesTheTotalFromFitWithFinishedHoursAsChunks() throws Exception {
        // Local noon, so that the day has finished hours.
        long now = System.currentTimeMillis();
        // Chooses a whole-hour GMT zone where local time is about noon. At 07:xx UTC, for example,
        // 12 - 7 gives GMT+05:00 and local time 12:xx.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - now / DateUtils.HOUR_MILLIS % 24)));
        grant();
        long nine = DateUtils.getStartOfDayInMillis() + 9 * DateUtils.HOUR_MILLIS;
        FitSteps.insert(app, FitSteps.PHONE_DELTA, FitSteps.PHONE_DELTA, nine, nine + 600_000, 300);
        // One point lies in the finished hour 9, the other in the last two minutes of the hour
        // still under way.
        FitSteps.insert(app, FitSteps.PHONE_DELTA, FitSteps.PHONE_DELTA, now - 120_000, now - 60_000, 50);

        // The low-power total is read from Fit: 300 + 50 = 350.
        assertEquals(350, call(p -> stepCounter.getTotalSteps(true, p)).value);

        // Only the finished hour 9 becomes a chunk, stamped at its last millisecond, 09:59:59.999;
        // the 50 steps of the current hour are not chunked.
        idleUntil(() -> chunks().size() == 1);
        StepChunk hourNine = chunks().get(0);
        assertEquals(300, hourNine.getStepCount());
        assertEquals(300, hourNine.getTotalDaySteps());
        assertEquals(nine + DateUtils.HOUR_MILLIS - 1, (long) hourNine.getTimestamp());
    }

    private List<StepChunk> chunks() {
        try {
            return offMain(() -> StepChunkDB.getAppDatabase(app).stepChunkDAO().getAll());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aReadThatEndsAfterMidnightReadsTheNewDay() {
        grant();
        recordRecentSteps(100, 0);
        TestPromise promise = new TestPromise();
        stepCounter.getGFTotalSteps(promise);

        // Local midnight falls right after the read started, before its answer comes.
        long midnight = System.currentTimeMillis() + 1;
        // midnight % DAY_MILLIS is the UTC time of day, so an offset of minus that makes local
        // time exactly 00:00. Adding a day keeps the offset within ±12 hours; at 15:00 UTC, for
        // example, -15 h becomes +9 h.
        long offset = -(midnight % DateUtils.DAY_MILLIS);
        if (offset < -12 * DateUtils.HOUR_MILLIS) offset += DateUtils.DAY_MILLIS;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "midnight"));

        // The read ends in the new day and answers that day's total, 0, not the 100 steps recorded
        // before midnight.
        assertEquals(0, promise.await().value);
    }

    /**
     * Invokes a private GoogleFitHelper method whose parameters are all Strings, one per argument,
     * on a new helper for this app.
     */
    private boolean rule(String name, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = GoogleFitHelper.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return (Boolean) method.invoke(new GoogleFitHelper(app), args);
    }

    @Test
    public void streamIdsCountAsThisDeviceAWearableOrTheSoftwareCounterByTheirParts() throws Exception {
        String phone = FitSteps.PHONE_COUNTER.getStreamIdentifier();
        // A stream counts as this device only with this build's manufacturer and model, enough
        // parts and nothing after the stream name.
        assertTrue(rule("isDeviceStreamId", phone));
        assertFalse(rule("isDeviceStreamId", "raw:com.google.step_count.cumulative:Other:Phone:x:step_counter"));
        assertFalse(rule("isDeviceStreamId", phone + ":user_input"));
        assertFalse(rule("isDeviceStreamId", "raw:com.google.step_count.cumulative:x"));

        assertFalse("no wearable set", rule("isWearableStreamId", FitSteps.WATCH.getStreamIdentifier()));
        // The stored wearable setting may hold several ids separated by commas; a stream matches
        // when it fits one of them.
        stepUtils.setGFWearableId("raw:com.google.step_count.delta:com.other.band," + FitSteps.WEARABLE_ID);
        assertTrue(rule("isWearableStreamId", FitSteps.WATCH.getStreamIdentifier()));
        assertFalse(rule("isWearableStreamId", "raw:com.google.step_count.delta:com.third.band:x:y:z:s"));

        String gms = "derived:com.google.step_count.delta:com.google.android.gms:";
        // A stream counts as the software counter by the name soft_step_counter, or as a derived
        // Play services delta stream naming this build's manufacturer and model.
        assertTrue(rule("isNonNativeSensorStreamId", "soft_step_counter", "derived:x"));
        assertTrue(rule("isNonNativeSensorStreamId", "", gms + Build.MANUFACTURER + ":" + Build.MODEL + ":u:s"));
        assertFalse(rule("isNonNativeSensorStreamId", "", gms + "Other:Phone:u:s"));
    }
}
