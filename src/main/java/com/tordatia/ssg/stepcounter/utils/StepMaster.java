/*
 * Merges step readings from Google Fit and the device step sensor into one stored day total, and
 * cuts its growth into StepChunk rows in a local database. Accepted readings go through
 * addStepDelta. It adds the delta to a pending per-hour delta, closes a pending delta left from
 * another hour, and cuts a chunk once enough steps are pending. The listener is answered only
 * after any chunks are inserted. The public step methods are synchronized on the instance, since
 * they read and write the same stored totals in StepUtils. Sensor readings move the total only
 * while Google Fit has no permission or no stored total.
 */
package com.tordatia.ssg.stepcounter.utils;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tordatia.ssg.ssgutils.DateUtils;
import com.tordatia.ssg.ssgutils.NotificationUtils;
import com.tordatia.ssg.stepcounter.database.StepChunk;
import com.tordatia.ssg.stepcounter.database.StepChunkDB;
import com.tordatia.ssg.stepcounter.models.DayFitnessData;
import com.tordatia.ssg.stepcounter.models.HourFitnessData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class StepMaster {

    private static final String TAG = "StepMaster";
    /**
     * Pending steps needed before addStepDelta cuts a chunk.
     */
    private static final int MIN_STEP_CHUNK_SIZE = 500;
    private Context context;
    /**
     * Largest device-counter jump accepted from a single sensor reading; larger ones are dropped.
     */
    private static final int MAX_ALLOWED_DEVICE_DELTA = 5000;
    /**
     * Largest rise of the Google Fit day total over the stored total that is accepted at once.
     */
    private static final int MAX_ALLOWED_GF_DELTA = 50000;
    public static final String PING_SERVICE_ACTION = "PING_STEP_SERVICE";
    public static final String START_SERVICE_ACTION = "START_STEP_SERVICE";
    public static final String STOP_SERVICE_ACTION = "STOP_STEP_SERVICE";
    public static final String START_SERVICE_ACTION_ON_ACTIVITY = "START_STEP_SERVICE_ON_ACTIVITY";
    public static final String START_SERVICE_ACTION_ON_NOTIFICATION = "START_STEP_SERVICE_ON_NOTIFICATION";

    private NotificationUtils notificationUtils;
    private StepUtils stepUtils;


    public StepMaster(Context appContext) {
        this.context = appContext;
        this.notificationUtils = new NotificationUtils(context);
        this.stepUtils = new StepUtils(appContext);
        // A zero reset time means none was stored yet, so the current reset time is saved.
        if(this.stepUtils.getLastDayResetMillis() == 0)
            this.stepUtils.setDayResetMillis();
    }

    /**
     * Builds chunks for past hours of today's Google Fit data that the stored total has not yet
     * covered, then applies the day total. Null data or data for another day just reports the
     * stored total.
     */
    public synchronized void handleDayData(DayFitnessData dayFitnessData, OnSuccessListener<Integer> onSuccessListener) {
        if (dayFitnessData == null) {
            handleSuccess(stepUtils.getTotalSteps(), onSuccessListener);
            return;
        }
        if (dayFitnessData.getDayStartMillis() == DateUtils.getStartOfDayInMillis()) {
            List<HourFitnessData> hours = dayFitnessData
                    .getHours(stepUtils.getStoredStepDeltaMillis());
            if (hours.isEmpty()) {
                handleSuccess(stepUtils.getTotalSteps(), onSuccessListener);
                return;
            }
            // The reset happens only when there are hours to process; empty data leaves the
            // pending deltas untouched.
            stepUtils.resetChunkDeltas();
            int currentHourNumber = DateUtils.getHourOfDay(System.currentTimeMillis());
            int fakeTotalDaySteps = stepUtils.getTotalFakeSteps();
            int realTotalDaySteps = stepUtils.getTotalSteps();
            List<StepChunk> hourChunks = new ArrayList<>();
            for (HourFitnessData hourData : hours) {
                // Hours after the current one are skipped, and the current hour never becomes its
                // own chunk; its steps reach the total through addStepsFromGoogleFit.
                if (hourData.hourNumber > currentHourNumber) continue;
                // Example: stored total 1000. Hour 8, ending at day total 800, is skipped. Hour 9,
                // with 700 steps ending at 1500, becomes a chunk and raises the stored total to
                // 1500, so hour 10, still at 1500, is skipped.
                if (hourData.hourNumber < currentHourNumber && hourData.hourTotalSteps > 0 && hourData.dayTotalSteps > realTotalDaySteps) {
                    hourChunks.add(stepUtils.createStepChunk(hourData.hourTotalSteps, 0, fakeTotalDaySteps, hourData.dayTotalSteps,
                            "", hourData.endMillis, false));
                    // Raising the total here makes each later hour compare against it. It also
                    // leaves only the steps past the last chunked hour as the delta for
                    // addStepsFromGoogleFit.
                    stepUtils.setTotalSteps(hourData.dayTotalSteps, false);
                }
            }
            // The hourly chunks go through addStepDelta with the current hour's steps and are stored.
            addStepsFromGoogleFit(dayFitnessData.getTotalSteps(), hourChunks, onSuccessListener);
        } else {
            handleSuccess(stepUtils.getTotalSteps(), onSuccessListener);
        }
    }

    public synchronized int addStepsFromGoogleFit(int gfTotal) {
        return addStepsFromGoogleFit(gfTotal, new ArrayList<>(), null);
    }

    public synchronized int addStepsFromGoogleFit(int gfTotal, OnSuccessListener<Integer> onSuccessListener) {
        return addStepsFromGoogleFit(gfTotal, new ArrayList<>(), onSuccessListener);
    }

    /**
     * Lets callers pass a null listener; the total is returned either way.
     */
    private int handleSuccess(int totalSteps, OnSuccessListener<Integer> onSuccessListener) {
        if(onSuccessListener == null) return totalSteps;
        onSuccessListener.onSuccess(totalSteps);
        return totalSteps;
    }

    public synchronized int addStepsFromGoogleFit(int gfTotal, List<StepChunk> missedDeltas, OnSuccessListener<Integer> onSuccessListener) {
        // Runs first so a new day starts from reset totals before any comparison.
        stepUtils.resetIfRequired();

        int storedTotalSteps = stepUtils.getTotalSteps();

        // The delta is measured against the merged day total, not the last Google Fit reading.
        // Example: stored 3000 and gfTotal 3400 give 400; gfTotal 60000 gives 57000, which is over
        // the limit.
        int deltaSteps = gfTotal - storedTotalSteps;
        boolean missedGfDeltas = missedDeltas != null && !missedDeltas.isEmpty();

        // A Google Fit total lower than the last one stored is not saved, so the stored reading
        // never goes down here.
        boolean overflow = gfTotal < stepUtils.getGfTotalSteps();
        if (!overflow) {
            stepUtils.setGfTotalSteps(gfTotal);
            stepUtils.setGoogleFitReadMillis();
        }

        boolean invalidGfDelta = isInvalidGfDelta(deltaSteps);

        // Missed hourly chunks are still stored when the delta is rejected. An invalid delta is
        // passed as 0, while an overflow with a valid delta still passes that delta.
        if ((overflow || invalidGfDelta) && !missedGfDeltas) {
            handleSuccess(storedTotalSteps, onSuccessListener);
            return storedTotalSteps;
        } else {
            return addStepDelta(invalidGfDelta ? 0 : deltaSteps, false,
                    "", false, false, missedDeltas, onSuccessListener);
        }
    }

    public synchronized int addStepsFromNativeSensor(int deviceTotal, boolean isSuspectedFake, String reasons, OnSuccessListener<Integer> onSuccessListener) {
        stepUtils.resetIfRequired();
        // The new device total is saved even when the delta is rejected, so it becomes the
        // baseline for the next reading. Example: stored 10000 and reading 10120 add 120; a later
        // reading of 50 gives -9950, which is dropped.
        int storedDeviceTotal = stepUtils.getDeviceTotalSteps();
        int deltaSteps = deviceTotal - storedDeviceTotal;
        stepUtils.setDeviceTotalSteps(deviceTotal);
        int storedTotalSteps = stepUtils.getTotalSteps();
        if (isInvalidStepSensorDelta(deltaSteps, storedDeviceTotal)) {
            handleSuccess(storedTotalSteps, onSuccessListener);
            return storedTotalSteps;
        }
        GoogleFitHelper googleFitHelper = new GoogleFitHelper(context);
        int storedGfSteps = stepUtils.getGfTotalSteps();
        // The sensor counts toward the total only when Google Fit is unusable or has not stored a
        // total. Otherwise only suspected fake steps are counted, and the total is left to Google
        // Fit.
        if (!googleFitHelper.hasGFitPermissions() || storedGfSteps <= 0) {
            // onlyIncrement is true here, unlike on the Google Fit path.
            int updatedTotalSteps = addStepDelta(deltaSteps, isSuspectedFake, reasons, true, true, new ArrayList<>(), onSuccessListener);
            notificationUtils.updateForegroundBasicNotification(updatedTotalSteps);
            return updatedTotalSteps;
        } else {
            if (isSuspectedFake) {
                stepUtils.incrementFakeSteps(deltaSteps);
            }
            handleSuccess(storedTotalSteps, onSuccessListener);
            return storedTotalSteps;
        }
    }

    /**
     * Keeps a JSON array of distinct fake-step reasons. Example: stored "NONE" with reason "A"
     * gives ["A"], then "B" gives ["A","B"]. Null, empty or "NONE" input returns the stored value
     * without writing.
     */
    private String updateFakeReasons(String reasons) {
        String storedFakeReasons = stepUtils.getLastFakeStepsReason();
        if (reasons == null || reasons.equals("NONE") || reasons.isEmpty()) {
            return storedFakeReasons;
        }
        if (storedFakeReasons.equals("NONE")) {
            JSONArray reasonJson = new JSONArray();
            reasonJson.put(reasons);
            storedFakeReasons = reasonJson.toString();
        } else if (!storedFakeReasons.contains(reasons)) {
            try {
                JSONArray reasonJson = new JSONArray(storedFakeReasons);
                reasonJson.put(reasons);
                storedFakeReasons = reasonJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        stepUtils.setLastFakeStepsReason(storedFakeReasons);
        return storedFakeReasons;
    }

    /**
     * Only the hour of day is compared between now and the pending delta's time.
     */
    private boolean isStoredStepDeltaStale() {
        int nowHour = DateUtils.getHourOfDay(System.currentTimeMillis());
        int storedHour = DateUtils.getHourOfDay(stepUtils.getStoredStepDeltaMillis());
        return storedHour != nowHour;
    }

    /**
     * Negative deltas become 0, so the total is never lowered here. A stale pending delta from an
     * earlier hour is closed into a chunk first. A new chunk is cut when background sync is on, at
     * least 500 steps are pending and setTotalSteps returned at least the requested total. The cut
     * chunks, with any missed ones passed in, are stored in the database.
     */
    private int addStepDelta(int delta, boolean isSuspectedFake, String reasons, boolean onlyIncrement, boolean isHighAccuracy, List<StepChunk> missedDeltas, OnSuccessListener<Integer> onSuccessListener) {
        // A zero or negative delta still runs the rest, so a stale pending delta can be closed and
        // missed chunks stored.
        if (delta < 1) {
            delta = 0;
        }
        int storedTotalSteps = stepUtils.getTotalSteps();
        int storedTotalFakeSteps = stepUtils.getTotalFakeSteps();
        int totalFakeSteps = storedTotalFakeSteps;
        int storedStepsDelta = stepUtils.getStoredStepsDelta();
        int storedFakeStepsDelta = stepUtils.getStoredFakeStepsDelta();

        // When a list is given, chunks are added to the caller's list itself.
        List<StepChunk> stepChunks = missedDeltas == null ? new ArrayList<>() : missedDeltas;
        // The stale delta is closed with the totals stored before this delta, so its chunk
        // describes only the earlier hour.
        if (isStoredStepDeltaStale() && storedStepsDelta > 0) {
            stepChunks.add(createChunk(storedStepsDelta, storedFakeStepsDelta, storedTotalFakeSteps,
                    storedTotalSteps, stepUtils.getLastFakeStepsReason(), isHighAccuracy));
            // createChunk has reset the pending deltas, so they are read again before this delta
            // is added.
            storedStepsDelta = stepUtils.getStoredStepsDelta();
            storedFakeStepsDelta = stepUtils.getStoredFakeStepsDelta();
        }
        // Suspected fake steps count toward the pending delta like any other steps, and are also
        // tracked in the fake delta and the day fake total.
        if (isSuspectedFake) {
            storedFakeStepsDelta += delta;
            totalFakeSteps += delta;
            stepUtils.setTotalFakeSteps(totalFakeSteps, true);
        }

        int totalSteps = storedTotalSteps + delta;
        storedStepsDelta += delta;
        stepUtils.setStoredStepsDelta(storedStepsDelta);
        stepUtils.setStoredFakeStepsDelta(storedFakeStepsDelta);
        int realSteps = stepUtils.setTotalSteps(totalSteps, onlyIncrement);
        // Example: 450 pending plus a delta of 80 gives 530, which is at least 500, so a chunk of
        // 530 is cut and the pending deltas are reset.
        boolean isDeltaUpdated = !stepUtils.isBgSyncDisabled() && realSteps >= totalSteps && storedStepsDelta >= MIN_STEP_CHUNK_SIZE;
        // Runs on every call, so a new reason is stored even when no chunk is cut.
        String fakeReasons = updateFakeReasons(reasons);
        if (isDeltaUpdated) {
            stepChunks.add(createChunk(storedStepsDelta, storedFakeStepsDelta, totalFakeSteps,
                    realSteps, fakeReasons, true));
        }

        // The cut chunks are stored first; the listener is answered once, after they are in the
        // database, or at once when there is nothing to store.
        OnSuccessListener<Void> onChunksStored = v -> {
            handleSuccess(realSteps, onSuccessListener);
        };
        if (!stepChunks.isEmpty()) {
            insertChunks(stepChunks, onChunksStored);
        } else {
            handleSuccess(realSteps, onSuccessListener);
        }
        // May return before the insert finishes; the listener gets the same value afterwards, on
        // the executor's thread.
        return realSteps;
    }

    private StepChunk createChunk(int stepDelta, int fakeDelta, int totalFakeSteps, int totalDaySteps, String reasons, boolean isHighAccuracy) {
        // The chunk takes the pending delta's time before resetChunkDeltas runs.
        StepChunk stepChunk = stepUtils.createStepChunk(stepDelta, fakeDelta, totalFakeSteps, totalDaySteps, reasons, stepUtils.getStoredStepDeltaMillis(), isHighAccuracy);
        stepUtils.resetChunkDeltas();
        return stepChunk;
    }

    /**
     * Inserts on a background thread. A failed insert is recorded in Crashlytics and the listener
     * is still called, so callers waiting on it are not left hanging.
     */
    private synchronized void insertChunks(List<StepChunk> stepChunks, OnSuccessListener<Void> onSuccessListener) {
        ExecutorService myExecutor = Executors.newSingleThreadExecutor();
        myExecutor.execute(() -> {
            try {
                StepChunkDB db = StepChunkDB.getAppDatabase(this.context);
                db.stepChunkDAO().insert(stepChunks);

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            onSuccessListener.onSuccess(null);
        });
        myExecutor.shutdown();
    }

    /**
     * Example: deltas of 0 or 50001 are invalid; 1 to 50000 are valid.
     */
    private boolean isInvalidGfDelta(int deltaSteps) {
        return deltaSteps < 1 || deltaSteps > MAX_ALLOWED_GF_DELTA;
    }

    /**
     * A stored device total of 0 means there is no baseline yet, so that reading only sets one.
     * Example: a delta of 5001 is rejected.
     */
    public boolean isInvalidStepSensorDelta(int deltaSteps, int storedDeviceTotal) {
        return deltaSteps < 1 || storedDeviceTotal == 0
                || deltaSteps > MAX_ALLOWED_DEVICE_DELTA;
    }
}
