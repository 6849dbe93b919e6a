/*
 * Receives push messages as broadcasts and, for high-priority data messages, starts step-counting
 * foreground services chosen by the message's "action" field. "steps_claim" starts the claim
 * service and "steps_chunk" starts the chunk service. Either one is preceded by the step service
 * when high accuracy is enabled, and other actions are ignored. Failures to start a service are
 * reported to Crashlytics, while failures to parse the message are only logged.
 */
package com.tordatia.ssg.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.tordatia.ssg.ssgutils.FirebaseEventsUtil;
import com.tordatia.ssg.ssgutils.ForegroundServiceHelper;
import com.tordatia.ssg.stepcounter.StepForegroundService;
import com.tordatia.ssg.stepcounter.utils.ChunkForegroundService;
import com.tordatia.ssg.stepcounter.utils.ClaimForegroundService;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

import io.invertase.firebase.app.ReactNativeFirebaseApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseService extends BroadcastReceiver {

  private static final String TAG = "FirebaseService";

  static HashMap<String, RemoteMessage> notifications = new HashMap<>();

  private StepUtils stepUtils;

  private FirebaseEventsUtil firebaseEventsUtil;

  private ForegroundServiceHelper foregroundServiceHelper;

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(TAG, "broadcast received for message");
    // The React Native Firebase layer needs an application context, and this covers broadcasts
    // that arrive before one has been set.
    if (ReactNativeFirebaseApp.getApplicationContext() == null) {
      ReactNativeFirebaseApp.setApplicationContext(context.getApplicationContext());
    }
    // The broadcast extras carry the push payload, so they are wrapped as a RemoteMessage to read
    // its data and priority.
    RemoteMessage remoteMessage = new RemoteMessage(intent.getExtras());
    // The helpers are built from each broadcast's context, and the fields hold them only for this
    // call.
    this.stepUtils = new StepUtils(context);

    this.firebaseEventsUtil = new FirebaseEventsUtil(context);
    this.foregroundServiceHelper = new ForegroundServiceHelper(context);

    try {
      Log.d(TAG, remoteMessage.toString());

      Log.d(TAG, "From: " + remoteMessage.getFrom());

      // Messages with no data, or with a priority other than high, pass through without any
      // action.
      if (
        remoteMessage.getData().size() > 0 &&
        remoteMessage.getPriority() == RemoteMessage.PRIORITY_HIGH
      ) {
        JSONObject object = new JSONObject(remoteMessage.getData());
        // getString throws JSONException when "action" is absent, and the outer catch handles it.
        String action = object.getString("action");

        // All three intents are built for every message, but a branch starts at most two of them.
        Intent stepForegroundService = new Intent(
          context,
          StepForegroundService.class
        );
        stepForegroundService.setAction("START_STEP_SERVICE");

        Intent claimForegroundService = new Intent(
          context,
          ClaimForegroundService.class
        );
        claimForegroundService.setAction("START_STEP_SERVICE_ON_NOTIFICATION");

        Intent chunkForegroundService = new Intent(
          context,
          ChunkForegroundService.class
        );
        chunkForegroundService.setAction("START_STEP_SERVICE_ON_NOTIFICATION");

        // With high accuracy on, the step service starts first. If that start throws, the claim
        // service is never started.
        if (action.equals("steps_claim")) {
          firebaseEventsUtil.logEvent("notification_silent_steps_claim");
          try {
            if (this.stepUtils.isHighAccuracyEnabled()) {
              this.foregroundServiceHelper.startForegroundService(
                  stepForegroundService
                );
            }

            this.foregroundServiceHelper.startForegroundService(
                claimForegroundService
              );
          } catch (SecurityException | IllegalStateException exception) {
            // Sends the exception text as a log line as well as recording the exception itself.
            FirebaseCrashlytics.getInstance()
              .log("FirebaseService.java :" + exception.toString());
            FirebaseCrashlytics.getInstance().recordException(exception);
          }
        } else if (action.equals("steps_chunk")) {
          firebaseEventsUtil.logEvent("notification_silent_steps_chunk");

          try {
            if (this.stepUtils.isHighAccuracyEnabled()) {
              // As in the claim branch, a failure to start the step service skips the chunk
              // service.
              this.foregroundServiceHelper.startForegroundService(
                  stepForegroundService
                );
            }

            this.foregroundServiceHelper.startForegroundService(
                chunkForegroundService
              );
          } catch (SecurityException | IllegalStateException exception) {
            FirebaseCrashlytics.getInstance()
              .log("FirebaseService.java :" + exception.toString());
            FirebaseCrashlytics.getInstance().recordException(exception);
          }
        }
      }
    } catch (IllegalStateException | JSONException exception) {
      // A missing "action" and an IllegalStateException both end here, under the same fixed
      // message about priority.
      Log.e(
        TAG,
        "Background messages only work if the message priority is set to \'high\'",
        exception
      );
    }
  }
}
