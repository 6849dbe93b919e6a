/*
 * Starts a service with the call that the running Android version provides. A start refused with
 * one of the caught exceptions is written to Crashlytics as a log line plus a non-fatal exception
 * instead of propagating.
 */
package com.tordatia.ssg.ssgutils;

import android.app.ForegroundServiceStartNotAllowedException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ForegroundServiceHelper {

    private Context context;
    public ForegroundServiceHelper(Context context) {
        this.context = context;
    }

    /**
     * @param service
     * @description Starts the given service as a foreground service where supported, reporting start failures to Crashlytics
     */

    public void startForegroundService(Intent service){
        // ForegroundServiceStartNotAllowedException exists only from API 31, so it is caught only
        // in this branch; it is raised when a foreground start is refused, for example from the
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                context.startForegroundService(service);
            } catch (SecurityException | ForegroundServiceStartNotAllowedException e) {
                FirebaseCrashlytics.getInstance().log("ForegroundServiceHelper.java :"+e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                context.startForegroundService(service);
            } catch (SecurityException e) {
                FirebaseCrashlytics.getInstance().log("ForegroundServiceHelper.java :"+e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            // Below API 26 startForegroundService does not exist, so a plain startService is used.
            try {
                context.startService(service);
            } catch (SecurityException e) {
                FirebaseCrashlytics.getInstance().log("ForegroundServiceHelper.java :"+e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
