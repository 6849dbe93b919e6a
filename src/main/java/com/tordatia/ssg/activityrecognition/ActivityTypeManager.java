/*
 * Subscribes the app to activity transition updates from Google Play services and routes them to
 * ActivityBroadcastReceiver. startUpdates registers that receiver on the application context for a
 * private action. It then asks Play services to fire a broadcast PendingIntent with that action on
 * ENTER and EXIT of six activity types. stopUpdates removes the subscription with the same
 * PendingIntent, which getActivityIntent caches per instance, and cancels it once removal
 * succeeds. Outcomes reach callers through optional listeners, and start results are also logged
 * as Firebase events.
 */
package com.tordatia.ssg.activityrecognition;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.tordatia.ssg.ssgutils.FirebaseEventsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityTypeManager {

    private static final String TAG = "ActivityTypeManager";
    private final Context context;
    private final FirebaseEventsUtil firebaseEventsUtil;
    /**
     * The same string names the PendingIntent's action and the receiver's IntentFilter, so the two
     * must stay equal for results to arrive.
     */
    private final String TRANSITION_ACTION_RECEIVER = "com.tordatia.ssg.TRANSITION_ACTION_RECEIVER";
    /**
     * One receiver instance per manager, registered in startUpdates.
     */
    private final ActivityBroadcastReceiver activityBroadcastReceiver;
    private PendingIntent activityIntent;

    public ActivityTypeManager(Context context) {
        this.context = context;
        this.firebaseEventsUtil = new FirebaseEventsUtil(context);
        this.activityBroadcastReceiver = new ActivityBroadcastReceiver();
    }

    /**
     * Yields twelve transitions, an ENTER and an EXIT for each of the six types, so EXIT events
     * for every type reach the receiver even though it acts only on the vehicle EXIT.
     */
    ActivityTransitionRequest buildTransitionRequest() {

        List<ActivityTransition> transitions = new ArrayList<>();

        int[] TRACKED_ACTIVITIES = new int[]{
                DetectedActivity.IN_VEHICLE,
                DetectedActivity.WALKING,
                DetectedActivity.ON_FOOT,
                DetectedActivity.ON_BICYCLE,
                DetectedActivity.RUNNING,
                DetectedActivity.STILL
        };

        for (int trackedActivity : TRACKED_ACTIVITIES) {
            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(trackedActivity)
                            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(trackedActivity)
                            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                            .build());
        }
        return new ActivityTransitionRequest(transitions);
    }

    public void startUpdates() {
        // The no-argument start does nothing below API 33, while the listener overload below needs
        // only API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startUpdates(null, null);
        }
    }

    public void stopUpdates() {
        stopUpdates(null, null);
    }

    private PendingIntent getActivityIntent() {
        // The intent is cached per manager instance so that stopUpdates removes the same
        // PendingIntent that startUpdates registered. A stop that cancels it clears the cache.
        if (activityIntent != null) return activityIntent;
        // With a fixed request code 0 and the same action, every manager instance resolves to the
        // same system PendingIntent, so a new instance can still stop updates another one started.
        int requestCode = 0;
        Intent intent = new Intent(TRANSITION_ACTION_RECEIVER);
        // FLAG_UPDATE_CURRENT returns the existing matching PendingIntent or creates it.
        // FLAG_MUTABLE lets Play services attach the transition result extras.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        activityIntent = PendingIntent.getBroadcast(this.context, requestCode, intent, flags);
        return activityIntent;
    }

    public void startUpdates(@Nullable final OnSuccessListener<Boolean> onSuccessListener, @Nullable final OnFailureListener onFailureListener) {
        Log.d(TAG, "startUpdates: " + TRANSITION_ACTION_RECEIVER);
        PendingIntent activityIntent = getActivityIntent();
        // Below API 26 this returns after creating and caching the PendingIntent, but before
        // registering the receiver or requesting updates; no listener is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        context.getApplicationContext().registerReceiver(this.activityBroadcastReceiver, new IntentFilter(TRANSITION_ACTION_RECEIVER), Context.RECEIVER_NOT_EXPORTED);

        ActivityTransitionRequest request = buildTransitionRequest();
        // A SecurityException thrown at once by the request goes straight to the failure listener,
        // without the Firebase error event that the asynchronous failure path logs.
        try {
            Task<Void> task = ActivityRecognition.getClient(this.context).requestActivityTransitionUpdates(request, activityIntent);
            task.addOnSuccessListener(result -> {
                Log.d(TAG, "startUpdates: success listener fired");
                firebaseEventsUtil.logStepEvent("activity_transition_start");
                if (onSuccessListener != null) {
                    onSuccessListener.onSuccess(true);
                }
            });
            task.addOnFailureListener(err -> {
                Log.d(TAG, "startUpdates: failure listener fired with err: " + err.toString());
                Bundle bundle = new Bundle();
                bundle.putString("error", err.toString());
                firebaseEventsUtil.logStepEvent("activity_transition_error", bundle);
                if (onFailureListener != null) {
                    onFailureListener.onFailure(err);
                }
            });

        } catch (SecurityException err) {
            if (onFailureListener != null) {
                onFailureListener.onFailure(err);
            }
        }

    }

    public void stopUpdates(@Nullable final OnSuccessListener<Boolean> onSuccessListener,
                            @Nullable final OnFailureListener onFailureListener) {
        // Uses the cached intent, or builds a matching one if this instance never started updates.
        PendingIntent activityIntent = getActivityIntent();

        try {
            Task<Void> task = ActivityRecognition.getClient(this.context).removeActivityTransitionUpdates(activityIntent);
            task.addOnSuccessListener(result -> {
                // Cancelling and clearing the cache happen only after a successful removal; after
                // a failure the cached intent stays, so a retry removes the same registration.
                activityIntent.cancel();
                this.activityIntent = null;
                if (onSuccessListener != null) {
                    onSuccessListener.onSuccess(true);
                }
            });
            task.addOnFailureListener(err -> {
                if (onFailureListener != null) {
                    onFailureListener.onFailure(err);
                }
            });
        } catch (SecurityException securityException) {
            if (onFailureListener != null) {
                onFailureListener.onFailure(securityException);
            }
        }
    }

}
