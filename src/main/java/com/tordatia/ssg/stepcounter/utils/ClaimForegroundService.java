/*
 * Runs as an Android foreground service that reads the current step total and then asks
 * ClaimManager to send the stored step chunks to the server, stopping when the claim answers.
 * onStartCommand dispatches on the intent action as the chunk service does, but with the claim
 * notification and the claim state flag in StepUtils: start actions post doClaimWork to a new
 * HandlerThread, PING ends an idle instance and STOP ends it outright. doClaimWork resets the
 * counters if due and starts an asynchronous read; a claim is made whether the read succeeds or
 * fails. onClaimed logs an analytics event by start source before stopping, and the start-source
 * flags are set by the command handler, read by the callbacks and never cleared within one
 * instance.
 */
package com.tordatia.ssg.stepcounter.utils;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tordatia.ssg.ssgutils.FirebaseEventsUtil;
import com.tordatia.ssg.ssgutils.NotificationUtils;

import org.json.JSONObject;

public class ClaimForegroundService extends Service {

    /**
     * Kept apart from the chunk service's id, so each service has its own notification.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 27711992;

    private static final String TAG = "ClaimForegroundService";

    private StepUtils stepUtils;
    private StepMaster stepMaster;
    /**
     * Created once per instance in onCreate; its claim methods are synchronized on this one
     * object.
     */
    private ClaimManager claimManager;
    private StepChunkManager stepChunkManager;
    private NotificationUtils notificationUtils;
    private FirebaseEventsUtil firebaseEventsUtil;

    /**
     * True from startServices until stopServices; PING uses it to tell whether work is still
     * running.
     */
    private boolean serviceActive = false;
    private boolean onNotificationStart = false;
    private boolean onActivityStart = false;

    public ClaimForegroundService() {}

    @Override
    public void onCreate() {
        Context context = getApplicationContext();
        stepMaster = new StepMaster(context);
        stepChunkManager = new StepChunkManager(context);
        claimManager = new ClaimManager(context);
        stepUtils = new StepUtils(context);
        notificationUtils = new NotificationUtils(context);
        firebaseEventsUtil = new FirebaseEventsUtil(context);

        // Shows the notification as soon as the service is created, before any intent is handled.
        startForeground(FOREGROUND_NOTIFICATION_ID, notificationUtils.getForegroundClaimNotification());

        super.onCreate();
    }

    /**
     * Blocks the calling thread for two seconds; an interrupt ends the wait early and sets the
     * thread's interrupt flag again.
     */
    private void addDelay() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void startServices() {

        // Each start gets its own thread, so the read and the claim run off the main thread. The
        // thread ends once the posted work has run.
        HandlerThread handlerThread = new HandlerThread("ClaimServiceThread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        serviceActive = true;

        // Only the activity start can be logged here, because that flag is set before
        // startServices while the notification flag is set after it.
        if(onActivityStart) {
            firebaseEventsUtil.logStepEvent("activity_service_start");
        }

        handler.post(this::doClaimWork);
        // quitSafely still runs the task already posted and then ends the looper, so the thread
        // exits after this one piece of work.
        handlerThread.quitSafely();
    }

    private void doClaimWork() {
        // The server's answer (null when the claim failed) is not used here.
        OnSuccessListener<JSONObject> onClaimed = object -> {

            // When both flags are set the notification event is the one logged.
            if(onNotificationStart) {
                // On start by notification handling
                firebaseEventsUtil.logStepEvent("notif_claim_success");
            }
            else if(onActivityStart) {
                firebaseEventsUtil.logStepEvent("activity_claim_success");
            }
            // Runs for every answer, null included, so a failed claim also stops the service.
            stopServices();
        };

        if(stepUtils.shouldReset()) {
            stepUtils.reset();
        }
        stepUtils.getTotalSteps();

        OnSuccessListener<Integer> onStepsRead = integer -> {
            try {
                // The claim answers onClaimed later, which stops the service.
                claimManager.claim(onClaimed, true);
            } catch (Exception e) {
                // claim threw before any answer could come back, so the service is stopped here
                // instead.
                FirebaseCrashlytics.getInstance().log("ClaimForegroundService.java :" + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                stopServices();
            }
        };

        OnFailureListener onStepsReadFailed = e -> {
            // A claim is still attempted when the read fails. The service stops at once, and again
            // when the claim answers onClaimed.
            claimManager.claim(onClaimed, true);
            FirebaseCrashlytics.getInstance().log("ClaimForegroundService.java :" + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            stopServices();
        };

        // Starts the chain; nothing after this line waits for it.
        stepUtils.readTotalSteps(onStepsRead, onStepsReadFailed);

    }

    /**
     * true in stopForeground removes the notification too; stopSelf with no start id ends the
     * service even if other start requests arrived meanwhile.
     */
    private void stopServices() {
        serviceActive = false;
        stopForeground(true);
        stopSelf();
    }

    private void restartServices() {
        stopServices();
        startServices();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Notification stepNotification = notificationUtils.getForegroundClaimNotification();

        // If the intent is not null, then we can perform the desired action
        if (intent != null && intent.getAction() != null) {

            // An action that matches no case does nothing.
            switch (intent.getAction()) {
                case "START_STEP_SERVICE":
                    startForeground(FOREGROUND_NOTIFICATION_ID, stepNotification);
                    this.startServices();
                    stepUtils.setClaimForegroundState(true);
                    break;
                case "PING_STEP_SERVICE":
                    startForeground(FOREGROUND_NOTIFICATION_ID, stepNotification);
                    // A ping to an idle service clears the state and ends it; a busy one keeps
                    // running, with startForeground refreshing its notification.
                    if(!serviceActive) {
                        stepUtils.setClaimForegroundState(false);
                        stopForeground(true);
                        stopSelf();
                    }
                    break;
                case "START_STEP_SERVICE_ON_NOTIFICATION":
                    startForeground(FOREGROUND_NOTIFICATION_ID, stepNotification);
                    this.startServices();
                    onNotificationStart = true;
                    stepUtils.setClaimForegroundState(true);
                    break;
                case "START_STEP_SERVICE_ON_ACTIVITY":
                    startForeground(FOREGROUND_NOTIFICATION_ID, stepNotification);
                    onActivityStart = true;
                    this.startServices();
                    stepUtils.setClaimForegroundState(true);
                    break;
                case "STOP_STEP_SERVICE":
                    stepUtils.setClaimForegroundState(false);
                    this.stopServices();
                    break;
            }

        }

        super.onStartCommand(intent, flags, startId);

        // The service is not recreated by the system after being killed
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the state flag however the service ends, not only on STOP.
        stepUtils.setClaimForegroundState(false);
        stopServices();
        stopForeground(true);
        Log.d(TAG, "onDestroy: Stopped all services and set foreground state to false");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
