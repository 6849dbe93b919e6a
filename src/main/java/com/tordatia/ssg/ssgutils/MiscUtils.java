package com.tordatia.ssg.ssgutils;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

public class MiscUtils {

    public MiscUtils() {
    }

    /**
     * Resolves a promise.
     *
     * @param promise The promise to be resolved.
     * @param isSuccess Whether the operation succeeded.
     */
    public static void resolvePromise(Promise promise, Boolean isSuccess) {
        if(promise == null) {
            return;
        }
        WritableMap map = Arguments.createMap();
        map.putBoolean("success", isSuccess);
        promise.resolve(map);
    }

    /**
     * Shows a toast with the message in the context.
     *
     * @param context The context to show the toast in.
     * @param message The message to display in the toast.
     */
    private static void showToast(ReactApplicationContext context, String message) {
        Toast.makeText(context.getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks if a permission is granted in the given context.
     *
     * @param context The context in which to check the permission.
     * @param permission The permission to check.
     * @return True if the permission is granted, false otherwise.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gets the app standby bucket of the application in the given context.
     *
     * @param context The context in which to get the app standby bucket.
     * @return The app standby bucket of the application.
     */
    public static String getAppStandbyBucket(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(
                    Context.USAGE_STATS_SERVICE
            );
            int bucket = usageStatsManager.getAppStandbyBucket();

            if(bucket == UsageStatsManager.STANDBY_BUCKET_WORKING_SET){
                return "STANDBY_BUCKET_WORKING_SET";
            } else if(bucket == UsageStatsManager.STANDBY_BUCKET_FREQUENT){
                return "STANDBY_BUCKET_FREQUENT";
            } else if(bucket == UsageStatsManager.STANDBY_BUCKET_RARE){
                return "STANDBY_BUCKET_RARE";
            } else if(bucket == UsageStatsManager.STANDBY_BUCKET_RESTRICTED){
                return "STANDBY_BUCKET_RESTRICTED";
            } else {
                return "STANDBY_BUCKET_ACTIVE";
            }


        }
        return "STANDBY_BUCKET_ACTIVE";
    }

    /**
     * Makes a toast on the UI thread with the message in the React Native application context.
     * Toasts are currently disabled, so this returns without showing anything.
     *
     * @param reactContext The React Native application context.
     * @param message The message to display in the toast.
     */
    public static void makeToast(ReactApplicationContext reactContext, final String message) {
        if(true) return;
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                showToast(reactContext, message);
            }
        });
    }

    /**
     * Pings the given service so it can report its running status.
     *
     * @param context The context in which to update the service status.
     * @param serviceClass The class of the service to update.
     */
    public static void updateServiceRunningStatus(Context context, Class<?> serviceClass){
        try {
            Intent serviceIntent = new Intent(context, serviceClass);
            serviceIntent.setAction("PING_STEP_SERVICE");
            if (apiGreaterThanOrEqualToOreo()) {
                context.startForegroundService(serviceIntent);
            }
            else {
                context.startService(serviceIntent);
            }
        } catch(SecurityException | IllegalStateException exception) {
        }
    }

    /**
     * Checks if the Android version is greater than or equal to Oreo.
     *
     * @return True if the Android version is greater than or equal to Oreo, false otherwise.
     */
    public static boolean apiGreaterThanOrEqualToOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
