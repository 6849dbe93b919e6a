/*
 * Keeps one day's step-counting state in shared preferences: today's total, the fake-step total,
 * the pending step and fake-step deltas with the delta's timestamp, the Google Fit and wearable
 * totals, the counting mode, and several flags. reset() clears that state at the start of a day
 * under SSGSemaphore.resetLock and empties the chunk tables on a background thread;
 * resetIfRequired() runs it only when the stored reset time is not today. createStepChunk() takes
 * the pending deltas, clears them, and builds a StepChunk that also carries location, activity,
 * session id and mode. readTotalSteps() resets first if needed, then either returns the stored
 * total or fetches a Google Fit or wearable total, which StepMaster merges into the stored total.
 * Each write to today's total emits a "steps" event to JavaScript and, in high-accuracy mode,
 * updates the foreground notification.
 */
package com.tordatia.ssg.stepcounter.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tordatia.ssg.activityrecognition.ActivityStore;
import com.tordatia.ssg.locationreader.LocationStore;
import com.tordatia.ssg.ssgutils.Constants;
import com.tordatia.ssg.ssgutils.DateUtils;
import com.tordatia.ssg.ssgutils.NotificationUtils;
import com.tordatia.ssg.ssgutils.SSGSemaphore;
import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;
import com.tordatia.ssg.stepcounter.StepCounterModule;
import com.tordatia.ssg.stepcounter.database.FakeStepsByDay;
import com.tordatia.ssg.stepcounter.database.FakeStepsByHour;
import com.tordatia.ssg.stepcounter.database.StepChunk;
import com.tordatia.ssg.stepcounter.database.StepChunkBuilder;
import com.tordatia.ssg.stepcounter.database.StepChunkDB;
import com.tordatia.ssg.stepcounter.database.StepsMetadata;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class StepUtils {
    private static final String TAG = "StepUtils";
    /**
     * 1000 * 60 * 15 = 900,000 ms. getSessionId replaces the session id once this much time has
     * passed since the stored last-update time.
     */
    private static final long MAX_SESSION_CUTOFF = 1000 * 60 * 15; // 15 mins
    private final Context context;
    /**
     * Held only in memory and randomised for each instance, while its last-update time is stored
     * in preferences.
     */
    private String sessionId = UUID.randomUUID().toString();
    private NotificationUtils notificationUtils = null;

    /**
     * In-memory throttle for addStepsFromNativeSensor. It starts at 0, so the first sensor
     * callback of an instance always triggers a read.
     */
    private long lastReadTotalMillis = 0;


    public StepUtils(Context context) {
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        notificationUtils = new NotificationUtils(context);
    }

    /**
     * When nothing is stored the default 0 is not today, so the first call after install reports
     * that a reset is due.
     */
    public boolean shouldReset() {
        long lastResetMillis = this.getLastDayResetMillis();
        return !DateUtils.isToday(lastResetMillis);
    }

    /**
     * The locked flag makes the finally block release the semaphore only if acquire() returned; an
     * interrupt while waiting skips the whole reset and releases nothing.
     */
    public synchronized void reset() {
        boolean locked = false;
        try {
            SSGSemaphore.resetLock.acquire();
            locked = true;

            // Midnight of today is used both as the pending-delta timestamp and as the last Google
            // Fit read time, instead of the current time.
            long currentDateMillis = DateUtils.getStartOfDayInMillis();

            this.resetChunkDeltas();
            this.setStoredStepDeltaMillis(currentDateMillis);
            // Override mode writes 0 even though it is lower than the stored total, and it emits a
            // "steps" event with 0.
            this.setTotalSteps(0, true);
            this.setWearableSteps(0);
            this.setDeviceTotalSteps(0);
            // Setting fake steps to 0 gives a delta of zero or less, so no hourly metadata row is
            // touched.
            this.setTotalFakeSteps(0, true);
            this.setGfTotalSteps(0);
            this.setGoogleFitReadMillis(currentDateMillis);
            // Written last, so shouldReset() turns false only after every field above has been
            // cleared.
            this.setDayResetMillis();

            // The table deletions run on a one-shot thread; shutdown() still lets the queued task
            // finish. The semaphore is released before the deletion completes.
            ExecutorService asyncExecutor = Executors.newSingleThreadExecutor();
            asyncExecutor.execute(() -> {
                StepChunkDB stepChunkDB = StepChunkDB.getAppDatabase(context);

                //Clear all records from the table
                stepChunkDB.stepChunkDAO().removeAll();

                //Clear records older than the metadata cutoff
                stepChunkDB.stepsMetadataDAO().removeAll(DateUtils.getMetadataCutoff());
            });
            asyncExecutor.shutdown();
        } catch (InterruptedException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            if (locked) SSGSemaphore.resetLock.release();
        }
    }

    /**
     * Returns true only when a reset actually ran, so callers can tell a new day has begun.
     */
    public boolean resetIfRequired() {
        boolean didReset = false;

        if (shouldReset()) {
            reset();
            didReset = true;
        }
        return didReset;
    }

    /**
     * Sends the stored total and pending delta; the fake delta is always reported as 0 here.
     */
    public void emitStepsToUI() {
        emitStepsToUI(this.getTotalSteps(), this.getStoredStepsDelta(), 0);
    }

    /**
     * Synchronized so the synchronized setters cannot change the deltas between reading them and
     * clearing them. Returns null when fewer than 1 step is pending, and then leaves the fake
     * delta and reason in place. All values are captured before resetChunkDeltas(), so the chunk
     * keeps the old delta, timestamp and reason.
     */
    public synchronized StepChunk createStepChunk() {
        int delta = this.getStoredStepsDelta();
        long ts = this.getStoredStepDeltaMillis();
        int fakeDelta = this.getStoredFakeStepsDelta();
        int fakeTotal = this.getTotalFakeSteps();
        int total = this.getTotalSteps();
        String reason = this.getLastFakeStepsReason();

        if (delta < 1)
            return null;

        this.resetChunkDeltas();
        return this.createStepChunk(delta, fakeDelta, fakeTotal, total, reason, ts, true);
    }

    /**
     * Takes the counts from the caller but uses the stored delta timestamp, and clears no stored
     * delta.
     */
    public StepChunk createStepChunk(int delta, int fakeDelta, int fakeTotal, int total, String reason) {
        long ts = this.getStoredStepDeltaMillis();
        return this.createStepChunk(delta, fakeDelta, fakeTotal, total, reason, ts, true);
    }

    /**
     * Both public overloads above pass true for getActivityInfo. A reason that is null, "NONE" or
     * empty is stored as "[]".
     */
    public StepChunk createStepChunk(int delta, int fakeDelta, int fakeTotal, int total, String reason, long timestamp, boolean getActivityInfo) {
        //SAVE CHUNK INFO
        StepChunk chunk;

        if (reason == null || reason.equals("NONE") || reason.equals("") || reason.isEmpty()) {
            reason = "[]";
        }

        StepChunkBuilder stepChunkBuilder = new StepChunkBuilder();

        LocationStore locationStore = new LocationStore(context);
        ActivityStore activityStore = new ActivityStore(context);

        // A timestamp of 0 or less falls back to now; for example, a stored delta time that was
        // never set reads as the default 0.
        stepChunkBuilder.setTimestamp(timestamp > 0 ? timestamp : System.currentTimeMillis());
        stepChunkBuilder.setStepCount(delta);
        stepChunkBuilder.setFakeStepCount(fakeDelta);
        stepChunkBuilder.setTotalDaySteps(total);
        stepChunkBuilder.setTotalDayFakeSteps(fakeTotal);
        stepChunkBuilder.setGfTotal(this.getGfTotalSteps());
        stepChunkBuilder.setFakeStepReasons(reason);
        stepChunkBuilder.setSessionId(this.getSessionId());
        stepChunkBuilder.setStepCountMode(this.getStepCounterMode());

        // The location is optional; the mock-location status is recorded only when a location
        // exists.
        Location location = locationStore.getLocation();

        if (location != null) {
            stepChunkBuilder.setLocation(location);
            stepChunkBuilder.setMockLocationStatus(locationStore.isMockLocation());
        }

        if (getActivityInfo) {
            int activityType = activityStore.getCurrentActivityType();
            String activityLabel = ActivityStore.getActivityLabel(activityType);
            stepChunkBuilder.setActivity(activityLabel, activityStore.getActivityConfidence());
        }

        chunk = stepChunkBuilder.build();

        return chunk;
    }

    /**
     * setStoredStepsDelta(0) leaves the delta timestamp untouched, because that timestamp is only
     * written for values above 0.
     */
    public void resetChunkDeltas() {
        this.setStoredStepsDelta(0);
        this.setStoredFakeStepsDelta(0);
        this.setLastFakeStepsReason("NONE");
    }

    /**
     * Returns false when there is no SensorManager or no TYPE_STEP_COUNTER sensor; this result
     * drives the forced fallback to low-power mode in getStepCounterMode.
     */
    public boolean isNativeStepCounterAvailable() {
        SensorManager sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager == null) return false;

        Sensor stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        return stepCounterSensor != null;
    }

    /**
     * StepMaster stores the steps. Its callback refreshes the total at most once per 15000 ms for
     * this instance; for example, callbacks at 0 s, 10 s and 16 s trigger reads at 0 s and 16 s
     * only.
     */
    public void addStepsFromNativeSensor(int steps, boolean skip, String reason) {
        StepMaster stepMaster = new StepMaster(this.context);
        stepMaster.addStepsFromNativeSensor(steps, skip, reason, result -> {
            long currentTime = System.currentTimeMillis();

            if ((currentTime - this.lastReadTotalMillis) > 15000) {
                this.lastReadTotalMillis = currentTime;
                this.readTotalSteps();
            }
        });
    }

    /**
     * readTotalSteps uses this check to skip the full-day fetch and read only the latest total.
     */
    public boolean isLowerPowerDevice() {
        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        boolean isLowTotalMem = memoryInfo.totalMem <= Integer.MIN_VALUE;

        return memoryInfo.lowMemory || isLowTotalMem;
    }

    /**
     * PAT mode, and wearable mode without a stored wearable id, return the stored total at once
     * with no fetch. Otherwise any fetched total goes through StepMaster.addStepsFromGoogleFit,
     * which produces the total handed to onSuccessListener.
     */
    public synchronized void readTotalSteps(String stepMode, OnSuccessListener<Integer> onSuccessListener, OnFailureListener onFailureListener) {
        GoogleFitHelper googleFitHelper = new GoogleFitHelper(this.context);
        StepMaster stepMaster = new StepMaster(this.context);
        OnSuccessListener<Integer> gfOnSuccessListener;

        // Runs first so that on a new day the stored total is 0 before it is read or merged.
        this.resetIfRequired();
        int deviceTotalSteps = this.getTotalSteps();

        if (stepMode.equals(StepConstants.PAT_MODE)) {
            onSuccessListener.onSuccess(deviceTotalSteps);
            return;
        }

        if (stepMode.equals(StepConstants.WEARABLE_MODE) && !this.hasWearableId()) {
            onSuccessListener.onSuccess(deviceTotalSteps);
            return;
        }

        // The notification is updated here with StepMaster's merged total, not with the raw
        // fetched value.
        gfOnSuccessListener = (result) -> {
            Integer updatedTotalSteps = stepMaster.addStepsFromGoogleFit(result, onSuccessListener);

            if (this.isHighAccuracyEnabled()) {
                this.notificationUtils.updateForegroundBasicNotification(updatedTotalSteps);
            }
        };

        // When the last Google Fit read falls in the current hour, or memory is low, only the
        // latest total is read and the full-day fetch is skipped.
        if ((DateUtils.isCurrentHour(this.getLastGoogleFitReadMillis())) || this.isLowerPowerDevice()) {
            this.readLatestGfTotal(stepMode, gfOnSuccessListener, onFailureListener);
            return;
        }

        // The full-day data goes to StepMaster.handleDayData before the latest total is read. A
        // failure to fetch the day data still falls through to reading the latest total.
        googleFitHelper.getCurrentDayData(dayFitnessData -> {
            stepMaster.handleDayData(dayFitnessData, (result) -> {
                this.readLatestGfTotal(stepMode, gfOnSuccessListener, onFailureListener);
            });
        }, currentDataError -> {
            this.readLatestGfTotal(stepMode, gfOnSuccessListener, onFailureListener);
        });
    }

    /**
     * Wearable mode reads from WearableHelper; every other mode reads from GoogleFitHelper. Both
     * deliver their total to the same listener.
     */
    private void readLatestGfTotal(String stepMode, OnSuccessListener<Integer> gfOnSuccessListener, OnFailureListener onFailureListener) {
        GoogleFitHelper googleFitHelper = new GoogleFitHelper(this.context);
        WearableHelper wearableHelper = new WearableHelper(this.context);

        if (stepMode.equals(StepConstants.WEARABLE_MODE)) {
            wearableHelper.readTotalSteps(gfOnSuccessListener, onFailureListener);
        } else {
            googleFitHelper.readTotalSteps(gfOnSuccessListener, onFailureListener);
        }
    }

    /**
     * Uses empty listeners, so results and errors are dropped; the call is made for its side
     * effects on the stored totals.
     */
    public synchronized void readTotalSteps() {
        readTotalSteps((steps) -> {
        }, (error) -> {
        });
    }

    public synchronized void readTotalSteps(OnSuccessListener<Integer> onSuccessListener, OnFailureListener onFailureListener) {
        this.readTotalSteps(this.getStepCounterMode(), onSuccessListener, onFailureListener);
    }

    /**
     * The stored time is updated only when the id rotates, not on every call, so the id changes 15
     * minutes after its last rotation rather than after its last use. For example, with a last
     * update at 10:00, a call at 10:14 keeps the id and a call at 10:15 creates a new one.
     */
    public String getSessionId() {
        long currentTime = System.currentTimeMillis();

        // If the time difference reaches the specified cutoff, generate a new session ID
        if ((currentTime - this.getSessionLastUpdatedMillis()) >= MAX_SESSION_CUTOFF) {
            this.sessionId = UUID.randomUUID().toString();
            this.setSessionLastUpdatedMillis();
        }

        return this.sessionId;
    }

    /**
     * Keeps the list order; an empty list gives an empty array.
     */
    public WritableArray toWritableArray(List<StepChunk> stepChunks) {
        WritableArray writableArray = Arguments.createArray();

        for (StepChunk item : stepChunks)
            writableArray.pushMap(item.toWritableMap());

        return writableArray;
    }

    public JSONArray toJSONArray(List<StepChunk> stepChunks) {
        JSONArray jsonArray = new JSONArray();

        for (StepChunk item : stepChunks)
            jsonArray.put(item.toJSONObject());

        return jsonArray;
    }

    /**
     * Requires the hardware sensor as well as the mode. getStepCounterMode may persist low-power
     * mode as a side effect of this check.
     */
    public boolean isHighAccuracyEnabled() {
        return this.isNativeStepCounterAvailable() &&
                this.getStepCounterMode().equals(StepConstants.HIGH_POWER_MODE);
    }

    public boolean isBgSyncDisabled() {
        return SharedPreferencesUtil.getBooleanValue("BG_SYNC_DISABLED", false, this.context);
    }

    public void setBgSyncDisabled(boolean value) {
        SharedPreferencesUtil.setValue("BG_SYNC_DISABLED", value, this.context);
    }

    /**
     * Without the step-counter sensor this returns true whatever mode is stored.
     */
    public boolean isLowAccuracyEnabled() {
        return !this.isNativeStepCounterAvailable() ||
                this.getStepCounterMode().equals(StepConstants.LOW_POWER_MODE);
    }

    /**
     * Reads the preference directly instead of calling getStepCounterMode, which itself calls this
     * method and would otherwise recurse.
     */
    public boolean isWearableEnabled() {
        String mode = SharedPreferencesUtil.getStringValue("STEP_COUNTER_MODE", StepConstants.HIGH_POWER_MODE, this.context);
        return mode.equals(StepConstants.WEARABLE_MODE);
    }

    public boolean isPATEnabled() {
        return this.getStepCounterMode().equals(StepConstants.PAT_MODE);
    }

    /**
     * True for any non-empty stored id; the default "" gives false.
     */
    public boolean isGFWearableClaim() {
        return !this.getGFWearableId().isEmpty();
    }

    public boolean hasWearableId() {
        return !this.getGFWearableId().isEmpty();
    }

    public boolean isPermissionGrantedToGoogleFit() {
        return SharedPreferencesUtil.getBooleanValue("STEP_COUNTING ALLOWED", false, this.context);
    }

    public void setPermissionGrantedToGoogleFit(boolean granted) {
        SharedPreferencesUtil.setValue("STEP_COUNTING ALLOWED", granted, this.context);
    }

    public long getSessionLastUpdatedMillis() {
        return SharedPreferencesUtil.getLongValue("SESSION_LAST_UPDATED_MILLIS", 0L, this.context);
    }

    public synchronized void setSessionLastUpdatedMillis() {
        SharedPreferencesUtil.setValue("SESSION_LAST_UPDATED_MILLIS", System.currentTimeMillis(), this.context);
    }

    public int getDeviceTotalSteps() {
        return SharedPreferencesUtil.getIntValue("DEVICE_TOTAL_STEPS", 0, this.context);
    }

    public synchronized void setDeviceTotalSteps(int totalSteps) {
        SharedPreferencesUtil.setValue("DEVICE_TOTAL_STEPS", totalSteps, this.context);
    }

    public int getTotalFakeSteps() {
        return SharedPreferencesUtil.getIntValue("TODAY_TOTAL_FAKE_STEPS", 0, this.context);
    }

    /**
     * Every value is written to preferences, but only an increase is added to the metadata row for
     * the current hour, keyed "dd-MM-yyyy HH", on a background thread. For example, going from 40
     * to 55 adds 15 to that hour's row. The hour and the reason are read when the task runs, and
     * any error in the task is printed and dropped.
     */
    private synchronized void setTotalFakeSteps(int fakeSteps) {
        int currentTotal = this.getTotalFakeSteps();
        int delta = fakeSteps - currentTotal;

        SharedPreferencesUtil.setValue("TODAY_TOTAL_FAKE_STEPS", fakeSteps, this.context);

        if (delta <= 0)
            return;

        ExecutorService asyncExecutor = Executors.newSingleThreadExecutor();
        asyncExecutor.execute(() -> {
            try {
                long ts = new Date().getTime();
                String hour = DateUtils.getDateString(ts, "dd-MM-yyyy HH");
                StepChunkDB stepChunkDB = StepChunkDB.getAppDatabase(this.context);
                StepsMetadata metadata = stepChunkDB.stepsMetadataDAO().get(hour);

                if (metadata == null) {
                    metadata = new StepsMetadata();
                }

                metadata.setFakeSteps(metadata.getFakeSteps() + delta);
                String fakeStepReasons = metadata.getFakeStepReasons();
                String reason = this.getLastFakeStepsReason();

                // Reasons are kept as one comma-joined string. A reason already present as a
                // substring, or the "NONE" placeholder, is not added.
                if (reason != null && !reason.isEmpty() && !reason.equals("NONE") && !fakeStepReasons.contains(reason))
                    fakeStepReasons = fakeStepReasons + "," + reason;

                metadata.setFakeStepReasons(fakeStepReasons);

                stepChunkDB.stepsMetadataDAO().upsert(metadata);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        asyncExecutor.shutdown();
    }

    /**
     * "NONE" is the placeholder for no reason; resetChunkDeltas writes it back after each chunk.
     */
    public String getLastFakeStepsReason() {
        return SharedPreferencesUtil.getStringValue("LAST_FAKE_STEP_REASONS", "NONE", this.context);
    }

    public synchronized void setLastFakeStepsReason(String reason) {
        SharedPreferencesUtil.setValue("LAST_FAKE_STEP_REASONS", reason, this.context);
    }

    /**
     * Has a side effect: when there is no step-counter sensor and wearable mode is off, low-power
     * mode is written before reading. With nothing stored, the default is high-power mode.
     */
    public String getStepCounterMode() {
        String availableCounter;

        if (!this.isNativeStepCounterAvailable() && !this.isWearableEnabled()) {
            SharedPreferencesUtil.setValue("STEP_COUNTER_MODE", StepConstants.LOW_POWER_MODE, this.context);
        }

        availableCounter = SharedPreferencesUtil.getStringValue("STEP_COUNTER_MODE", StepConstants.HIGH_POWER_MODE, this.context);

        return availableCounter;
    }

    /**
     * Returns the mode actually stored, so a caller asking for high-power mode on a device without
     * the sensor gets low-power mode back.
     */
    public synchronized String setStepCounterMode(String mode) {
        if (!this.isNativeStepCounterAvailable() && !this.isWearableEnabled()) {
            mode = StepConstants.LOW_POWER_MODE;
        }

        SharedPreferencesUtil.setValue("STEP_COUNTER_MODE", mode, this.context);
        return mode;
    }

    public String getPreviousStepCounterMode() {
        return SharedPreferencesUtil.getStringValue("PREV_STEP_COUNTER_MODE", StepConstants.HIGH_POWER_MODE, this.context);
    }

    /**
     * PAT, PREVIOUS and WEARABLE are never stored as the previous mode; for those the currently
     * stored previous mode is returned unchanged.
     */
    public synchronized String setPreviousStepCounterMode(String mode) {
        if (mode.equals(StepConstants.PAT_MODE) || mode.equals(StepConstants.PREVIOUS_MODE) || mode.equals(StepConstants.WEARABLE_MODE))
            return this.getPreviousStepCounterMode();

        SharedPreferencesUtil.setValue("PREV_STEP_COUNTER_MODE", mode, this.context);
        return mode;
    }

    public int getStoredStepsDelta() {
        return SharedPreferencesUtil.getIntValue("STEPS_DELTA", 0, this.context);
    }

    public synchronized void setStoredStepsDelta(int value) {
        this.setStoredStepsDelta(value, System.currentTimeMillis());
    }

    /**
     * The timestamp moves only for positive values. For example, a delta of 12 set at 10:03 and
     * later cleared to 0 keeps 10:03, and that is the time the next chunk receives.
     */
    public synchronized void setStoredStepsDelta(int value, long timestampMillis) {
        SharedPreferencesUtil.setValue("STEPS_DELTA", value, this.context);

        if (value > 0) //Only set the time stamp if the steps delta is more than 0
            setStoredStepDeltaMillis(timestampMillis);
    }

    public synchronized void setStoredStepDeltaMillis() {
        this.setStoredStepDeltaMillis(System.currentTimeMillis());
    }

    public synchronized void setStoredStepDeltaMillis(long timestampMillis) {
        SharedPreferencesUtil.setValue("STEPS_DELTA_LAST_SET_MILLIS", timestampMillis, this.context);
    }

    public long getStoredStepDeltaMillis() {
        return SharedPreferencesUtil.getLongValue("STEPS_DELTA_LAST_SET_MILLIS", 0L, this.context);
    }

    public int getStoredFakeStepsDelta() {
        return SharedPreferencesUtil.getIntValue("FAKE_STEPS_DELTA", 0, this.context);
    }

    public synchronized void setStoredFakeStepsDelta(int value) {
        SharedPreferencesUtil.setValue("FAKE_STEPS_DELTA", value, this.context);
    }

    /**
     * Values of 0 or less are ignored. A positive value raises both the day's fake total and the
     * pending fake delta; for example, total 40 and delta 5 plus 15 become 55 and 20, and 15 is
     * logged to the current hour's metadata.
     */
    public synchronized void incrementFakeSteps(int fakeDelta) {
        if (fakeDelta <= 0)
            return;

        int currentTotal = this.getTotalFakeSteps();
        int currentDelta = this.getStoredFakeStepsDelta();

        currentTotal += fakeDelta;
        currentDelta += fakeDelta;

        this.setTotalFakeSteps(currentTotal);
        this.setStoredFakeStepsDelta(currentDelta);
    }

    public long getLastDayResetMillis() {
        return SharedPreferencesUtil.getLongValue("LAST_RESET_TIMESTAMP", 0L, this.context);
    }

    public synchronized void setDayResetMillis() {
        SharedPreferencesUtil.setValue("LAST_RESET_TIMESTAMP", System.currentTimeMillis(), this.context, true);
    }

    public long getLastGoogleFitReadMillis() {
        return SharedPreferencesUtil.getLongValue("LAST_GOOGLE_FIT_READ_TIMESTAMP", 0L, this.context);
    }

    public synchronized void setGoogleFitReadMillis() {
        this.setGoogleFitReadMillis(System.currentTimeMillis());
    }

    public synchronized void setGoogleFitReadMillis(long timestampMillis) {
        SharedPreferencesUtil.setValue("LAST_GOOGLE_FIT_READ_TIMESTAMP", timestampMillis, this.context, true);
    }

    public long getLastSyncMillis() {
        return SharedPreferencesUtil.getLongValue("LAST_SYNC_TIMESTAMP", 0L, this.context);
    }

    public synchronized void setSyncMillis() {
        SharedPreferencesUtil.setValue("LAST_SYNC_TIMESTAMP", System.currentTimeMillis(), this.context, true);
    }

    public int getTotalSteps() {
        return SharedPreferencesUtil.getIntValue("TOTAL_STEPS_TODAY", 0, this.context);
    }

    private synchronized void setTotalSteps(int steps) {
        // Every write is sent to JavaScript as a "steps" event. The notification is updated only in
        // high-accuracy mode.
        SharedPreferencesUtil.setValue("TOTAL_STEPS_TODAY", steps, this.context);
        this.emitStepsToUI();

        if (!this.isHighAccuracyEnabled()) {
            return;
        }
        if (this.notificationUtils == null) {
            // Re-creates the notification helper if it is missing before updating the
            // notification.
            init(context);
        }
        this.notificationUtils.updateForegroundBasicNotification(steps);

    }

    /**
     * Override writes the value as given, with negatives clamped to 0. Without override the total
     * only grows, and the method returns the resulting total. For example, with 500 stored, 480
     * returns 500 with no write or event, while 520 is written and emitted.
     */
    public synchronized int setTotalSteps(int steps, boolean override) {
        if (steps < 0) {
            if (override) {
                this.setTotalSteps(0);
                return 0;
            }
        }

        if (override) {
            this.setTotalSteps(steps);
            return steps;
        }

        int currentTotal = this.getTotalSteps();

        if (currentTotal < steps) {
            this.setTotalSteps(steps);
            return steps;
        }

        return currentTotal;
    }

    public String getGFWearableId() {
        return SharedPreferencesUtil.getStringValue("GF_WEARABLE_ID", "", this.context);
    }

    public synchronized String setGFWearableId(String wearableId) {
        SharedPreferencesUtil.setValue("GF_WEARABLE_ID", wearableId, this.context);
        return wearableId;
    }

    /**
     * Linear scan that returns the first entry whose hour matches exactly, or 0 when none does.
     */
    private int getHourFakeSteps(String hour, List<FakeStepsByHour> fakeStepsByHours) {
        for (FakeStepsByHour fakeStepsByHour : fakeStepsByHours) {
            if (fakeStepsByHour.getHour().equals(hour))
                return fakeStepsByHour.getFakeSteps();
        }

        return 0;
    }

    /**
     * Same lookup by day string, returning 0 when there is no match.
     */
    private int getDayFakeSteps(String day, List<FakeStepsByDay> fakeStepsByDays) {
        for (FakeStepsByDay fakeStepsByDay : fakeStepsByDays) {
            if (fakeStepsByDay.getDay().equals(day))
                return fakeStepsByDay.getFakeSteps();
        }

        return 0;
    }

    /**
     * Same rules as setTotalSteps(int, boolean) but without clamping negatives; any increase also
     * reaches the hourly metadata through the private setter.
     */
    public synchronized int setTotalFakeSteps(int steps, boolean override) {
        if (override) {
            this.setTotalFakeSteps(steps);
            return steps;
        }

        int currentTotal = this.getTotalFakeSteps();

        if (currentTotal < steps) {
            this.setTotalFakeSteps(steps);
            return steps;
        }

        return currentTotal;
    }

    public int getGfTotalSteps() {
        return SharedPreferencesUtil.getIntValue("GF_TOTAL_STEPS_TODAY", 0, this.context);
    }

    public synchronized void setGfTotalSteps(int steps) {
        SharedPreferencesUtil.setValue("GF_TOTAL_STEPS_TODAY", steps, this.context);
    }

    public int getWearableSteps() {
        return SharedPreferencesUtil.getIntValue("WEARABLE_TOTAL_STEPS_TODAY", 0, this.context);
    }

    public synchronized int setWearableSteps(int steps) {
        SharedPreferencesUtil.setValue("WEARABLE_TOTAL_STEPS_TODAY", steps, this.context);

        return steps;
    }

    public boolean getForegroundState() {
        return SharedPreferencesUtil.getBooleanValue("FOREGROUND_STATE", false ,this.context);
    }

    public synchronized void setForegroundState(boolean state) {
        SharedPreferencesUtil.setValue("FOREGROUND_STATE", state, this.context);
    }

    public boolean getPATForegroundState() {
        return SharedPreferencesUtil.getBooleanValue("PAT_FOREGROUND_STATE", false ,this.context);
    }

    public synchronized void setPATForegroundState(boolean state) {
        SharedPreferencesUtil.setValue("PAT_FOREGROUND_STATE", state, this.context);
    }

    public boolean getClaimForegroundState() {
        return SharedPreferencesUtil.getBooleanValue("CLAIM_FOREGROUND_STATE", false ,this.context);
    }

    public synchronized void setClaimForegroundState(boolean state) {
        SharedPreferencesUtil.setValue("CLAIM_FOREGROUND_STATE", state, this.context);
    }

    public boolean getChunkForegroundState() {
        return SharedPreferencesUtil.getBooleanValue("CHUNK_FOREGROUND_STATE", false ,this.context);
    }

    public synchronized void setChunkForegroundState(boolean state) {
        SharedPreferencesUtil.setValue("CHUNK_FOREGROUND_STATE", state, this.context);
    }

    public synchronized void setSkipVehicleSteps(boolean state) {
        SharedPreferencesUtil.setValue("SKIP_VEHICLE_STEPS", state, this.context);
    }

    public synchronized boolean shouldSkipVehicleSteps() {
        return SharedPreferencesUtil.getBooleanValue("SKIP_VEHICLE_STEPS", false ,this.context);
    }

    /**
     * Builds the payload of the step event sent to JavaScript through StepCounterModule, with the
     * total under Constants.TOTAL_STEPS_KEY and the two deltas under "delta" and "fakeDelta".
     */
    public void emitStepsToUI(int totalSteps, int delta, int fakeDelta) {
        WritableMap params = Arguments.createMap();
        params.putInt(Constants.TOTAL_STEPS_KEY, totalSteps);
        params.putInt("delta", delta);
        params.putInt("fakeDelta", fakeDelta);

        StepCounterModule.emitDeviceEvent(Constants.STEP_EVENT, params);
    }
}
