/*
 * Checks the Room-backed step storage in StepChunkDB: the chunk and hourly metadata DAOs, the
 * cleanup done by StepUtils.reset, how StepMaster turns native sensor readings into chunks, and
 * the module's metadata query. DAO calls are wrapped in offMain. Writes made by the code under
 * test land asynchronously, so tests poll with idleUntil until the stored rows match before
 * asserting.
 */
package com.tordatia.ssg.stepcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.tordatia.ssg.AppTestBase;
import com.tordatia.ssg.ssgutils.DateUtils;
import com.tordatia.ssg.stepcounter.database.StepChunk;
import com.tordatia.ssg.stepcounter.database.StepChunkDAO;
import com.tordatia.ssg.stepcounter.database.StepChunkDB;
import com.tordatia.ssg.stepcounter.database.StepsMetadata;
import com.tordatia.ssg.stepcounter.database.StepsMetadataDAO;
import com.tordatia.ssg.stepcounter.utils.StepChunkManager;
import com.tordatia.ssg.stepcounter.utils.StepMaster;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class StepDatabaseTest extends AppTestBase {

    private StepChunkDAO chunks() {
        return StepChunkDB.getAppDatabase(app).stepChunkDAO();
    }

    private StepsMetadataDAO metadata() {
        return StepChunkDB.getAppDatabase(app).stepsMetadataDAO();
    }

    /**
     * Builds a row with only key, timestamp and step count set; every other field keeps its
     * default.
     */
    private static StepChunk chunk(String key, long timestamp, int steps) {
        StepChunk chunk = new StepChunk();
        chunk.setUniqueKey(key);
        chunk.setTimestamp(timestamp);
        chunk.setStepCount(steps);
        return chunk;
    }

    private static List<String> keys(List<StepChunk> list) {
        List<String> keys = new ArrayList<>();
        for (StepChunk chunk : list) keys.add(chunk.getUniqueKey());
        return keys;
    }

    @Test
    public void getStepsMetadataResolvesOneRowAnHourWithEachFakeStepReasonOnce() throws Exception {
        startApp();
        StepUtils stepUtils = new StepUtils(app);
        // The reason is stored before any fake steps, so the metadata writes that follow record it
        // against the hour.
        stepUtils.setLastFakeStepsReason("SHAKE");
        StepCounterModule stepCounter = module("StepCounter");
        // The promise is ignored because the metadata row is written later; the test polls the
        // current hour's row until it shows 40.
        stepCounter.setTotalFakeSteps(40, new TestPromise());
        // A new StepsMetadata carries the current hour key, the same key the fake-step writes use.
        String hour = new StepsMetadata().getHour();
        idleUntil(() -> fakeStepsOf(hour) == 40);
        // Adds 15 onto the stored 40, so the same hour's row should reach 55.
        stepUtils.incrementFakeSteps(15);
        idleUntil(() -> fakeStepsOf(hour) == 55);

        long dayStart = DateUtils.getStartOfDayInMillis();
        TestPromise promise = new TestPromise();
        // The range runs from midnight to an hour past now, so it covers the current hour's row.
        stepCounter.getStepsMetadata(dayStart, System.currentTimeMillis() + DateUtils.HOUR_MILLIS, promise);
        ReadableArray rows = (ReadableArray) promise.await().value;

        // Both writes fell in one hour, so they merge into a single row of 55 fake steps. The
        // reason appears once, and the expected list starts with a comma.
        assertEquals(1, rows.size());
        ReadableMap row = rows.getMap(0);
        assertEquals(hour, row.getString("hour"));
        assertEquals(55, row.getInt("fake_steps"));
        assertEquals(",SHAKE", row.getString("fake_step_reasons"));
    }

    private int fakeStepsOf(String hour) {
        try {
            // A missing row counts as zero, so the polling loop keeps waiting rather than failing.
            StepsMetadata row = offMain(() -> metadata().get(hour));
            return row == null ? 0 : row.getFakeSteps();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void resetEmptiesTheChunksAndDropsMetadataOlderThanTheCutoff() throws Exception {
        StepsMetadata old = new StepsMetadata();
        old.setHour("01-01-2020 10");
        // One millisecond before the cutoff puts the old row just outside the kept window; recent
        // keeps its default current hour and timestamp.
        old.setTimestamp(DateUtils.getMetadataCutoff() - 1);
        StepsMetadata recent = new StepsMetadata();
        offMain(() -> {
            chunks().insert(chunk("a", 1000, 10));
            metadata().upsert(old);
            metadata().upsert(recent);
            return null;
        });

        // reset returns before its clearing is done, hence the poll below.
        new StepUtils(app).reset();

        // The chunks and then the old metadata are cleared on reset's background thread.
        idleUntil(() -> count() == 0 && storedMetadata(old.getHour()) == null);
        assertNull(storedMetadata(old.getHour()));
        assertEquals(recent.getHour(), offMain(() -> metadata().get(recent.getHour())).getHour());
    }

    private StepsMetadata storedMetadata(String hour) {
        try {
            return offMain(() -> metadata().get(hour));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private int count() {
        try {
            return offMain(() -> chunks().getDocumentCount());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void nativeSensorStepsPastTheChunkSizeAreStoredAndReadBackWithThePendingChunk() throws Exception {
        StepMaster stepMaster = new StepMaster(app);
        AtomicReference<Integer> answered = new AtomicReference<>();
        // The first reading, 10,000, only sets the baseline. The second is 600 above it, which
        // stores one chunk and answers 600.
        stepMaster.addStepsFromNativeSensor(10_000, false, "NONE", answered::set);
        stepMaster.addStepsFromNativeSensor(10_600, false, "NONE", answered::set);
        idleUntil(() -> answered.get() != null && answered.get() == 600);
        assertEquals(1, count());
        // 100 more steps, too few for a chunk, stay pending instead of being stored.
        stepMaster.addStepsFromNativeSensor(10_700, false, "NONE", null);

        AtomicReference<List<StepChunk>> read = new AtomicReference<>();
        // getChunks returns the stored chunk plus the pending one, each with the running day
        // total: 600, then 600 + 100 = 700.
        new StepChunkManager(app).getChunks(read::set);
        idleUntil(() -> read.get() != null);

        List<StepChunk> chunks = read.get();
        assertEquals(2, chunks.size());
        assertEquals(600, chunks.get(0).getStepCount());
        assertEquals(600, chunks.get(0).getTotalDaySteps());
        assertEquals(100, chunks.get(1).getStepCount());
        assertEquals(700, chunks.get(1).getTotalDaySteps());
    }

    @Test
    public void insertIgnoresADuplicateKeyAndTheTimeBoundaryChunkOutlivesCleanupAndSince() throws Exception {
        List<String> since = offMain(() -> {
            // Three chunks straddle timestamp 1000. The second insert reuses key "at" with 99
            // steps and is ignored. Cleanup at 1000 removes only "before". getAll(1000) returns
            // only chunks later than 1000.
            chunks().insert(Arrays.asList(chunk("at", 1000, 5), chunk("before", 999, 5), chunk("after", 1001, 5)));
            chunks().insert(chunk("at", 1000, 99));
            chunks().chunksCleanup(1000);
            return keys(chunks().getAll(1000));
        });

        assertEquals(Arrays.asList("after"), since);
        List<StepChunk> left = offMain(() -> chunks().getAll());
        assertEquals(2, left.size());
        // The two remaining chunks hold 5 + 5 = 10 unclaimed steps, which also shows the
        // duplicate's 99 was never stored.
        assertEquals(10, (int) offMain(() -> chunks().getUnclaimedSteps()));
    }

    @Test
    public void getPagesByTimestampAndAnEmptyTableHasNoUnclaimedSteps() throws Exception {
        // An empty table sums to 0, not null.
        assertEquals(0, (int) offMain(() -> chunks().getUnclaimedSteps()));

        List<String> page = offMain(() -> {
            // Rows are inserted out of order. get(2, 1) yields the second and third rows by
            // ascending timestamp, "b" and "c".
            chunks().insertAll(chunk("c", 3000, 1), chunk("a", 1000, 1), chunk("d", 4000, 1), chunk("b", 2000, 1));
            return keys(chunks().get(2, 1));
        });

        assertEquals(Arrays.asList("b", "c"), page);
    }
}
