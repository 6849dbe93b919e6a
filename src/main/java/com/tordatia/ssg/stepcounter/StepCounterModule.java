/*
 * Exposes the app's step-counting, Google Fit, claim and activity-recognition features to React
 * Native JavaScript as a promise-based native module named by REACT_CLASS. Each bridge method
 * reads or updates state held by StepUtils, starts or stops counting through StepController, or
 * calls GoogleFitHelper asynchronously and settles the promise from its success or failure
 * callbacks. Results shaped as org.json objects are turned into bridge maps and arrays by the two
 * recursive converters at the end. The React context is kept in a static field, so emitDeviceEvent
 * can be called from other classes without a module instance.
 */
package com.tordatia.ssg.stepcounter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tordatia.ssg.activityrecognition.ActivityStore;
import com.tordatia.ssg.auth.TokenManager;
import com.tordatia.ssg.locationreader.LocationStore;
import com.tordatia.ssg.ssgutils.MiscUtils;
import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;
import com.tordatia.ssg.stepcounter.database.StepChunkDB;
import com.tordatia.ssg.stepcounter.database.StepsMetadata;
import com.tordatia.ssg.stepcounter.models.DayFitnessData;
import com.tordatia.ssg.stepcounter.utils.ClaimForegroundService;
import com.tordatia.ssg.stepcounter.utils.ClaimManager;
import com.tordatia.ssg.stepcounter.utils.GoogleFitHelper;
import com.tordatia.ssg.stepcounter.utils.StepConstants;
import com.tordatia.ssg.stepcounter.utils.StepController;
import com.tordatia.ssg.stepcounter.utils.StepUtils;
import com.tordatia.ssg.stepcounter.utils.WearableSteps;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepCounterModule extends ReactContextBaseJavaModule {

    public static final String REACT_CLASS = "StepCounter";
    private static final String TAG = "StepCounterModule";

    private final StepUtils stepUtils;
    private final GoogleFitHelper googleFitHelper;
    private final ClaimManager claimManager;
    private final LocationStore locationStore;
    private final StepController stepController;
    private final ActivityStore activityStore;
    /**
     * Static and overwritten by each new module instance, so emitDeviceEvent and getStepsMetadata
     * always use the context of the most recently constructed module; it stays null until the
     * first constructor runs.
     */
    private static ReactApplicationContext reactContext;

    public StepCounterModule(ReactApplicationContext reactContext) {
        super(reactContext);
        stepUtils = new StepUtils(reactContext);
        googleFitHelper = new GoogleFitHelper(reactContext);
        claimManager = new ClaimManager(reactContext);
        locationStore = new LocationStore(reactContext);
        stepController = new StepController();
        activityStore = new ActivityStore(reactContext);
        StepCounterModule.reactContext = reactContext;
        // Registering the helper as an activity event listener lets activity results, such as the
        // outcome of a permission request started by requestPermissions, be delivered to it.
        reactContext.addActivityEventListener(googleFitHelper);
    }

    /**
     * Sends a named event to JavaScript listeners; eventData may be null for an event with no
     * payload.
     */
    public static void emitDeviceEvent(String eventName, @Nullable WritableMap eventData) {
        // Events are dropped silently when no module has been constructed yet or the JavaScript
        // runtime is not active, because getJSModule would have no live instance to reach.
        if (reactContext == null || !reactContext.hasActiveCatalystInstance()) {
            return;
        }
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, eventData);
    }

    @ReactMethod
    public void isNativeSensorAvailable(final Promise promise) {
        promise.resolve(stepUtils.isNativeStepCounterAvailable());
    }

    @ReactMethod
    public void logOut(final Promise promise) {
        // Clears local step state first, then removes the stored access token from the application
        // context, so later claims run without the old session.
        stepUtils.reset();
        new TokenManager().removeToken(getReactApplicationContext().getApplicationContext());
        promise.resolve(null);
    }

    @ReactMethod
    public void startListening(Boolean disableBg, final Promise promise) {
        Context context = getReactApplicationContext().getApplicationContext();
        // disableBg is passed straight to the controller; the module does not persist it here,
        // unlike setDisableBg, which only stores the flag.
        stepController.startListening(context, disableBg);
        promise.resolve(null);
    }

    @ReactMethod
    public void stopListening(final Promise promise) {
        Context context = getReactApplicationContext().getApplicationContext();
        stepController.stopListening(context);
        promise.resolve(null);
    }

    @ReactMethod
    public void startClaimService(final Promise promise) {
        Intent intent = new Intent(getReactApplicationContext(), ClaimForegroundService.class);
        intent.setAction("START_STEP_SERVICE");
        // From Android Oreo on, starting a service while the app may be in the background needs
        // startForegroundService, and the started service must promote itself to the foreground
        // soon after; older versions use a plain startService.
        if (MiscUtils.apiGreaterThanOrEqualToOreo()) {
            getReactApplicationContext().startForegroundService(intent);
        } else {
            getReactApplicationContext().startService(intent);
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void setUsername(String ssgUsername, final Promise promise) {
        // A null username is not written, and nothing is written before the first constructor has
        // set the static context; in both cases the promise resolves null instead of the name.
        if (ssgUsername != null && reactContext != null) {
            SharedPreferencesUtil.setValue(
                    "SSG_USERNAME",
                    ssgUsername,
                    reactContext.getApplicationContext()
            );
            promise.resolve(ssgUsername);
        } else {
            promise.resolve(null);
        }
    }

    /**
     * Switches the counting mode and resolves with the mode actually chosen, which can differ from
     * the one asked for.
     */
    @ReactMethod
    public void toggleStepCounterMode(
            String targetMode,
            boolean force,
            final Promise promise
    ) {
        Context appContext = getReactApplicationContext().getApplicationContext();

        String currentMode = stepUtils.getStepCounterMode();
        String previousMode = stepUtils.getPreviousStepCounterMode();

        // The current mode becomes the stored previous mode before any checks, so this happens
        // even when the call returns early because nothing changes. Example: current HIGH,
        // previous LOW, target PREVIOUS_MODE resolves to LOW, and afterwards previous is HIGH, so
        // a second PREVIOUS_MODE call switches back.
        stepUtils.setPreviousStepCounterMode(currentMode);

        if (targetMode.equals(StepConstants.PREVIOUS_MODE)) {
            targetMode = previousMode;
        }

        // This equality test runs before the sensor fallback below, so a HIGH request on a device
        // with no native sensor while already in LOW still goes on and restarts the counter in
        // LOW.
        if (targetMode.equals(currentMode)) {
            promise.resolve(targetMode);
            return;
        }

        if (targetMode.equals(StepConstants.HIGH_POWER_MODE) && !stepUtils.isNativeStepCounterAvailable()) {
            targetMode = StepConstants.LOW_POWER_MODE;
        }

        // Moving between PAT and HIGH only updates the stored mode and keeps the device total and
        // running counter; entering PAT or HIGH from any other mode zeroes the device total and
        // restarts the counter in the new mode.
        if (targetMode.equals(StepConstants.PAT_MODE)) {
            if (currentMode.equals(StepConstants.HIGH_POWER_MODE)) {
                stepUtils.setStepCounterMode(targetMode);
                promise.resolve(targetMode);
            } else {
                stepUtils.setDeviceTotalSteps(0);
                stepController.restartStepCounter(appContext, targetMode);
                promise.resolve(targetMode);
            }
            return;
        } else if (targetMode.equals(StepConstants.HIGH_POWER_MODE)) {
            if (currentMode.equals(StepConstants.PAT_MODE)) {
                stepUtils.setStepCounterMode(targetMode);
                promise.resolve(targetMode);
            } else {
                stepUtils.setDeviceTotalSteps(0);
                stepController.restartStepCounter(appContext, targetMode);
                promise.resolve(targetMode);
            }
            return;
        }

        // The lambdas below need an effectively final copy, since targetMode may have been
        // reassigned above.
        String finalTargetMode = targetMode;
        // For every other target (for example LOW or WEARABLE), the total is read first and the
        // counter is restarted only after that read reports back.
        stepUtils.readTotalSteps(
                readTotalStepsSucc -> {
                    stepController.restartStepCounter(appContext, finalTargetMode);
                    promise.resolve(finalTargetMode);
                },
                readTotalStepsFail -> {
                    Log.d(TAG, "toggleStepCounterMode: error: " + readTotalStepsFail.toString());
                    FirebaseCrashlytics.getInstance()
                            .log("StepCounterModule.java: Google Fit Read Total Steps Failed");
                    FirebaseCrashlytics.getInstance().recordException(readTotalStepsFail);

                    // A failed read blocks a switch into LOW unless force is true; a switch into
                    // any other mode, or a forced one, restarts anyway and resolves with the
                    // target.
                    if (finalTargetMode.equals(StepConstants.LOW_POWER_MODE) && !force) {
                        promise.reject(readTotalStepsFail);
                    } else {
                        stepController.restartStepCounter(appContext, finalTargetMode);
                        promise.resolve(finalTargetMode);
                    }
                }
        );
    }

    /**
     * Clears local step state, reads the total again and then runs a claim; the promise resolves
     * with the claim result as a JSON string, or the literal string "null" when the claim reports
     * no result.
     */
    @ReactMethod
    public void fixSteps(final Promise promise) {
        OnFailureListener onFailureListener =
                e -> promise.reject(e);

        OnSuccessListener<JSONObject> onSuccessListener =
                res -> promise.resolve(res != null ? res.toString() : "null");

        stepUtils.reset();

        // The claim is started only from the success callback, so a failed read rejects the
        // promise through onFailureListener and no claim is made.
        stepUtils.readTotalSteps(readTotalStepsSucc -> {
            claimManager.claim(
                    onSuccessListener,
                    false,
                    true
            );
        }, onFailureListener);
    }

    /**
     * Returns the stored total without reading any source, whatever the mode.
     */
    @ReactMethod
    public void getSPTotalSteps(final Promise promise) {
        promise.resolve(stepUtils.getTotalSteps());
    }

    /**
     * In PAT mode, and in HIGH mode when updateSteps is false, the stored total is returned at
     * once; otherwise the total is read first and the value stored after the read is returned.
     */
    @ReactMethod
    public void getTotalSteps(Boolean updateSteps, final Promise promise) {
        String currentMode = stepUtils.getStepCounterMode();
        int totalSteps = stepUtils.getTotalSteps();

        if (currentMode.equals(StepConstants.PAT_MODE)) {
            promise.resolve(totalSteps);
            return;
        }

        if (currentMode.equals(StepConstants.HIGH_POWER_MODE) && !updateSteps) {
            promise.resolve(totalSteps);
            return;
        }

        stepUtils.readTotalSteps(
                readFitnessDataSucc ->
                        promise.resolve(stepUtils.getTotalSteps())
                ,
                readFitnessDataFail -> {
                    FirebaseCrashlytics.getInstance()
                            .log("StepCounterModule.java: Read Total Steps Failed");
                    FirebaseCrashlytics.getInstance().recordException(readFitnessDataFail);
                    // A failed read is logged to Crashlytics but still resolves with the stored
                    // total, so JavaScript always gets a number from this path.
                    promise.resolve(stepUtils.getTotalSteps());
                }
        );

    }

    @ReactMethod
    public void getTotalFakeSteps(final Promise promise) {
        promise.resolve(stepUtils.getTotalFakeSteps());
    }


    /**
     * Resolves with the total read by GoogleFitHelper.readTotalSteps; failures are recorded in
     * Crashlytics and then reject the promise.
     */
    @ReactMethod
    public void getGFTotalSteps(final Promise promise) {

        OnSuccessListener<Integer> onSuccessListener =
                res -> promise.resolve(res);

        OnFailureListener onFailureListener =
                e -> {
                    FirebaseCrashlytics.getInstance()
                            .log("StepCounterModule.java: Google Fit Read Total Steps Failed");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    promise.reject(e);
                };

        googleFitHelper.readTotalSteps(onSuccessListener, onFailureListener);
    }

    @ReactMethod
    public void getGFLocalTotalSteps(final Promise promise) {
        OnSuccessListener<Integer> onSuccessListener =
                res -> promise.resolve(res);

        OnFailureListener onFailureListener =
                e -> {
                    FirebaseCrashlytics.getInstance()
                            .log("StepCounterModule.java: Google Fit Read Total Steps Failed");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    promise.reject(e);
                };

        // Same handling as getGFTotalSteps, but the count comes from the helper's local read.
        googleFitHelper.readLocalTotalSteps(onSuccessListener, onFailureListener);
    }

    @ReactMethod
    public void getGFDayData(final Promise promise) {
        // A null day result resolves null; otherwise the result's JSON form is turned into a
        // bridge map, and a JSON conversion error rejects.
        OnSuccessListener<DayFitnessData> onSuccessListener =
                r -> {
                    if (r == null) {
                        promise.resolve(null);
                    } else {
                        try {
                            WritableMap map = convertJsonToMap(r.toJSON());
                            promise.resolve(map);
                        } catch (JSONException e) {
                            promise.reject(e);
                        }
                    }
                };

        OnFailureListener onFailureListener =
                e -> promise.reject(e);

        googleFitHelper.getCurrentDayData(onSuccessListener, onFailureListener);
    }

    /**
     * The start and end arrive from JavaScript as doubles and are passed on unchanged; each JSON
     * array element becomes a bridge map or value through convertJsonToArray.
     */
    @ReactMethod
    public void getGFRawSteps(double startTimeDate, double endTimeDate, final Promise promise) {
        OnSuccessListener<JSONArray> onSuccessListener = r -> {
            if (r == null) {
                promise.resolve(null);
            } else {
                try {
                    WritableArray array = convertJsonToArray(r);
                    promise.resolve(array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        googleFitHelper.getRawSteps(startTimeDate, endTimeDate, onSuccessListener);
    }

    /**
     * Day buckets between the two times are returned as a bridge array, and a failure from the
     * helper rejects the promise directly through the method reference.
     */
    @ReactMethod
    public void getGFStepsByDay(double startTimeDate, double endTimeDate, final Promise promise) {
        OnSuccessListener<JSONArray> onSuccessListener = r -> {
            if (r == null) {
                promise.resolve(null);
            } else {
                try {
                    WritableArray array = convertJsonToArray(r);
                    promise.resolve(array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        OnFailureListener onFailureListener =
                promise::reject;

        googleFitHelper.getStepsByDay(
                startTimeDate, endTimeDate, onSuccessListener, onFailureListener);
    }

    /**
     * Same flow as getGFStepsByDay, with the helper grouping by hour instead of by day.
     */
    @ReactMethod
    public void getGFStepsByHour(double startTimeDate, double endTimeDate, final Promise promise) {
        OnSuccessListener<JSONArray> onSuccessListener = r -> {
            if (r == null) {
                promise.resolve(null);
            } else {
                try {
                    WritableArray array = convertJsonToArray(r);
                    promise.resolve(array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        OnFailureListener onFailureListener =
                promise::reject;

        googleFitHelper.getStepsByHour(
                startTimeDate, endTimeDate, onSuccessListener, onFailureListener);
    }

    @ReactMethod
    public void getStepsMetadata(double startTimeDate, double endTimeDate, final Promise promise) {
        // The database query runs on its own single worker thread instead of the bridge thread
        // that called this method.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // The double times are cast to long, dropping any fractional part, before being
                // used as query bounds; any exception from the query or the conversion rejects the
                // promise.
                List<StepsMetadata> stepsMetadata = StepChunkDB.getAppDatabase(StepCounterModule.reactContext)
                        .stepsMetadataDAO()
                        .getStepsMetadata(
                                (long) startTimeDate,
                                (long) endTimeDate
                        );
                WritableArray metadataArray = Arguments.createArray();
                for (StepsMetadata metadata : stepsMetadata) {
                    WritableMap writableMap = metadata.toWritableMap();
                    metadataArray.pushMap(writableMap);
                }
                promise.resolve(metadataArray);
            } catch (Exception e) {
                promise.reject(e);
            }
        });
        // shutdown does not cancel the task already submitted; it lets it finish and then frees
        // the thread, so no executor outlives the call.
        executor.shutdown();
    }

    @ReactMethod
    public void getGFWearableStepsToday(final Promise promise) {

        // The three counts are narrowed to int and packed into a JSON object, which is then
        // converted, so JavaScript receives totalSteps, deviceSteps and wearableSteps as numbers.
        OnSuccessListener<WearableSteps> onSuccessListener = r -> {
            if (r == null) {
                promise.resolve(null);
            } else {
                try {
                    JSONObject map = new JSONObject();
                    int totalSteps = r.totalSteps.intValue();
                    int deviceSteps = r.deviceSteps.intValue();
                    int wearableSteps = r.wearableSteps.intValue();

                    map.put("totalSteps", totalSteps);
                    map.put("deviceSteps", deviceSteps);
                    map.put("wearableSteps", wearableSteps);

                    WritableMap writableMap = convertJsonToMap(map);
                    promise.resolve(writableMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        OnFailureListener onFailureListener = promise::reject;

        googleFitHelper.getWearableStepsToday(onSuccessListener, onFailureListener);
    }

    /**
     * A stored true answer resolves at once; otherwise the helper checks against the current
     * activity and the result is stored for later calls. With no activity, false is returned and
     * nothing is stored.
     */
    @ReactMethod
    public void isPermissionGrantedToGoogleFit(final Promise promise) {
        if (stepUtils.isPermissionGrantedToGoogleFit()) {
            promise.resolve(true);
        } else {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                boolean res = googleFitHelper.isAuthorized(activity);
                stepUtils.setPermissionGrantedToGoogleFit(res);
                promise.resolve(res);
            } else {
                promise.resolve(false);
            }
        }
    }

    @ReactMethod
    public void setDisableBg(Boolean disableBg, final Promise promise) {
        stepUtils.setBgSyncDisabled(disableBg);
        promise.resolve(null);
    }


    @ReactMethod
    public void setPermissionGrantedToGoogleFit(Boolean allowGoogleFit, final Promise promise) {
        // The flag is stored before the subscription change, and granting subscribes to every data
        // type while revoking unsubscribes from all of them.
        stepUtils.setPermissionGrantedToGoogleFit(allowGoogleFit);
        if (allowGoogleFit) {
            googleFitHelper.subscribeAllDataTypes();
        } else {
            googleFitHelper.unsubscribeAllDataTypes();
        }
        promise.resolve(null);
    }

    /**
     * Resolves with the value setTotalSteps returns, which forceSet may cause to differ from the
     * requested value.
     */
    @ReactMethod
    public void setTotalSteps(int totalSteps, boolean forceSet, final Promise promise) {
        int prevTotalSteps = stepUtils.getTotalSteps();
        int res = stepUtils.setTotalSteps(totalSteps, forceSet);
        // A Google Fit read is triggered only when the stored total went up. Example: stored 1000
        // and the result 1200 starts a read; a result of 1000 or lower does not. The read's
        // success result is discarded and its failure is only logged.
        if (res > prevTotalSteps) {
            OnSuccessListener<Integer> onSuccessListener =
                    readFitnessDataSucc -> {
                    };
            OnFailureListener onFailureListener =
                    readFitnessDataFail -> {
                        FirebaseCrashlytics.getInstance().recordException(readFitnessDataFail);
                        readFitnessDataFail.printStackTrace();
                    };
            googleFitHelper.readTotalSteps(onSuccessListener, onFailureListener);
        }
        promise.resolve(res);
    }

    @ReactMethod
    public void setTotalFakeSteps(int totalFakeSteps, final Promise promise) {
        promise.resolve(stepUtils.setTotalFakeSteps(totalFakeSteps, false));
    }

    @ReactMethod
    public void setGFWearableId(String wearableId, final Promise promise) {
        promise.resolve(stepUtils.setGFWearableId(wearableId));
    }

    @ReactMethod
    public void claim(Boolean isBackgroundCall, final Promise promise) {
        // When PAT is enabled, no claim is made and the promise resolves null.
        if (stepUtils.isPATEnabled()) {
            promise.resolve(null);
            return;
        }
        OnSuccessListener<JSONObject> onSuccessListener =
                res -> {
                    if (res == null) {
                        promise.resolve(null);
                    } else {
                        // The sync time is recorded only for a non-null claim result, so a claim
                        // that returns nothing leaves the last sync time unchanged.
                        stepUtils.setSyncMillis();
                        promise.resolve(res.toString());
                    }
                };

        // Current step values are pushed to the UI before the claim starts, not after it finishes.
        stepUtils.emitStepsToUI();
        claimManager.claim(onSuccessListener, isBackgroundCall);
    }

    @ReactMethod
    public void reset(final Promise promise) {
        // reset is also called by logOut and fixSteps without this check; here it runs only when
        // shouldReset says so, and the promise resolves null in both cases.
        if (stepUtils.shouldReset()) {
            stepUtils.reset();
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void getLastKnownLocation(final Promise promise) {
        WritableMap location = locationStore.getLocationMap();
        if (location == null) {
            promise.resolve(null);
        } else {
            promise.resolve(location);
        }
    }

    @ReactMethod
    public void getStepCounterMode(final Promise promise) {
        promise.resolve(stepUtils.getStepCounterMode());
    }

    @ReactMethod
    public void setStepCounterMode(String mode, final Promise promise) {
        promise.resolve(stepUtils.setStepCounterMode(mode));
    }

    @ReactMethod
    public void requestGoogleFitPermission(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // The promise is handed to the helper, which settles it once the permission flow ends.
            googleFitHelper.requestPermissions(activity, promise);
        } else {
            // With no foreground activity, both this and isGoogleFitAuthorized reject with a bare
            // Throwable that carries no message.
            promise.reject(new Throwable());
        }
    }

    @ReactMethod
    public void isGoogleFitAuthorized(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            boolean res = googleFitHelper.isAuthorized(activity);
            promise.resolve(res);
        } else {
            promise.reject(new Throwable());
        }
    }

    @ReactMethod
    public void getLastSyncMillis(final Promise promise) {
        getCurrentActivity();
        // The millisecond value is sent as a string, so the full long arrives in JavaScript with
        // no double rounding.
        promise.resolve(String.valueOf(stepUtils.getLastSyncMillis()));
    }

    @ReactMethod
    public void setToken(String accessToken, final Promise promise) {
        new TokenManager().setToken(accessToken, getReactApplicationContext());
        // The token is stored through TokenManager with the React context, and the promise is
        // settled through MiscUtils.resolvePromise with true.
        MiscUtils.resolvePromise(promise, true);
    }

    @ReactMethod
    public void getCurrentActivityType(final Promise promise) {
        String cur = activityStore.getActivityLabel();
        int confidence = activityStore.getActivityConfidence();
        long lastUpdated = activityStore.getLastUpdated();
        WritableMap map = Arguments.createMap();
        map.putString("activity_type", cur);
        // Bridge maps have no long type, so the update time is put as a double; epoch milliseconds
        // stay exact this way because they are far below 2^53.
        map.putDouble("last_updated", lastUpdated);
        map.putInt("confidence", confidence);
        promise.resolve(map);
    }

    /**
     * Builds one snapshot of the stored step, mode, foreground-state and session values in a
     * single map; the millisecond fields are put as doubles for the same reason as in
     * getCurrentActivityType.
     */
    @ReactMethod
    public void getStepSystemValues(final Promise promise) {
        int totalSteps = stepUtils.getTotalSteps();
        int deviceSteps = stepUtils.getDeviceTotalSteps();
        int wearableSteps = stepUtils.getWearableSteps();
        String wearableId = stepUtils.getGFWearableId();
        String currentMode = stepUtils.getStepCounterMode();
        String previousMode = stepUtils.getPreviousStepCounterMode();
        int storedStepDelta = stepUtils.getStoredStepsDelta();
        int totalFakeSteps = stepUtils.getTotalFakeSteps();
        int gfTotalSteps = stepUtils.getGfTotalSteps();
        long gfLastReadMillis = stepUtils.getLastGoogleFitReadMillis();
        int storedFakeStepsDelta = stepUtils.getStoredFakeStepsDelta();
        boolean chunkForegroundState = stepUtils.getChunkForegroundState();
        boolean claimForegroundState = stepUtils.getClaimForegroundState();
        boolean patForegroundState = stepUtils.getPATForegroundState();
        boolean foregroundState = stepUtils.getForegroundState();
        String lastFakeReason = stepUtils.getLastFakeStepsReason();
        long lastClaimMillis = stepUtils.getLastSyncMillis();
        String sessionId = stepUtils.getSessionId();

        WritableMap map = Arguments.createMap();
        map.putInt("totalDaySteps", totalSteps);
        map.putInt("deviceTotal", deviceSteps);
        map.putInt("storedStepDelta", storedStepDelta);
        map.putDouble("storedStepDeltaMillis", stepUtils.getStoredStepDeltaMillis());
        map.putInt("googleFitTotal", gfTotalSteps);
        map.putDouble("googleFitLastReadMillis", gfLastReadMillis);
        map.putInt("totalDayFakeSteps", totalFakeSteps);
        map.putInt("fakeStepDelta", storedFakeStepsDelta);
        map.putInt("wearableTotal", wearableSteps);
        map.putString("wearableId", wearableId);
        map.putString("currentMode", currentMode);
        map.putString("previousMode", previousMode);
        map.putBoolean("chunkForegroundState", chunkForegroundState);
        map.putBoolean("claimForegroundState", claimForegroundState);
        map.putBoolean("patForegroundState", patForegroundState);
        map.putBoolean("foregroundState", foregroundState);
        map.putString("lastFakeReason", lastFakeReason);
        map.putDouble("lastClaimMillis", lastClaimMillis);
        map.putString("sessionId", sessionId);
        promise.resolve(map);
    }

    @ReactMethod
    public void getGFStepSources(final Promise promise) {
        // Each Google Fit data source becomes a map with its stream name, stream identifier and
        // app package name, kept in the order the helper returned them.
        OnSuccessListener<List<DataSource>> onSuccessListener =
                res -> {
                    WritableArray sourceArray = new WritableNativeArray();
                    for (DataSource ds : res) {
                        WritableMap map = new WritableNativeMap();
                        map.putString("sourceName", ds.getStreamName());
                        map.putString("streamId", ds.getStreamIdentifier());
                        map.putString("bundleId", ds.getAppPackageName());
                        sourceArray.pushMap(map);
                    }
                    promise.resolve(sourceArray);
                };

        OnFailureListener onFailureListener =
                e -> promise.reject(e);

        googleFitHelper.getStepDataSources(onSuccessListener, onFailureListener);
    }

    /**
     * Each mode constant maps to its own value, so JavaScript can read the mode strings from the
     * module's constants instead of repeating them.
     */
    @javax.annotation.Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(StepConstants.HIGH_POWER_MODE, StepConstants.HIGH_POWER_MODE);
        constants.put(StepConstants.LOW_POWER_MODE, StepConstants.LOW_POWER_MODE);
        constants.put(StepConstants.WEARABLE_MODE, StepConstants.WEARABLE_MODE);
        constants.put(StepConstants.PREVIOUS_MODE, StepConstants.PREVIOUS_MODE);
        constants.put(StepConstants.PAT_MODE, StepConstants.PAT_MODE);
        return constants;
    }

    /**
     * Walks the keys of a JSON object and copies each value under the same key with the closest
     * bridge type, recursing into nested objects and arrays.
     */
    private WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = new WritableNativeMap();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            // The checks run in a fixed order: Integer is matched before Long, so small whole
            // numbers stay ints. Long becomes double because bridge maps have no long type, and it
            // stays exact up to 2^53. Any other value, including org.json's NULL marker, is
            // written as its toString text, so a JSON null arrives as the string "null".
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                map.putDouble(key, (Long) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Copies the array element by element with the same type rules as convertJsonToMap, so the
     * result has the same length and order as the input; an empty input gives an empty bridge
     * array.
     */
    private WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = new WritableNativeArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Long) {
                array.pushDouble((Long) value);
            } else if (value instanceof Double) {
                array.pushDouble((Double) value);
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushString(value.toString());
            }
        }

        return array;
    }

    @Override
    public String getName() {
        // This name is the key under which JavaScript finds the module among the native modules.
        return REACT_CLASS;
    }
}
