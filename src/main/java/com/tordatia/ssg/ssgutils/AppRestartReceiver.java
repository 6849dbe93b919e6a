/*
 * Restarts step counting after the device boots or this app's package is replaced, but only when a
 * non-empty auth token is stored. Each restart first logs an analytics event naming which of the
 * two broadcasts caused it. Any other action is ignored.
 */
package com.tordatia.ssg.ssgutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordatia.ssg.auth.TokenManager;
import com.tordatia.ssg.stepcounter.utils.StepController;

public class AppRestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        FirebaseEventsUtil firebaseEventsUtil = new FirebaseEventsUtil(context);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            TokenManager tokenManager = new TokenManager();
            String token = tokenManager.getToken(context);
            // A null or empty token stops here: no event is logged and the step counter is not
            // restarted.
            if(token != null && token.length() >= 1){
                if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                    firebaseEventsUtil.logEvent("phone_restart_broadcast_received");
                } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
                    firebaseEventsUtil.logEvent("app_update_restart_broadcast_received");
                }
                StepController stepController = new StepController();
                stepController.restartStepCounter(context, null);
            }
        }
    }
}
