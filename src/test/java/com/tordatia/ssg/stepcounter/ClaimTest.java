/*
 * Tests the claiming of stored step chunks against a local ClaimServer on port 9004, started
 * before each test and stopped after it. Chunks are written to the StepChunk Room database off the
 * main thread. A claim is then driven through StepCounterModule, ClaimForegroundService,
 * ClaimWorker or an incoming push intent. The test checks the server's JSON answer, the batch
 * sizes the server received and whether the chunks were removed. A token must be stored first, or
 * a claim answers null. StepUtils holds the shared state these paths read, such as the day reset,
 * last sync, foreground flags and step mode.
 */
package com.tordatia.ssg.stepcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;
import com.tordatia.ssg.AppTestBase;
import com.tordatia.ssg.claimserver.ClaimServer;
import com.tordatia.ssg.notification.FirebaseService;
import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;
import com.tordatia.ssg.stepcounter.database.StepChunk;
import com.tordatia.ssg.stepcounter.database.StepChunkDB;
import com.tordatia.ssg.stepcounter.utils.ClaimForegroundService;
import com.tordatia.ssg.stepcounter.utils.ClaimWorker;
import com.tordatia.ssg.stepcounter.utils.SSGWorkManager;
import com.tordatia.ssg.stepcounter.utils.StepConstants;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClaimTest extends AppTestBase {
    private ClaimServer server;
    /**
     * Records whether the server is still up, because one test stops it itself and stopServer must
     * not stop it a second time.
     */
    private boolean serverRunning;
    private StepUtils stepUtils;

    @Before
    public void startServer() throws Exception {
        server = ClaimServer.start(9004);
        serverRunning = true;
        stepUtils = new StepUtils(app);
        // Today's reset has happened, so no claim starts with one.
        stepUtils.setDayResetMillis();
    }

    @After
    public void stopServer() {
        if (serverRunning) server.stop();
    }

    /**
     * Each chunk has 10 steps and its own timestamp from 1000 upward, so n chunks claim 10n steps;
     * for example, 3 chunks give 30.
     */
    private void storeChunks(int count) throws Exception {
        List<StepChunk> chunks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            StepChunk chunk = new StepChunk();
            chunk.setTimestamp(1000L + i);
            chunk.setStepCount(10);
            chunk.setFakeStepReasons("[]");
            chunks.add(chunk);
        }
        // Room rejects database access on the main thread, so inserts and counts go through
        // offMain.
        offMain(() -> {
            StepChunkDB.getAppDatabase(app).stepChunkDAO().insert(chunks);
            return null;
        });
    }

    private int storedChunks() {
        try {
            return offMain(() -> StepChunkDB.getAppDatabase(app).stepChunkDAO().getDocumentCount());
        } catch (Exception e) {
            // Rethrown unchecked so the helper can be called from idleUntil conditions, which
            // cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /**
     * Claims with false as the first argument and parses the answer as JSON; a null answer stays
     * null so the failure cases can assert it.
     */
    private JSONObject claim(StepCounterModule stepCounter) throws Exception {
        TestPromise promise = new TestPromise();
        stepCounter.claim(false, promise);
        Object answer = promise.await().value;
        return answer == null ? null : new JSONObject((String) answer);
    }

    @Test
    public void claimResolvesTheServersAnswerForTheStoredChunksWhichAreThenRemoved() throws Exception {
        startApp();
        StepCounterModule stepCounter = module("StepCounter");
        storeChunks(3);
        // The promise of setToken is not read; the token only has to be stored before the claim.
        stepCounter.setToken("token", new TestPromise());

        JSONObject answer = claim(stepCounter);

        assertEquals(3, answer.getInt("accepted_chunks"));
        assertEquals(30, answer.getInt("claimed_steps"));
        // With no step sensor added, the mode reported is LOW_POWER_MODE, and fx stays false for
        // an ordinary claim.
        assertEquals(StepConstants.LOW_POWER_MODE, answer.getString("step_count_mode"));
        assertFalse(answer.getBoolean("fx"));
        // The chunks are deleted after the answer arrives, so the test waits for the count to
        // reach zero instead of checking at once.
        idleUntil(() -> storedChunks() == 0);
        assertTrue(stepUtils.getLastSyncMillis() > 0);
    }

    @Test
    public void claimWithoutATokenOrWithTheServerDownResolvesNullAndKeepsTheChunks() throws Exception {
        startApp();
        StepCounterModule stepCounter = module("StepCounter");
        storeChunks(2);

        // With no token, the claim answers null and both chunks stay.
        assertNull(claim(stepCounter));
        assertEquals(2, storedChunks());

        stepCounter.setToken("token", new TestPromise());
        // With the server down, the claim again answers null and the chunks are kept.
        server.stop();
        serverRunning = false;
        assertNull(claim(stepCounter));
        assertEquals(2, storedChunks());
    }

    @Test
    public void fixStepsResolvesTheServersAnswerWithTheFixFlag() throws Exception {
        startApp();
        StepCounterModule stepCounter = module("StepCounter");
        stepCounter.setToken("token", new TestPromise());
        // The total is read again before the fix, from Google Fit in LOW_POWER_MODE.
        stepCounter.requestGoogleFitPermission(new TestPromise());

        TestPromise promise = new TestPromise();
        stepCounter.fixSteps(promise);

        JSONObject answer = new JSONObject((String) promise.await().value);
        // fx is true only for the answer to fixSteps, unlike the plain claim above.
        assertTrue(answer.getBoolean("fx"));
    }

    @Test
    public void moreThanAHundredChunksGoOutInPagesOfAHundred() throws Exception {
        startApp();
        StepCounterModule stepCounter = module("StepCounter");
        // 250 chunks go out in pages of at most 100, so the server sees 100, 100 and 50, and the
        // table is empty only after the last page.
        storeChunks(250);
        stepCounter.setToken("token", new TestPromise());

        claim(stepCounter);

        idleUntil(() -> server.getBatchSizes().size() == 3 && storedChunks() == 0);
        assertEquals(Arrays.asList(100, 100, 50), server.getBatchSizes());
    }

    @Test
    public void claimServiceReadsClaimsAndStopsItself() throws Exception {
        // There is no startApp here: the service runs on its own, with the token stored directly
        // through TokenManager.
        new com.tordatia.ssg.auth.TokenManager().setToken("token", app);
        storeChunks(2);
        Intent start = new Intent(app, ClaimForegroundService.class).setAction("START_STEP_SERVICE");

        ServiceController<ClaimForegroundService> service =
                Robolectric.buildService(ClaimForegroundService.class, start).create().startCommand(0, 1);
        assertTrue(stepUtils.getClaimForegroundState());

        // The service sends both chunks in one batch and then stops itself; destroy is what clears
        // the foreground flag.
        idleUntil(() -> storedChunks() == 0 && shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(stepUtils.getClaimForegroundState());
        assertEquals(Collections.singletonList(2), server.getBatchSizes());
    }

    /**
     * Builds the worker the way WorkManager would, through the default factory, with empty input,
     * no tags, run attempt 1, generation 0 and a single-thread executor for its background work;
     * the progress and foreground updaters are null.
     */
    private ListenableWorker.Result runClaimWorker() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, executor, new WorkManagerTaskExecutor(executor),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(app, ClaimWorker.class.getName(), parameters);
        ListenableFuture<ListenableWorker.Result> result = worker.startWork();
        // The future completes only after the work it posts has run, so the looper is idled until
        // it is done.
        idleUntil(result::isDone);
        return result.get();
    }

    @Test
    public void claimWorkerSucceedsAfterClaimingClaimsNothingInPatModeAndIsEnqueuedByStartWorker() throws Exception {
        new com.tordatia.ssg.auth.TokenManager().setToken("token", app);
        storeChunks(1);

        assertEquals(ListenableWorker.Result.success(), runClaimWorker());
        idleUntil(() -> storedChunks() == 0);
        assertEquals(Collections.singletonList(1), server.getBatchSizes());

        // With a step counter sensor and PAT_MODE, the worker still succeeds but claims nothing,
        // so the chunk stays and the server's batch list does not grow.
        addStepCounterSensor();
        stepUtils.setStepCounterMode(StepConstants.PAT_MODE);
        storeChunks(1);
        assertEquals(ListenableWorker.Result.success(), runClaimWorker());
        assertEquals(1, storedChunks());
        assertEquals(1, server.getBatchSizes().size());

        // startWorker enqueues unique work named ssg_claim_worker and stores its id under
        // WORK_MANAGER_ID.
        new SSGWorkManager(app).startWorker();
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("ssg_claim_worker").get();
        assertEquals(1, work.size());
        assertEquals(work.get(0).getId().toString(), SharedPreferencesUtil.getStringValue("WORK_MANAGER_ID", app));
    }

    @Test
    public void aStepsClaimMessageAtHighPriorityStartsTheClaimService() {
        // A push intent of the kind FirebaseService receives; high priority together with the
        // action steps_claim starts ClaimForegroundService with
        // START_STEP_SERVICE_ON_NOTIFICATION.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.priority", "high")
                .putExtra("from", "sender")
                .putExtra("action", "steps_claim");

        new FirebaseService().onReceive(app, message);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClaimForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("START_STEP_SERVICE_ON_NOTIFICATION", started.getAction());
    }
}
