/*
 * Pins the numeric rules of step accounting without running any service. It covers how StepMaster
 * accepts Google Fit totals and sensor deltas, when StepUtils rolls its session id, how
 * DayFitnessData merges hours and keeps running totals, and the day, hour and metadata-cutoff
 * boundaries DateUtils computes in the default time zone.
 */
package com.tordatia.ssg.stepcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tordatia.ssg.AppTestBase;
import com.tordatia.ssg.ssgutils.DateUtils;
import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;
import com.tordatia.ssg.stepcounter.models.DayFitnessData;
import com.tordatia.ssg.stepcounter.models.HourFitnessData;
import com.tordatia.ssg.stepcounter.utils.StepMaster;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StepRulesTest extends AppTestBase {

    @Test
    public void googleFitTotalsAddTheirGapButNotOverflowsOrDeltasOutsideOneTo50000() {
        StepMaster stepMaster = new StepMaster(app);
        StepUtils stepUtils = new StepUtils(app);
        stepUtils.setTotalSteps(3000, true);

        // Trace from a day total of 3000. The Fit total 3400 adds its gap of 400. 3350 is below
        // the stored Fit total, so it is an overflow and nothing is stored. 3400 again adds
        // nothing. 53,401 is 50,001 above, so the Fit total is updated but the day total stays
        // 3400.
        assertEquals(3400, stepMaster.addStepsFromGoogleFit(3400));
        assertEquals(3400, stepMaster.addStepsFromGoogleFit(3350));
        assertEquals("an overflow is not stored", 3400, stepUtils.getGfTotalSteps());
        assertEquals(3400, stepMaster.addStepsFromGoogleFit(3400));
        assertEquals(3400, stepMaster.addStepsFromGoogleFit(53_401));
        assertEquals(53_401, stepUtils.getGfTotalSteps());
        assertEquals(3400, stepUtils.getTotalSteps());
    }

    @Test
    public void aSensorDeltaCountsOnlyFromABaselineAndUpTo5000() {
        StepMaster stepMaster = new StepMaster(app);
        // The first argument is the delta and the second the previous reading. A previous reading
        // of 0 means there is no baseline. A delta of 0 or above 5000 is rejected, while 1 and
        // 5000 pass.
        assertTrue(stepMaster.isInvalidStepSensorDelta(10, 0));
        assertTrue(stepMaster.isInvalidStepSensorDelta(0, 100));
        assertTrue(stepMaster.isInvalidStepSensorDelta(5001, 100));
        assertFalse(stepMaster.isInvalidStepSensorDelta(5000, 100));
        assertFalse(stepMaster.isInvalidStepSensorDelta(1, 100));
    }

    @Test
    public void theSessionIdChangesAfterFifteenMinutes() {
        StepUtils stepUtils = new StepUtils(app);
        String session = stepUtils.getSessionId();
        assertEquals(session, stepUtils.getSessionId());

        // Backdating the last update by exactly fifteen minutes is enough to produce a new id;
        // reads within the window return the same one.
        SharedPreferencesUtil.setValue("SESSION_LAST_UPDATED_MILLIS", System.currentTimeMillis() - 15 * 60 * 1000, app);
        assertNotEquals(session, stepUtils.getSessionId());
    }

    @Test
    public void dayDataMergesHoursKeepsTheRunningTotalInCallOrderAndWindowsHours() {
        long dayStart = DateUtils.getStartOfDayInMillis(System.currentTimeMillis() - DateUtils.DAY_MILLIS);
        DayFitnessData day = new DayFitnessData(dayStart);
        // The arguments are hour, total, device and wearable steps. Hour 5 is added twice and hour
        // 2 once, giving 160 total, 140 device and 20 wearable.
        day.addHourSteps(5, 100, 80, 20);
        day.addHourSteps(2, 50, 50, 0);
        day.addHourSteps(5, 10, 10, 0);

        assertEquals(160, day.getTotalSteps());
        assertEquals(140, day.getTotalDeviceSteps());
        assertEquals(20, day.getTotalWearableSteps());
        HourFitnessData five = day.getHour(5);
        // Hour 5 merges to 100 + 10 = 110. Its day total is 160 because it was last updated by the
        // final call, while hour 2 kept 150, the total at its own call.
        assertEquals(110, five.hourTotalSteps);
        assertEquals(160, five.dayTotalSteps);
        assertEquals(150, day.getHour(2).dayTotalSteps);
        assertEquals(2, day.getHours().size());

        // The window from 02:00 to 03:00 holds only hour 2, and that hour ends one millisecond
        // before 03:00.
        List<HourFitnessData> window = day.getHours(dayStart + 2 * DateUtils.HOUR_MILLIS, dayStart + 3 * DateUtils.HOUR_MILLIS);
        assertEquals(1, window.size());
        assertEquals(2, window.get(0).hourNumber);
        assertEquals(dayStart + 3 * DateUtils.HOUR_MILLIS - 1, window.get(0).endMillis);
    }

    @Test
    public void dayAndHourBoundaries() {
        Calendar calendar = Calendar.getInstance();
        // 23:59:30 plus one minute crosses midnight, testing both the day boundary and the hour
        // wrap to 0.
        calendar.set(2024, Calendar.MARCH, 10, 23, 59, 30);
        long lateEvening = calendar.getTimeInMillis();
        long nextMorning = lateEvening + 60_000;
        calendar.set(2024, Calendar.MARCH, 10, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long dayStart = calendar.getTimeInMillis();

        assertEquals(dayStart, DateUtils.getStartOfDayInMillis(lateEvening));
        assertEquals(dayStart + DateUtils.DAY_MILLIS - 1, DateUtils.getEndOfDayInMillis(lateEvening));
        assertEquals(23, DateUtils.getHourOfDay(lateEvening));
        assertEquals(0, DateUtils.getHourOfDay(nextMorning));
        assertFalse(DateUtils.isSameDay(new Date(lateEvening), new Date(nextMorning)));
        assertTrue(DateUtils.isSameDay(new Date(dayStart), new Date(lateEvening)));
        assertTrue(DateUtils.isCurrentHour(System.currentTimeMillis()));
        assertFalse(DateUtils.isCurrentHour(System.currentTimeMillis() - DateUtils.HOUR_MILLIS));
        assertFalse(DateUtils.isCurrentHour(System.currentTimeMillis() - DateUtils.DAY_MILLIS));
        // The metadata cutoff is the start of the day fifteen days back.
        assertEquals(DateUtils.getStartOfDayInMillis(System.currentTimeMillis() - 15 * DateUtils.DAY_MILLIS),
                DateUtils.getMetadataCutoff());
    }
}
