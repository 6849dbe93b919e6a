/*
 * Handles activity transition results delivered by broadcast, one event at a time in the order
 * Play services lists them. Each event's activity is written to ActivityStore. The step-reading
 * services are started through ForegroundServiceHelper, throttled by two timestamps kept in
 * SharedPreferences. The helpers are rebuilt on every onReceive, so only those stored values carry
 * over from one broadcast to the next.
 */
package com.tordatia.ssg.activityrecognition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tordatia.ssg.ssgutils.Constants;
import com.tordatia.ssg.ssgutils.ForegroundServiceHelper;
import com.tordatia.ssg.ssgutils.NotificationUtils;
import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;
import com.tordatia.ssg.stepcounter.utils.ChunkForegroundService;
import com.tordatia.ssg.stepcounter.utils.ClaimForegroundService;
import com.tordatia.ssg.stepcounter.utils.StepMaster;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

/**
 * Receives activity transition broadcasts and records them in ActivityStore. Only ENTER events
 * change the stored activity, and EXIT matters only when leaving a vehicle. Each ENTER also shows
 * its label in the foreground notification in high-accuracy mode, and starts the claim service
 * when still or the chunk service when in motion.
 */
class ActivityBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "ActivityBroadcastRcvr";
    /**
     * Recreated at the start of each onReceive from that call's context, as are the two fields
     * below.
     */
    private ForegroundServiceHelper foregroundServiceHelper;
    private NotificationUtils notificationUtils;
    private StepUtils stepUtils;

    /**
     * Epoch-millis time of the last chunk-service start triggered by motion, or 0 when never
     * written.
     */
    private long getLastMotionActivityMillis(Context context) {
        return SharedPreferencesUtil.getLongValue("LAST_MOTION_ACTIVITY_TIMESTAMP", 0L, context);
    }

    /**
     * Stamps the receive time, not the event's own time. synchronized locks only this receiver
     * instance, while the value itself lives in SharedPreferences.
     */
    private synchronized void setLastMotionActivityMillis(Context context) {
        SharedPreferencesUtil.setValue("LAST_MOTION_ACTIVITY_TIMESTAMP", System.currentTimeMillis(), context);
    }

    /**
     * Same pair as the motion one, but for the claim service started on STILL.
     */
    private long getLastStillActivityMillis(Context context) {
        return SharedPreferencesUtil.getLongValue("LAST_STILL_ACTIVITY_TIMESTAMP", 0L, context);
    }

    private synchronized void setLastStillActivityMillis(Context context) {
        SharedPreferencesUtil.setValue("LAST_STILL_ACTIVITY_TIMESTAMP", System.currentTimeMillis(), context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityStore activityStore = new ActivityStore(context);

        notificationUtils = new NotificationUtils(context);
        stepUtils = new StepUtils(context);

        this.foregroundServiceHelper = new ForegroundServiceHelper(context);

        // A broadcast that carries no transition result is ignored.
        if (ActivityTransitionResult.hasResult(intent)) {
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
            // Events are handled in list order, so with several ENTER events the last one
            // processed is what ActivityStore keeps.
            for (ActivityTransitionEvent event : result.getTransitionEvents()) {
                int transitionType = event.getTransitionType();
                int activityType = event.getActivityType();
                // Uses ActivityStore's mapping, which names ON_FOOT "on_foot"; the private
                // getActivityLabel below would give "unknown" for it.
                String label = ActivityStore.getActivityLabel(activityType);
                if (transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                    // Stores the type with confidence 100 and the current time, which
                    // ActivityStore treats as current for one hour.
                    activityStore.setDetectedActivity(event);

                    if (stepUtils.isHighAccuracyEnabled()) {
                        notificationUtils.updateActivityForegroundBasicNotification(label);
                    }

                    // Still starts a claim and motion starts a chunk read, each at most once per
                    // ACTIVITY_CHANGE_INTERVAL. A stored time of 0 means none was seen yet.
                    long currentTime = System.currentTimeMillis();
                    try {
                        if (activityType == DetectedActivity.STILL) {
                            if (currentTime - getLastStillActivityMillis(context) > Constants.ACTIVITY_CHANGE_INTERVAL) {
                                // The time is stored before the start call, so a start that throws
                                // still uses up the interval.
                                setLastStillActivityMillis(context);
                                Intent claimForegroundService = new Intent(context, ClaimForegroundService.class);
                                claimForegroundService.setAction(StepMaster.START_SERVICE_ACTION_ON_ACTIVITY);
                                foregroundServiceHelper.startForegroundService(claimForegroundService);
                            }
                        } else if (currentTime - getLastMotionActivityMillis(context) > Constants.ACTIVITY_CHANGE_INTERVAL) {
                            setLastMotionActivityMillis(context);
                            Intent chunkForegroundService = new Intent(context, ChunkForegroundService.class);
                            chunkForegroundService.setAction(StepMaster.START_SERVICE_ACTION_ON_ACTIVITY);
                            foregroundServiceHelper.startForegroundService(chunkForegroundService);
                        }
                    } catch (SecurityException | IllegalStateException exception) {
                        FirebaseCrashlytics.getInstance()
                                .log("ActivityBroadcastReceiver.java :" + exception.toString());
                        FirebaseCrashlytics.getInstance().recordException(exception);
                    }
                }
                // Checked apart from ENTER. vehicleStopped resets the store to UNKNOWN only while
                // the stored type is still IN_VEHICLE, so a vehicle EXIT processed after an ENTER
                // of another activity leaves that activity in place.
                if (transitionType == ActivityTransition.ACTIVITY_TRANSITION_EXIT
                        && activityType == DetectedActivity.IN_VEHICLE) {
                    activityStore.vehicleStopped();
                }
            }
        }
    }

    /**
     * Returns string label for DetectedActivity types
     *
     * @param activityType detected activity type
     */
    private static String getActivityLabel(int activityType) {
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return "automotive";
            case DetectedActivity.ON_BICYCLE:
                return "cycling";
            case DetectedActivity.RUNNING:
                return "running";
            case DetectedActivity.STILL:
                return "stationary";
            case DetectedActivity.WALKING:
                return "walking";
            default:
                return "unknown";
        }
    }

    /**
     * Maps ENTER and EXIT to display text, and anything else to "unknown".
     */
    private static String getTransitionLabel(int activityTransition) {
        switch (activityTransition) {
            case ActivityTransition.ACTIVITY_TRANSITION_ENTER:
                return "Activity Start";
            case ActivityTransition.ACTIVITY_TRANSITION_EXIT:
                return "Activity Stop";
            default:
                return "unknown";
        }
    }

}
