/*
 * Runs as an Android foreground service that reads the current step total once per start request
 * and then stops itself. onStartCommand dispatches on the intent action: the start actions show
 * the chunk notification, post doChunkCreateWork to a new HandlerThread and record the running
 * state through StepUtils, while STOP clears that state and stops. doChunkCreateWork resets the
 * counters if due and starts an asynchronous read; the service stops once the read succeeds or
 * fails, and a success also logs an analytics event chosen by the start source. serviceActive and
 * the two start-source flags are shared between the command handler and the callbacks, and the
 * start-source flags are never cleared within one instance.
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

public class ChunkForegroundService extends Service {

    /**
     * One id is used for every startForeground call, so each call updates the same notification;
     * it differs from the claim service's id.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 27975992;

    private static final String TAG = "ChunkForegroundService";

    private StepUtils stepUtils;
    private StepMaster stepMaster;
    private StepChunkManager stepChunkManager;
    private NotificationUtils notificationUtils;
    private FirebaseEventsUtil firebaseEventsUtil;

    /**
     * True from startServices until stopServices; PING uses it to tell whether a read is still
     * running.
     */
    private boolean serviceActive = false;
    private boolean onNotificationStart = false;
    private boolean onActivityStart = false;

    public ChunkForegroundService() {}

    @Override
    public void onCreate() {
        Context context = getApplicationContext();
        stepMaster = new StepMaster(context);
        stepChunkManager = new StepChunkManager(context);
        stepUtils = new StepUtils(context);
        notificationUtils = new NotificationUtils(context);
        firebaseEventsUtil = new FirebaseEventsUtil(context);

        // Shows the notification as soon as the service is created, before any intent is handled.
        startForeground(FOREGROUND_NOTIFICATION_ID, notificationUtils.getForegroundChunkNotification());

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

        // Each start gets its own thread, so the step read runs off the main thread. The thread
        // ends once the posted work has run.
        HandlerThread handlerThread = new HandlerThread("ChunkCreateServiceThread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        serviceActive = true;

        // Only the activity start can be logged here, because that flag is set before
        // startServices while the notification flag is set after it.
        if(onActivityStart) {
            firebaseEventsUtil.logStepEvent("activity_transition_chunk_service_start");
        }

        handler.post(this::doChunkCreateWork);
        // quitSafely still runs the task already posted and then ends the looper, so the thread
        // exits after this one piece of work.
        handlerThread.quitSafely();
    }

    private void doChunkCreateWork() {
        // The step value is ignored; when both flags are set the notification event is the one
        // logged.
        OnSuccessListener<Integer> onFinished = integer -> {

            if(onNotificationStart) {
                // On start by notification handling
                firebaseEventsUtil.logStepEvent("notification_silent_chunk_create_success");
            }
            else if(onActivityStart) {
                firebaseEventsUtil.logStepEvent("activity_transition_chunk_create_success");
            }
            stopServices();
        };

        if(stepUtils.shouldReset()) {
            stepUtils.reset();
        }
        stepUtils.getTotalSteps();

        // Wraps onFinished so that an exception while logging is reported and the service still
        // stops.
        OnSuccessListener<Integer> onStepsRead = integer -> {

            try {
                onFinished.onSuccess(integer);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("ChunkForegroundService.java :" + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                stopServices();
            }
        };

        // A failed read is reported and stops the service with no analytics event.
        OnFailureListener onStepsReadFailed = e -> {

            FirebaseCrashlytics.getInstance().log("ChunkForegroundService.java :" + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            stopServices();
        };

        stepUtils.readTotalSteps(onStepsRead, onStepsReadFailed);

    }

    private void stopServices() {
        serviceActive = false;
        // true removes the notification too; stopSelf with no start id ends the service even if
        // other start requests arrived meanwhile.
        stopForeground(true);
        stopSelf();
    }

    private void restartServices() {
        stopServices();
        startServices();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Notification stepNotification = notificationUtils.getForegroundChunkNotification();

        // If the intent is not null, then we can perform the desired action
        if (intent != null && intent.getAction() != null) {

            // An action that matches no case does nothing.
            switch (intent.getAction()) {
                case "START_STEP_SERVICE":
                    startForeground(FOREGROUND_NOTIFICATION_ID, stepNotification);
                    this.startServices();
                    stepUtils.setChunkForegroundState(true);
                    break;
                case "PING_STEP_SERVICE":
                    startForeground(FOREGROUND_NOTIFICATION_ID, stepNotification);
                    // A ping to an idle service clears the state and ends it; a busy one keeps
                    // running, with startForeground refreshing its notification.
                    if(!serviceActive) {
                        stepUtils.setChunkForegroundState(false);
                        stopForeground(true);
                        stopSelf();
                    }
                    break;
                case "START_STEP_SERVICE_ON_NOTIFICATION":
                    startForeground(FOREGROUND_NOTIFICATION_ID, stepNotification);
                    this.startServices();
                    onNotificationStart = true;
                    stepUtils.setChunkForegroundState(true);
                    break;
                case "START_STEP_SERVICE_ON_ACTIVITY":
                    startForeground(FOREGROUND_NOTIFICATION_ID, stepNotification);
                    onActivityStart = true;
                    this.startServices();
                    stepUtils.setChunkForegroundState(true);
                    break;
                case "STOP_STEP_SERVICE":
                    stepUtils.setChunkForegroundState(false);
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
        stepUtils.setChunkForegroundState(false);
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
