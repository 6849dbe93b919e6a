/*
 * Bridges the Google Play in-app update API to React Native JavaScript under the module name
 * "AppUpdate". Every query method fetches a fresh AppUpdateInfo task from one shared
 * AppUpdateManager and settles a promise from that task's success or failure listener, recording
 * failures to Crashlytics. Each start method first adds an activity result listener keyed by its
 * request code, then launches the Play flow. Immediate results settle a promise, while flexible
 * results and install progress go out as "flexible_update" device events. The type of the last
 * started flow is saved in shared preferences so resumeUpdate can relaunch the same kind of flow.
 */
package com.tordatia.ssg.appupdate;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateModule extends ReactContextBaseJavaModule {
    public static final String REACT_CLASS = "AppUpdate";
    /**
     * Staleness threshold in days used by isUpdateStale, compared with greater-or-equal.
     */
    private int DAYS_FOR_FLEXIBLE_UPDATE = 15;
    /**
     * This and the next request code go to startUpdateFlowForResult and are matched in
     * onActivityResult, which separates each flow's result from results meant for other
     * activities.
     */
    private int REQUEST_IMMEDIATE_APP_UPDATE = 901;
    private int REQUEST_FLEXIBLE_APP_UPDATE = 902;
    private final ReactApplicationContext reactContext;
    /**
     * Created once in the constructor and shared by every method, so listeners registered on it
     * outlive the call that registered them.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Keeps the install state listener from the latest startFlexibleUpdate so the next call can
     * unregister it before adding its own.
     */
    private InstallStateUpdatedListener installStateListener;

    public AppUpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.appUpdateManager = AppUpdateManagerFactory.create(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        // Exposes install status codes so JavaScript can read the "status" of install state
        // events, plus the Activity result codes that the flexible flow's activity result sends in
        // the same "status" field.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("DOWNLOADING", InstallStatus.DOWNLOADING);
        constants.put("DOWNLOADED", InstallStatus.DOWNLOADED);
        constants.put("PENDING", InstallStatus.PENDING);
        constants.put("INSTALLING", InstallStatus.INSTALLING);
        constants.put("INSTALLED", InstallStatus.INSTALLED);
        constants.put("FAILED", InstallStatus.FAILED);
        constants.put("CANCELED", InstallStatus.CANCELED);
        constants.put("UPDATE_STARTED", Activity.RESULT_OK);
        constants.put("UPDATE_CANCELED", Activity.RESULT_CANCELED);
        return constants;
    }

    @ReactMethod
    public void isUpdateAvailable(Promise promise) {
        // The task completes asynchronously and the promise settles from its listeners; this catch
        // only covers exceptions thrown while getting the task or attaching listeners.
        try {
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                // Resolves true only for UPDATE_AVAILABLE, so an update already in progress
                // resolves false like no update at all.
                promise.resolve(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE);
            });
            appUpdateInfoTask.addOnFailureListener(exception -> {
                FirebaseCrashlytics.getInstance().recordException(exception);
                promise.reject(new Throwable(exception.getMessage()));
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            promise.reject(new Throwable("Something went wrong"));
        }
    }

    @ReactMethod
    public void isUpdateStale(Promise promise) {
        try {
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // The staleness value can be null, so it is checked before unboxing; with the
                    // threshold of 15, a value of 15 resolves true and 14 resolves false.
                    if (appUpdateInfo.clientVersionStalenessDays() != null && appUpdateInfo.clientVersionStalenessDays() >= DAYS_FOR_FLEXIBLE_UPDATE) {
                        promise.resolve(true);
                    } else {
                        promise.resolve(false);
                    }
                } else {
                    promise.resolve(false);
                }
            });
            appUpdateInfoTask.addOnFailureListener(exception -> {
                FirebaseCrashlytics.getInstance().recordException(exception);
                promise.reject(new Throwable(exception.getMessage()));
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            promise.reject(new Throwable("Something went wrong"));
        }
    }

    @ReactMethod
    public void availableUpdateTypes(Promise promise) {
        try {
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                WritableMap map = Arguments.createMap();
                // Resolves a map such as {immediate: false, flexible: true}, telling JavaScript
                // which start method the store currently allows.
                map.putBoolean("immediate", appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));
                map.putBoolean("flexible", appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE));
                promise.resolve(map);
            });
            appUpdateInfoTask.addOnFailureListener(exception -> {
                FirebaseCrashlytics.getInstance().recordException(exception);
                promise.reject(new Throwable(exception.getMessage()));
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            promise.reject(new Throwable(e.getMessage()));
        }
    }

    @ReactMethod
    private void startImmediateUpdate(Promise promise) {
        // Registered before the flow starts so the result cannot arrive with nothing listening;
        // results with other request codes are ignored and leave the listener in place.
        ActivityEventListener activityEventListener = new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                WritableMap output = Arguments.createMap();
                if (requestCode == REQUEST_IMMEDIATE_APP_UPDATE) {
                    // This flow's result has arrived, so the listener goes.
                    getReactApplicationContext().removeActivityEventListener(this);
                    // RESULT_OK resolves "Updated", RESULT_CANCELED resolves "Canceled" and any
                    // other code resolves "Failed"; none of the three rejects the promise.
                    if (resultCode == Activity.RESULT_OK) {
                        output.putString("result", "Updated");
                        promise.resolve(output);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        output.putString("result", "Canceled");
                        promise.resolve(output);
                    } else {
                        output.putString("result", "Failed");
                        promise.resolve(output);
                    }
                }
            }
        };
        this.getReactApplicationContext().addActivityEventListener(activityEventListener);
        Task<AppUpdateInfo> appUpdateInfoTask = this.appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            try {
                // Stored only after startUpdateFlowForResult starts the flow. resumeUpdate reads
                // this value to restart the same kind of flow.
                if (this.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, getCurrentActivity(), REQUEST_IMMEDIATE_APP_UPDATE)) {
                    setUpdateType(AppUpdateType.IMMEDIATE);
                } else {
                    // A false return means no activity result will come, so the listener is
                    // removed and the promise rejected; the catch and the failure listener below
                    // remove it the same way.
                    this.getReactApplicationContext().removeActivityEventListener(activityEventListener);
                    promise.reject(new Throwable("Immediate update not started"));
                }
            } catch (Exception e) {
                this.getReactApplicationContext().removeActivityEventListener(activityEventListener);
                FirebaseCrashlytics.getInstance().recordException(e);
                promise.reject(new Throwable(e.getMessage()));
            }
        });
        appUpdateInfoTask.addOnFailureListener(exception -> {
            this.getReactApplicationContext().removeActivityEventListener(activityEventListener);
            FirebaseCrashlytics.getInstance().recordException(exception);
            promise.reject(new Throwable(exception.getMessage()));
        });
    }

    /**
     * Has no promise. Every outcome is a "flexible_update" event. It carries either "status" (an
     * Activity result code), or "status" and "error" from install state, or only "error" (a
     * message) when the flow does not start.
     */
    @ReactMethod
    private void startFlexibleUpdate() {
        ActivityEventListener activityEventListener = new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                WritableMap output = Arguments.createMap();
                if (requestCode == REQUEST_FLEXIBLE_APP_UPDATE) {
                    getReactApplicationContext().removeActivityEventListener(this);
                    // Each result code is forwarded unchanged as "status", so all three branches
                    // emit the same payload shape.
                    if (resultCode == Activity.RESULT_OK) {
                        output.putInt("status", resultCode);
                        emitDeviceEvent("flexible_update", output);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        output.putInt("status", resultCode);
                        emitDeviceEvent("flexible_update", output);
                    } else {
                        output.putInt("status", resultCode);
                        emitDeviceEvent("flexible_update", output);
                    }
                }
            }
        };
        this.getReactApplicationContext().addActivityEventListener(activityEventListener);
        // Fires for every install state change, not just once. Byte counts are added only while
        // the status is DOWNLOADING. One listener at a time: a new flow replaces the last one's.
        if (installStateListener != null) {
            this.appUpdateManager.unregisterListener(installStateListener);
        }
        InstallStateUpdatedListener listener = installState -> {
            WritableMap state = Arguments.createMap();
            // The error code is included on every state change, so ordinary progress events carry
            // it as well.
            state.putInt("status", installState.installStatus());
            state.putInt("error", installState.installErrorCode());
            if (installState.installStatus() == InstallStatus.DOWNLOADING) {
                long bytesDownloaded = installState.bytesDownloaded();
                long totalBytesToDownload = installState.totalBytesToDownload();
                // WritableMap has no long setter, so byte counts travel as doubles, which hold
                // whole numbers exactly up to 2^53.
                state.putDouble("bytesDownloaded", bytesDownloaded);
                state.putDouble("totalBytesToDownload", totalBytesToDownload);
            }
            emitDeviceEvent("flexible_update", state);
        };
        installStateListener = listener;
        // Registered before the update info is requested so state changes from the flow about to
        // start reach JavaScript from its first step.
        this.appUpdateManager.registerListener(listener);

        try {
            Task<AppUpdateInfo> appUpdateInfoTask = this.appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                try {
                    if (this.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, getCurrentActivity(), REQUEST_FLEXIBLE_APP_UPDATE)) {
                        setUpdateType(AppUpdateType.FLEXIBLE);
                    } else {
                        // No activity result will come, so the result listener goes and the
                        // failure reaches JavaScript as an event with only an "error" key.
                        this.getReactApplicationContext().removeActivityEventListener(activityEventListener);
                        WritableMap state = Arguments.createMap();
                        state.putString("error", "Flexible update not started");
                        emitDeviceEvent("flexible_update", state);
                    }
                } catch (Exception e) {
                    this.getReactApplicationContext().removeActivityEventListener(activityEventListener);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    WritableMap state = Arguments.createMap();
                    state.putString("error", e.getMessage());
                    emitDeviceEvent("flexible_update", state);
                }
            });
            appUpdateInfoTask.addOnFailureListener(exception -> {
                this.getReactApplicationContext().removeActivityEventListener(activityEventListener);
                FirebaseCrashlytics.getInstance().recordException(exception);
                WritableMap state = Arguments.createMap();
                state.putString("error", exception.getMessage());
                emitDeviceEvent("flexible_update", state);
            });
        } catch (Exception e) {
            // Reports an exception thrown before the task's listeners were attached, using the
            // same "error"-only event shape.
            FirebaseCrashlytics.getInstance().recordException(e);
            WritableMap state = Arguments.createMap();
            state.putString("error", e.getMessage());
            emitDeviceEvent("flexible_update", state);
        }
    }

    @ReactMethod
    private void resumeUpdate(Promise promise) {
        try {
            Task<AppUpdateInfo> appUpdateInfoTask = this.appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                try {
                    // Only DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS relaunches a flow, with the
                    // saved type choosing which one; any other availability still resolves
                    // "resumed".
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        if (AppUpdateType.IMMEDIATE == getUpdateType()) {
                            // No activity result listener is added here, so the relaunched flow's
                            // result reaches only a listener still registered from the original
                            // start call.
                            this.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, getCurrentActivity(), REQUEST_IMMEDIATE_APP_UPDATE);
                        } else if (getUpdateType() == AppUpdateType.FLEXIBLE) {
                            this.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, getCurrentActivity(), REQUEST_FLEXIBLE_APP_UPDATE);
                        }
                    }
                    promise.resolve("resumed");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    promise.reject(new Throwable(e.getMessage()));
                }
            });
            appUpdateInfoTask.addOnFailureListener(exception -> {
                FirebaseCrashlytics.getInstance().recordException(exception);
                promise.reject(new Throwable(exception.getMessage()));
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            promise.reject(new Throwable(e.getMessage()));
        }
    }

    @ReactMethod
    private void isFlexibleUpdateReady(Promise promise) {
        try {
            Task<AppUpdateInfo> appUpdateInfoTask = this.appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                // DOWNLOADED means a flexible update is ready for installUpdate; every other
                // status, including INSTALLING, resolves false.
                promise.resolve(appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED);
            });
            appUpdateInfoTask.addOnFailureListener(exception -> {
                FirebaseCrashlytics.getInstance().recordException(exception);
                promise.reject(new Throwable(exception.getMessage()));
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            promise.reject(new Throwable(e.getMessage()));
        }
    }

    @ReactMethod
    private void isFlexibleUpdateDownloading(Promise promise) {
        try {
            Task<AppUpdateInfo> appUpdateInfoTask = this.appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                // Resolves true only during DOWNLOADING; PENDING and INSTALLING both resolve
                // false.
                promise.resolve(appUpdateInfo.installStatus() == InstallStatus.DOWNLOADING);
            });
            appUpdateInfoTask.addOnFailureListener(exception -> {
                FirebaseCrashlytics.getInstance().recordException(exception);
                promise.reject(new Throwable(exception.getMessage()));
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            promise.reject(new Throwable(e.getMessage()));
        }
    }

    @ReactMethod
    private void installUpdate() {
        // Asks Play to install the downloaded flexible update; nothing is returned to JavaScript
        // and no outcome is reported from here.
        this.appUpdateManager.completeUpdate();
    }

    @ReactMethod
    public int getUpdateType() {
        // Reads the type saved under APP_UPDATE_TYPE by the start methods, falling back to
        // FLEXIBLE when nothing has been saved.
        return SharedPreferencesUtil.getIntValue("APP_UPDATE_TYPE", AppUpdateType.FLEXIBLE, this.getReactApplicationContext());
    }

    @ReactMethod
    public void setUpdateType(int type) {
        // Also exposed to JavaScript, so a caller can overwrite the type that resumeUpdate relies
        // on.
        SharedPreferencesUtil.setValue("APP_UPDATE_TYPE", type, this.getReactApplicationContext());
    }

    private void emitDeviceEvent(String eventName, WritableMap eventData) {
        // Events are dropped without error while the React instance is not active, so progress
        // emitted during that time never reaches JavaScript.
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, eventData);
        }
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return REACT_CLASS;
    }
}
