/*
 * Connects the app to Google Fit for sign-in and permission checks, Recording API subscriptions
 * and step reads, and hands results to callers through success and failure listeners or a React
 * Native promise. Most reads first get an account through getGFitAccount, which also stores the
 * permission state in StepUtils. Day and range reads go through getStepsByHour and then
 * readTotalStepsByInterval, which reads step-delta points, groups them into hour or day buckets,
 * and splits each bucket into phone and wearable steps. The permission flow depends on call order:
 * requestPermissions stores the promise, and onActivityResult later resolves it.
 */
package com.tordatia.ssg.stepcounter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Device;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tordatia.ssg.ssgutils.DateUtils;
import com.tordatia.ssg.ssgutils.FirebaseEventsUtil;
import com.tordatia.ssg.stepcounter.models.DayFitnessData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as an ActivityEventListener so the result of the Google Fit consent screen comes back
 * here and settles the promise that requestPermissions stored.
 */
public class GoogleFitHelper implements ActivityEventListener {

    private static final String TAG = "GoogleFitHelper";
    /**
     * Request code that onActivityResult matches to tell the Fit permission result apart from
     * other activity results.
     */
    private static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 111;
    /**
     * Request code passed to the Play Services error dialog; nothing in this class checks for it.
     */
    private static final int GOOGLE_PLAY_SERVICE_ERROR_DIALOG = 2404;
    /**
     * Promise from the latest requestPermissions call. Each call replaces the previous one, and
     * only onActivityResult resolves it.
     */
    private Promise promise;
    private final Context context;
    private final StepUtils stepUtils;
    private final FirebaseEventsUtil firebaseEventsUtil;
    private static final int MIN_STEP_CHUNK_SIZE = 60;
    /**
     * The same list sets which types are subscribed and unsubscribed and which types
     * getFitnessOptions asks read access for, so adding a type here changes both the permission
     * request and the recordings.
     */
    private final List<DataType> REQUIRED_DATA_TYPES = Arrays.asList(
            DataType.TYPE_STEP_COUNT_DELTA,
            DataType.TYPE_STEP_COUNT_CUMULATIVE,
            DataType.TYPE_ACTIVITY_SEGMENT
    );

    public GoogleFitHelper(Context context) {
        this.context = context;
        stepUtils = new StepUtils(context);
        firebaseEventsUtil = new FirebaseEventsUtil(context);
    }

    /**
     * Subscribes each required type separately. Each subscribe call looks up the account again and
     * logs and skips if it is missing.
     */
    public void subscribeAllDataTypes() {
        for (DataType dt : REQUIRED_DATA_TYPES) {
            subscribeRecordingApi(dt);
        }
    }

    public void unsubscribeAllDataTypes() {
        for (DataType dt : REQUIRED_DATA_TYPES) {
            unsubscribeRecordingApi(dt);
        }
    }

    /**
     * Builds read-only options from REQUIRED_DATA_TYPES. hasGFitPermissions, getGFitAccount and
     * requestPermissions all compare against these same options, so the requested scopes and the
     * checked scopes stay the same.
     */
    private FitnessOptions getFitnessOptions() {
        FitnessOptions.Builder builder = FitnessOptions
                .builder();

        for (DataType dt : REQUIRED_DATA_TYPES) {
            builder.addDataType(dt, FitnessOptions.ACCESS_READ);
        }

        return builder.build();
    }

    /**
     * Returns true only when Play Services reports SUCCESS. If the problem is one the user can
     * fix, it also shows the platform's error dialog on the given activity before returning false.
     */
    private static boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, GOOGLE_PLAY_SERVICE_ERROR_DIALOG).show();
            }
            return false;
        }
        return true;
    }

    private GoogleSignInAccount getSignedInAccount() {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * False when no account has signed in. Otherwise asks GoogleSignIn whether that account holds
     * every scope in getFitnessOptions.
     */
    public boolean hasGFitPermissions() {
        GoogleSignInAccount account = getSignedInAccount();
        if (account == null) return false;

        return GoogleSignIn.hasPermissions(
                account,
                getFitnessOptions());
    }

    private void logError(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Records the exception to Crashlytics unless disableAutomaticLog is set, then passes it to
     * the listener if one was given. A null listener means the error is only logged.
     */
    private void handleFailure(OnFailureListener failure, Exception exception,
                               boolean disableAutomaticLog) {
        if (!disableAutomaticLog) {
            logError(exception);
        }

        if (failure == null) return;

        failure.onFailure(exception);
    }

    private void handleFailure(OnFailureListener failure, Exception exception) {
        handleFailure(failure, exception, false);
    }

    private void handleNullGFitAccountFailure(OnFailureListener failure) {
        handleFailure(failure, new Exception(
                "Google Fit Account not signed in, or missing permissions"));
    }

    /**
     * Checks permissions first, so a user who has not granted the scopes gets null and the stored
     * permission flag is set to false. When the scopes are present, it gets the extension account
     * and stores whether that lookup returned an account. Callers therefore refresh the flag each
     * time they read.
     */
    private GoogleSignInAccount getGFitAccount() {
        if (!hasGFitPermissions()) {
            stepUtils.setPermissionGrantedToGoogleFit(false);
            return null;
        }
        GoogleSignInAccount gFitAccount = GoogleSignIn.getAccountForExtension(context, getFitnessOptions());
        stepUtils.setPermissionGrantedToGoogleFit(gFitAccount != null);

        return gFitAccount;
    }

    /**
     * Stores the promise before starting the consent flow so onActivityResult can settle it. If
     * starting the flow throws, the promise is rejected here with the exception text and also
     * logged to Crashlytics.
     */
    public void requestPermissions(Activity activity, Promise promise) {
        try {
            this.promise = promise;
            GoogleSignIn.requestPermissions(
                    activity,
                    GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                    getSignedInAccount(),
                    getFitnessOptions() );
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("GoogleFitHelper.java: Google Fit Sign In Failed");
            FirebaseCrashlytics.getInstance().recordException(e);
            promise.reject(new Throwable(e.toString()));
        }
    }

    /**
     * Checks Play Services before permissions, so on a device without working Play Services this
     * returns false and may show the resolution dialog as a side effect.
     */
    public boolean isAuthorized(Activity activity) {
        if (isGooglePlayServicesAvailable(activity)) {
            return hasGFitPermissions();
        }
        return false;
    }

    /**
     * Reads today's total from the hourly pipeline and also stores today's wearable steps in
     * StepUtils. When that total is zero or less, it uses the phone's local daily total instead.
     * Both success and failure listeners may be null.
     */
    public void readTotalSteps(@Nullable OnSuccessListener<Integer> success,
                               @Nullable OnFailureListener failure) {
        if (!hasGFitPermissions()) {
            handleFailure(failure, new Exception("GoogleFitHelper: Google Fit Scopes Not Granted"));
            return;
        }

        if (getGFitAccount() == null) {
            handleNullGFitAccountFailure(failure);
            return;
        }

        // Start time of the request. The callback compares it with the completion time to catch a
        // midnight crossing during the read.
        final long timeStampStarted = System.currentTimeMillis();
        getCurrentDayData(
                data -> {
                    long requestCompletedAt = System.currentTimeMillis();
                    // the day changed while the request was running, so read again for the new day
                    if (!DateUtils.isSameDay(new Date(timeStampStarted), new Date(requestCompletedAt))) {
                        // Calls the whole read again, so the result belongs to the new day and not
                        // to the partial previous one. The second call checks permissions again.
                        readTotalSteps(success, failure);
                        return;
                    }

                    Integer totalSteps = data.getTotalSteps();
                    Integer wearableSteps = data.getTotalWearableSteps();
                    stepUtils.setWearableSteps(wearableSteps);

                    // A zero or negative hourly total hands off to readLocalTotalSteps. Wearable
                    // steps were already stored above, even in this case.
                    if (totalSteps <= 0) {
                        readLocalTotalSteps(steps -> {
                            if (success != null) {
                                success.onSuccess(steps);
                            }
                        }, failure);
                        return;
                    }

                    if (success != null) {
                        success.onSuccess(totalSteps);
                    }
                },
                err -> handleFailure(failure, err)
        );
    }

    /**
     * Reads the daily step-delta total recorded on this device only. As in readTotalSteps, it
     * reads again if the day changed while waiting, and it converts the DataSet with
     * getTotalSteps.
     */
    public void readLocalTotalSteps(@Nullable OnSuccessListener<Integer> success,
                                     @Nullable OnFailureListener failure) {
        if (!hasGFitPermissions()) {
            handleFailure(failure, new Exception("GoogleFitHelper: Google Fit Scopes Not Granted"));
            return;
        }

        GoogleSignInAccount gFitAcc = getGFitAccount();
        if (gFitAcc == null) {
            handleNullGFitAccountFailure(failure);
            return;
        }

        final long timeStampStarted = System.currentTimeMillis();
        Fitness.getHistoryClient(context, gFitAcc)
                .readDailyTotalFromLocalDevice(DataType.TYPE_STEP_COUNT_DELTA)
                .addOnSuccessListener(dataSet -> {
                    long requestCompletedAt = System.currentTimeMillis();
                    if (!DateUtils.isSameDay(new Date(timeStampStarted), new Date(requestCompletedAt))) {
                        readLocalTotalSteps(success, failure);
                        return;
                    }

                    Integer totalSteps = getTotalSteps(dataSet);
                    if (success != null) {
                        success.onSuccess(totalSteps);
                    }
                })
                .addOnFailureListener(err -> handleFailure(failure, err));
    }

    /**
     * Subscribes only when getGFitAccount returns an account, so without permissions it logs a
     * Crashlytics exception and does nothing else. The subscribe task's result is not observed
     * here.
     */
    private void subscribeRecordingApi(DataType dt) {
        try {
            GoogleSignInAccount gFitAcc = getGFitAccount();
            if (gFitAcc == null) {
                logError(new Exception(
                        "GoogleFitHelper: Can't subscribe to recording api: Google Account Not signed in"));
                return;
            }

            Fitness.getRecordingClient(this.context, gFitAcc)
                    .subscribe(dt);
        } catch(NullPointerException e) {
            logError(e);
        }

    }

    /**
     * Gets the extension account directly, without the permission check in getGFitAccount, so it
     * does not update the stored permission flag. It returns quietly when there is no account.
     */
    private void unsubscribeRecordingApi(DataType dt) {
        try {
            GoogleSignInAccount gFitAcc = GoogleSignIn.getAccountForExtension(this.context, getFitnessOptions());
            if (gFitAcc == null) {
                return;
            }
            Fitness.getRecordingClient(this.context, gFitAcc)
                    .unsubscribe(dt);
        } catch(NullPointerException e) {
            logError(e);
        }
    }

    /**
     * Returns 0 for a null or empty set. Otherwise it takes the steps field of the first data
     * point only, which for a daily total is the one aggregated point.
     */
    private int getTotalSteps(DataSet dataSet) {
        int total = 0;
        if (dataSet == null || dataSet.isEmpty()) {
            return total;
        }

        total = dataSet.getDataPoints().get(0)
                .getValue(Field.FIELD_STEPS).asInt();

        return total;
    }

    /**
     * Returns each raw step-delta point in the range as a JSON object with its type, start and end
     * times in milliseconds, stream info, device and steps. It passes null to success when there
     * is no account, when the read fails, or when any JSON put fails. The double bounds are cast
     * to long milliseconds.
     */
    public void getRawSteps(double start, double stop, OnSuccessListener<JSONArray> success) {
        GoogleSignInAccount gFitAcc = getGFitAccount();
        if (gFitAcc == null) {
            if (success != null) {
                success.onSuccess(null);
            }
            return;
        }

        JSONArray stepObjects = new JSONArray();

        Fitness.getHistoryClient(context, gFitAcc)
                .readData(
                        new DataReadRequest.Builder()
                                .read(DataType.TYPE_STEP_COUNT_DELTA)
                                .setTimeRange((long)start, (long)stop, TimeUnit.MILLISECONDS)
                                .build())
                .addOnSuccessListener(data -> {
                    // Each point becomes one JSON object. Its keys are written once per field of
                    // the data type.
                    List<DataPoint> dataPoints = data.getDataSet(DataType.TYPE_STEP_COUNT_DELTA).getDataPoints();
                    for (DataPoint dp : dataPoints) {
                        JSONObject stepObject = new JSONObject();
                        try {
                            for (Field field : dp.getDataType().getFields()) {
                                Device device = dp.getOriginalDataSource().getDevice();
                                stepObject.put("type", dp.getDataType().getName());
                                stepObject.put("startMillis", dp.getStartTime(TimeUnit.MILLISECONDS));
                                stepObject.put("endMillis", dp.getEndTime(TimeUnit.MILLISECONDS));
                                stepObject.put("streamName", dp.getOriginalDataSource().getStreamName());
                                stepObject.put("streamIdentifier", dp.getOriginalDataSource().getStreamIdentifier());
                                stepObject.put("packageName", dp.getOriginalDataSource().getAppPackageName());
                                stepObject.put("device", device);
                                stepObject.put("steps", dp.getValue(field).asInt());
                            }
                            stepObjects.put(stepObject);
                        } catch (JSONException e) {
                            logError(e);
                            if (success != null) {
                                success.onSuccess(null);
                            }
                            return;
                        }
                    }

                    if (success != null) {
                        success.onSuccess(stepObjects);
                    }
                })
                .addOnFailureListener(e -> {
                    logError(e);
                    if (success != null) {
                        success.onSuccess(null);
                    }
                });
    }

    /**
     * Tells whether an identifier is this phone's own raw cumulative step stream. It compares the
     * first four colon-separated parts, ignoring case, with a prefix built from Build.BRAND or
     * Build.MANUFACTURER plus Build.MODEL. For example, with brand "brandx" and model "m1",
     * "raw:com.google.step_count.cumulative:brandx:m1:sensor" has five parts, its first four
     * rejoin to the brand prefix, and the method returns true.
     */
    private boolean isDeviceStreamId(@Nullable String streamIdentifier) {
        try {
            if (streamIdentifier == null || streamIdentifier.isEmpty()) {
                return false;
            }

            if (streamIdentifier.contains("user_input")) {
                return false;
            }

            String[] splits = streamIdentifier.split(":");
            String brandStreamPrefix = "raw:com.google.step_count.cumulative:" + Build.BRAND + ":" + Build.MODEL;
            String manufacturerStreamPrefix = "raw:com.google.step_count.cumulative:" + Build.MANUFACTURER + ":" + Build.MODEL;

            // An identifier with one to three parts cannot hold the four-part prefix, so it is
            // rejected before joining the parts.
            if (splits.length > 0 && splits.length <= 3) {
                return false;
            }

            String trimmedSplit = "";
            if (splits.length > 3) {
                trimmedSplit = splits[0] + ":" + splits[1] + ":" + splits[2] + ":" + splits[3];
            }

            return trimmedSplit.equalsIgnoreCase(brandStreamPrefix) || trimmedSplit.equalsIgnoreCase(manufacturerStreamPrefix);
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }
    /**
     * Tells whether an identifier belongs to a wearable listed in StepUtils. The stored id is a
     * comma-separated list of three-part prefixes. For example, with stored "a:b:c,d:e:f" and
     * identifier "d:e:f:stream", the first three parts rejoin to "d:e:f". That equals the second
     * entry ignoring case, so the method returns true.
     */
    private boolean isWearableStreamId(@Nullable String streamIdentifier) {
        try {
            if (streamIdentifier == null || streamIdentifier.length() < 1) {
                return false;
            }

            if (streamIdentifier.contains("user_input")) {
                return false;
            }

            String[] splits = streamIdentifier.split(":");

            String wearableId = stepUtils.getGFWearableId();

            // With no stored wearable id, no stream counts as a wearable, so every step point is
            // treated as phone steps downstream.
            if (wearableId == null || wearableId.isEmpty()) return false;

            String[] wearableIdDelimited = wearableId.split(",");

            if (wearableIdDelimited.length < 1) {
                return false;
            }

            // Identifiers with one or two parts are too short to compare against a three-part
            // wearable prefix.
            if (splits.length > 0 && splits.length <= 2) {
                return false;
            }

            String trimmedSplit = "";
            if (splits.length > 2) {
                trimmedSplit = splits[0] + ":" + splits[1] + ":" + splits[2];
            }

            for (String id : wearableIdDelimited) {
                if (trimmedSplit.equalsIgnoreCase(id)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    /**
     * Used for phones without a native step counter. It accepts Play Services' software streams by
     * name. Otherwise it accepts an identifier only when its first five colon-separated parts
     * equal the derived-delta Play Services prefix for this device's brand or manufacturer and
     * model.
     */
    private boolean isNonNativeSensorStreamId(@Nullable String streamName,
                                                @Nullable String streamIdentifier) {
        // if its just google mobile services
        if (streamName.equalsIgnoreCase("soft_step_counter")
                || streamName.equalsIgnoreCase("live_step_deltas")) {
            return true;
        }

        if (streamIdentifier.contains("user_input")) {
            return false;
        }

        try {
            String[] splits = streamIdentifier.split(":");
            String brandStreamPrefix = "derived:com.google.step_count.delta:com.google.android.gms:"
                    + Build.BRAND + ":" + Build.MODEL;
            String manufacturerStreamPrefix = "derived:com.google.step_count.delta:com.google.android.gms:"
                    + Build.MANUFACTURER + ":" + Build.MODEL;

            // Identifiers with one to three parts are rejected before the five-part join below.
            if (splits.length > 0 && splits.length <= 3) {
                return false;
            }

            String trimmedSplit = "";
            if (splits.length > 3) {
                trimmedSplit = splits[0] + ":" + splits[1] + ":" + splits[2] + ":" + splits[3] +
                        ":" + splits[4];
            }

            return trimmedSplit.equalsIgnoreCase(brandStreamPrefix)
                    || trimmedSplit.equalsIgnoreCase(manufacturerStreamPrefix);
        } catch (Exception e) {
            logError(e);
        }

        return false;
    }

    /**
     * Decides whether a step source counts, checking in a fixed order. A stream name containing
     * user_input is rejected first. A listed wearable is accepted when onlyStreamIds is set. On
     * phones without a native counter, the Play Services software streams are accepted. Everything
     * else passes only if it is this phone's raw cumulative stream.
     */
    private boolean isAllowedStreamId(@Nullable String streamIdentifier,
                                      @Nullable String streamName,
                                      boolean onlyStreamIds) {
        if (streamName.contains("user_input")) {
            return false;
        }

        if (onlyStreamIds && isWearableStreamId(streamIdentifier)) {
            return true;
        }

        // if does not have native step counter
        if (!stepUtils.isNativeStepCounterAvailable()) {
            if (isNonNativeSensorStreamId(streamName, streamIdentifier)) {
                return true;
            }
        }

        // if cumulative device step stream is found
        return isDeviceStreamId(streamIdentifier);
    }

    /**
     * Reports today's total, phone and wearable steps, taken from the same hourly pipeline as
     * readTotalSteps. It fails early when no wearable id is stored or there is no account, and it
     * also stores the wearable total in StepUtils.
     */
    public void getWearableStepsToday(@Nullable OnSuccessListener<WearableSteps> success,
                               @Nullable OnFailureListener failure) {
        String wearableId = stepUtils.getGFWearableId();
        // These hold the three totals handed to WearableSteps. Each is filled once from the day's
        // data before success is called.
        AtomicInteger roughSteps = new AtomicInteger(0);
        AtomicInteger roughWearableSteps = new AtomicInteger(0);
        AtomicInteger roughDeviceSteps = new AtomicInteger(0);

        if (wearableId.isEmpty()) {
            handleFailure(failure, new Exception("Wearable ID not passed"));
            return;
        }

        if (getGFitAccount() == null) {
            handleNullGFitAccountFailure(failure);
            return;
        }

        getCurrentDayData(
                data -> {
                    roughSteps.addAndGet(data.getTotalSteps());
                    roughWearableSteps.addAndGet(data.getTotalWearableSteps());
                    roughDeviceSteps.addAndGet(data.getTotalDeviceSteps());

                    stepUtils.setWearableSteps(roughWearableSteps.intValue());
                    success.onSuccess(
                            new WearableSteps(roughSteps, roughDeviceSteps, roughWearableSteps));
                },
                err -> handleFailure(failure, err)
        );
    }

    /**
     * Starts from the start of the current day and relies on getDayData to find the day's end.
     */
    public void getCurrentDayData(@Nullable OnSuccessListener<DayFitnessData> success,
                                  @Nullable OnFailureListener failure) {
        long dayStartsMillis = DateUtils.getStartOfDayInMillis();

        getDayData(dayStartsMillis, success, failure);
    }

    /**
     * Turns hourly buckets between the day's start and end into a DayFitnessData. Each bucket's
     * hour of day is taken from its timeStamp. A bucket missing one of the expected keys is logged
     * and skipped, and the other buckets are still added.
     */
    public void getDayData(long dayStartsMillis,
                           @Nullable OnSuccessListener<DayFitnessData> success,
                           @Nullable OnFailureListener failure) {
        long dayEndsMillis = DateUtils.getEndOfDayInMillis(dayStartsMillis);

        getStepsByHour(dayStartsMillis, dayEndsMillis, rawData -> {
            DayFitnessData data = new DayFitnessData(dayStartsMillis);

            for (int i = 0; i < rawData.length(); i++) {
                try {
                    JSONObject stepData = rawData.getJSONObject(i);

                    long stepChunkTimeStamp = stepData.getLong("timeStamp");
                    int steps = stepData.getInt("steps");
                    int wearableSteps = stepData.getInt("wearable_steps");
                    int deviceSteps = stepData.getInt("device_steps");

                    data.addHourSteps(
                            DateUtils.getHourOfDay(stepChunkTimeStamp),
                            steps,
                            deviceSteps,
                            wearableSteps);
                } catch (JSONException e) {
                    logError(e);
                }
            }
            success.onSuccess(data);
        }, failure);
    }

    /**
     * Widens the range to whole days first. For example, a start at mid-afternoon moves back to
     * that day's start and an end moves to its day's end, so partial first and last days are read
     * in full. It then groups hourly buckets by calendar date into one DayFitnessData per date.
     */
    public void getDayRangeData(long rangeStart, long rangeEnd,
                           @Nullable OnSuccessListener<List<DayFitnessData>> success,
                           @Nullable OnFailureListener failure) {
        rangeStart = DateUtils.getStartOfDayInMillis(rangeStart);
        rangeEnd = DateUtils.getEndOfDayInMillis(rangeEnd);

        getStepsByHour(rangeStart, rangeEnd, rawData -> {
            Map<String, DayFitnessData> dataMap = new HashMap<>();

            for (int i = 0; i < rawData.length(); i++) {
                try {
                    JSONObject stepData = rawData.getJSONObject(i);

                    long stepChunkTimeStamp = stepData.getLong("timeStamp");
                    int steps = stepData.getInt("steps");
                    int wearableSteps = stepData.getInt("wearable_steps");
                    int deviceSteps = stepData.getInt("device_steps");
                    String dateStr = DateUtils.getDateString(stepChunkTimeStamp);
                    // The key comes from DateUtils.getDateString, so all hours of the same date
                    // share one DayFitnessData, created the first time a bucket for that date
                    // appears.
                    DayFitnessData dayData = dataMap.get(dateStr);

                    if (dayData == null) {
                        long dayStartMillis = DateUtils.getStartOfDayInMillis(stepChunkTimeStamp);
                        dayData = new DayFitnessData(dayStartMillis);
                        dataMap.put(dateStr, dayData);
                    }

                    dayData.addHourSteps(
                            DateUtils.getHourOfDay(stepChunkTimeStamp),
                            steps,
                            deviceSteps,
                            wearableSteps);
                } catch (JSONException e) {
                    logError(e);
                }
            }

            // The list comes from HashMap values, so the days are not in date order. Callers that
            // need chronological order must sort it.
            success.onSuccess(new ArrayList<>(dataMap.values()));
        }, failure);
    }

    /**
     * Same data as getDayRangeData, with each day converted by its toJSON. The array keeps the
     * unordered day order of that list.
     */
    public void getDayRangeDataJSON(long rangeStart, long rangeEnd,
                                @Nullable OnSuccessListener<JSONArray> success,
                                @Nullable OnFailureListener failure) {
        getDayRangeData(rangeStart, rangeEnd, rawData -> {
            JSONArray daysData = new JSONArray();
            for (DayFitnessData data : rawData) {
                daysData.put(data.toJSON());
            }
            success.onSuccess(daysData);
        }, failure);
    }

    /**
     * Looks up raw and derived sources of step-delta and step-cumulative data for the Fit account.
     * The found sources are given unfiltered to the listeners.
     */
    public void getStepDataSources(@Nullable OnSuccessListener<List<DataSource>> success,
                                   @Nullable OnFailureListener failure) {
        GoogleSignInAccount gFitAcc = getGFitAccount();
        if (gFitAcc == null) {
            handleNullGFitAccountFailure(failure);
            return;
        }

        DataSourcesRequest.Builder dataSources = new DataSourcesRequest.Builder();
        dataSources.setDataTypes(DataType.TYPE_STEP_COUNT_DELTA, DataType.TYPE_STEP_COUNT_CUMULATIVE);
        dataSources.setDataSourceTypes(DataSource.TYPE_RAW, DataSource.TYPE_DERIVED);

        Fitness.getSensorsClient(context, gFitAcc).findDataSources(dataSources.build())
                .addOnFailureListener(failure)
                .addOnSuccessListener(success);
    }

    /**
     * Keeps only the sources that isAllowedStreamId accepts, with wearable matching turned on, and
     * returns them in the order the lookup gave them.
     */
    private void getAllowedDataSources(@Nullable OnSuccessListener<List<DataSource>> success,
                                       @Nullable OnFailureListener failure) {
        getStepDataSources(allDataSources -> {
            List<DataSource> allowedDataSources = new ArrayList<>();
            for (DataSource source : allDataSources) {
                String streamName = source.getStreamName();
                String streamIdentifier = source.getStreamIdentifier();

                if (isAllowedStreamId(streamIdentifier, streamName, true)) {
                    allowedDataSources.add(source);
                }
            }

            success.onSuccess(allowedDataSources);
        }, failure);
    }

    /**
     * Reads step-delta points between the two millisecond bounds and sums them into buckets keyed
     * by a formatted date: one bucket per hour, or per day when timeUnit is DAYS. Each bucket
     * records total steps, the earliest start, the latest end, the timeStamp of its first point,
     * and separate wearable and phone sums. The result is a JSON array sorted by that timeStamp.
     */
    private void readTotalStepsByInterval(double startTime, double stopTime, int interval, TimeUnit timeUnit,
                                          @Nullable OnSuccessListener<JSONArray> success,
                                          @Nullable OnFailureListener failure) {
        long startTimeInMilliseconds = (long) startTime;
        long stopTimeInMilliseconds = (long) stopTime;

        // Keys read back by getDayData and getDayRangeData. Changing any of them means changing
        // those parsers too.
        final String STEPS_KEY = "steps";
        final String START_MILLIS_KEY = "start_millis";
        final String END_MILLIS_KEY = "end_millis";
        final String TIME_STAMP_KEY = "timeStamp";
        final String WEARABLE_STEP_KEY = "wearable_steps";
        final String USER_PHONE_STEP_KEY = "device_steps";

        GoogleSignInAccount gFitAcc = getGFitAccount();

        if (gFitAcc == null) {
            handleNullGFitAccountFailure(failure);
            return;
        }

        // Building the request and starting the read run on a new single-thread executor, off the
        // caller's thread. shutdown right after execute still lets that one queued task finish,
        // and the executor then stops.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
        boolean hasNativeStepCounter = stepUtils.isNativeStepCounterAvailable();
        DataReadRequest readRequest;

        // With a native counter, only the Play Services estimated_steps stream is read, and each
        // point is filtered later by isAllowedStreamId. Without one, several derived and raw
        // sources are read together and no point filter is applied.
        if (hasNativeStepCounter) {
            final DataSource estimatedStepSource = new DataSource.Builder()
                    .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                    .setType(DataSource.TYPE_DERIVED)
                    .setAppPackageName("com.google.android.gms")
                    .setStreamName("estimated_steps")
                    .build();

                readRequest = new DataReadRequest.Builder()
                        .read(estimatedStepSource)
                        .setTimeRange(startTimeInMilliseconds, stopTimeInMilliseconds, TimeUnit.MILLISECONDS)
                        .build();
            } else {
                final DataSource deviceStepSource = new DataSource.Builder()
                        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .setType(DataSource.TYPE_RAW)
                        .build();

                final DataSource estimatedStepSource = new DataSource.Builder()
                        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .setType(DataSource.TYPE_DERIVED)
                        .setAppPackageName("com.google.android.gms")
                        .setStreamName("estimated_steps")
                        .build();

                final DataSource anyDerive = new DataSource.Builder()
                        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .setType(DataSource.TYPE_DERIVED)
                        .build();

                final DataSource liveDelta = new DataSource.Builder()
                        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .setType(DataSource.TYPE_DERIVED)
                        .setAppPackageName("com.google.android.gms")
                        .setStreamName("live_step_deltas").build();

                final DataSource softStepCounter = new DataSource.Builder()
                        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .setType(DataSource.TYPE_DERIVED)
                        .setAppPackageName("com.google.android.gms")
                        .setStreamName("soft_step_counter").build();

                final DataSource anyGmsDerive = new DataSource.Builder()
                        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .setType(DataSource.TYPE_DERIVED)
                        .setAppPackageName("com.google.android.gms")
                        .build();


                Log.d(TAG, "readTotalStepsByInterval: no-sensor");

                readRequest = new DataReadRequest.Builder()
                        .read(deviceStepSource)
                        .read(estimatedStepSource)
                        .read(anyDerive)
                        .read(liveDelta)
                        .read(softStepCounter)
                        .read(anyGmsDerive)
                        .setTimeRange(startTimeInMilliseconds, stopTimeInMilliseconds, TimeUnit.MILLISECONDS)
                        .build();
            }

            // The read uses the extension account looked up here, not gFitAcc, and the listeners
            // are attached to the returned task, so results arrive after this method has returned.
            Fitness.getHistoryClient(context, GoogleSignIn.getAccountForExtension(context, getFitnessOptions()))
                    .readData(readRequest)
                    .addOnSuccessListener(data -> {

                        // Only the step-delta data set is read back and bucketed from the
                        // response.
                        DataSet dataSet = data.getDataSet(DataType.TYPE_STEP_COUNT_DELTA);
                        Map<String, JSONObject> resultMap = new HashMap<>();

                        String dayPattern = "dd-MM-yyyy";
                        String hourPattern = "dd-MM-yyyy HH";
                        String pattern = hourPattern;
                        // The pattern alone sets the bucket size. For example, points at 10:05 and
                        // 10:40 on one date both format to the same "dd-MM-yyyy HH" key and are
                        // summed, while with DAYS every point on that date shares one key.
                        if (timeUnit == TimeUnit.DAYS) {
                            pattern = dayPattern;
                        }
                        Log.d(TAG, "readTotalStepsByInterval: fetched dps: " + dataSet.getDataPoints().size());
                        for (DataPoint dp : dataSet.getDataPoints()) {
                            try {
                                final DataSource originalDataSource = dp.getOriginalDataSource();
                                final String streamIdentifier = originalDataSource.getStreamIdentifier();
                                final String streamName = originalDataSource.getStreamName();

                                // Only in the native-counter branch are points from streams that
                                // isAllowedStreamId rejects dropped.
                                if (hasNativeStepCounter && !isAllowedStreamId(streamIdentifier, streamName, true)) {
                                    continue;
                                }

                                // Points without their own timestamp fall back to their start
                                // time. Points outside the requested range are then skipped, so a
                                // point is bucketed by when it happened and not by when the read
                                // ran.
                                long pointTimestamp = dp.getTimestamp(TimeUnit.MILLISECONDS);
                                if (pointTimestamp <= 0) {
                                    pointTimestamp = dp.getStartTime(TimeUnit.MILLISECONDS);
                                }

                                if (pointTimestamp < startTimeInMilliseconds || pointTimestamp > stopTimeInMilliseconds) {
                                    continue;
                                }

                                long pointStartTime = dp.getStartTime(TimeUnit.MILLISECONDS);
                                long endTime = dp.getEndTime(TimeUnit.MILLISECONDS);
                                // Step deltas are taken as absolute values, so a negative delta
                                // adds to the sum instead of lowering it.
                                long deltaStepValue = Math.abs(dp.getValue(Field.FIELD_STEPS).asInt());

                                long wearableVal = 0;
                                long userPhoneVal = deltaStepValue;
                                // A point counts fully as wearable or fully as phone steps,
                                // decided by its stream identifier, so for each bucket
                                // wearable_steps plus device_steps equals steps.
                                if (isWearableStreamId(streamIdentifier)) {
                                    wearableVal = deltaStepValue;
                                    userPhoneVal = 0;
                                }

                                String dateStr = DateUtils.getDateString(pointTimestamp, pattern);
                                JSONObject stepObject = resultMap.get(dateStr);

                                // The first point for a key creates the bucket and sets its
                                // timeStamp. Later points only widen start_millis and end_millis
                                // and add to the three sums. For example, a 30-step phone point
                                // followed by a 20-step wearable point gives steps 50,
                                // device_steps 30 and wearable_steps 20.
                                if (stepObject == null) {
                                    stepObject = new JSONObject();
                                    stepObject.put(STEPS_KEY, deltaStepValue);
                                    stepObject.put(START_MILLIS_KEY, pointStartTime);
                                    stepObject.put(END_MILLIS_KEY, endTime);
                                    stepObject.put(TIME_STAMP_KEY, pointTimestamp);
                                    stepObject.put(WEARABLE_STEP_KEY, wearableVal);
                                    stepObject.put(USER_PHONE_STEP_KEY, userPhoneVal);
                                    stepObject.put("date_str", dateStr);
                                    resultMap.put(dateStr, stepObject);
                                } else {
                                    if (stepObject.getLong(START_MILLIS_KEY) > pointStartTime) {
                                        stepObject.put(START_MILLIS_KEY, pointStartTime);
                                    }
                                    if (stepObject.getLong(END_MILLIS_KEY) < endTime) {
                                        stepObject.put(END_MILLIS_KEY, endTime);
                                    }
                                    stepObject.put(STEPS_KEY, stepObject.getInt(STEPS_KEY) + deltaStepValue);
                                    stepObject.put(WEARABLE_STEP_KEY, stepObject.getInt(WEARABLE_STEP_KEY) + wearableVal);
                                    stepObject.put(USER_PHONE_STEP_KEY, stepObject.getInt(USER_PHONE_STEP_KEY) + userPhoneVal);
                                }
                            } catch (ArrayIndexOutOfBoundsException | JSONException e) {
                                // A point that fails to read or store is skipped, and the
                                // remaining points are still bucketed.
                                System.out.println("No Data Source in that index");
                            }
                        }

                        List<JSONObject> list = new ArrayList<>(resultMap.values());
                        // Sorts buckets by the timeStamp of their first point, earliest first. A
                        // bucket whose timeStamp cannot be read compares as equal.
                        Collections.sort(list, (left, right) -> {
                            try {
                                long leftTimeStamp = left.getLong(TIME_STAMP_KEY);
                                long rightTimeStamp = right.getLong(TIME_STAMP_KEY);
                                if (leftTimeStamp > rightTimeStamp) {
                                    return 1;
                                }
                                if (leftTimeStamp < rightTimeStamp) {
                                    return -1;
                                }
                            } catch (JSONException e) {
                                return 0;
                            }
                            return 0;
                        });

                        JSONArray output = new JSONArray();
                        for (JSONObject obj : list) {
                            output.put(obj);
                        }

                        if (success != null) {
                            success.onSuccess(output);
                        }
                    })
                    .addOnFailureListener(err -> handleFailure(failure, err));
        });
        executor.shutdown();
    }

    /**
     * Hourly buckets feed getDayData and getDayRangeData, which take the hour of day from each
     * bucket's timeStamp.
     */
    public void getStepsByHour(double startTime, double stopTime,
                               @Nullable OnSuccessListener<JSONArray> success,
                               @Nullable OnFailureListener failure) {
        readTotalStepsByInterval(startTime, stopTime, 1, TimeUnit.HOURS, success, failure);
    }

    /**
     * Daily buckets: every point on one date is summed under one "dd-MM-yyyy" key.
     */
    public void getStepsByDay(double startTime, double stopTime,
                               @Nullable OnSuccessListener<JSONArray> success,
                               @Nullable OnFailureListener failure) {
        readTotalStepsByInterval(startTime, stopTime, 1, TimeUnit.DAYS, success, failure);
    }

    /**
     * Only results carrying the Fit permission request code settle the stored promise: OK resolves
     * true and CANCELED resolves false. Any other result code leaves the promise pending. This
     * needs requestPermissions to have run first so that the promise is set.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
            promise.resolve(true);
        }
        if (resultCode == Activity.RESULT_CANCELED && requestCode == GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
            promise.resolve(false);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {}

}
