/*
 * Starts, stops and restarts step counting according to the stored step counter mode. High-power
 * and PAT modes run StepForegroundService, while the other modes rely on activity recognition and
 * Google Fit subscriptions. Every start except PAT cancels the periodic claim worker. A restart
 * stops counting, saves the mode, then starts again.
 */
package com.tordatia.ssg.stepcounter.utils;

import android.content.Context;
import android.content.Intent;

import com.tordatia.ssg.activityrecognition.ActivityTypeManager;
import com.tordatia.ssg.ssgutils.FirebaseEventsUtil;
import com.tordatia.ssg.ssgutils.ForegroundServiceHelper;
import com.tordatia.ssg.stepcounter.StepForegroundService;

public class StepController {

    /**
     * The stored mode must not be null, since equals is called on it. A mode matching none of the
     * branches skips the log event and goes on to the shared setup.
     */
    public void startListening(Context context, boolean disableBgSync) {
        StepUtils stepUtils = new StepUtils(context);
        FirebaseEventsUtil firebaseEventsUtil = new FirebaseEventsUtil(context);
        ForegroundServiceHelper foregroundServiceHelper = new ForegroundServiceHelper(context);
        // Saved before anything starts, so the services and workers read the new flag.
        stepUtils.setBgSyncDisabled(disableBgSync);
        String mode = stepUtils.getStepCounterMode();
        if (mode.equals(StepConstants.HIGH_POWER_MODE)) {
            firebaseEventsUtil.logEvent("sca_start_step_mode_high_power");
            Intent intent = new Intent(context, StepForegroundService.class);
            intent.setAction(StepMaster.START_SERVICE_ACTION);
            foregroundServiceHelper.startForegroundService(intent);
        } else if (mode.equals(StepConstants.PAT_MODE)) {
            firebaseEventsUtil.logEvent("sca_start_step_mode_pat");
            Intent intent = new Intent(context, StepForegroundService.class);
            intent.setAction(StepMaster.START_SERVICE_ACTION);
            foregroundServiceHelper.startForegroundService(intent);
            // PAT returns here, so it skips cancelling the claim worker, activity updates and the
            // Google Fit subscription.
            return;
        } else if (mode.equals(StepConstants.WEARABLE_MODE)) {
            firebaseEventsUtil.logEvent("sca_start_step_mode_wearable");
        } else if (mode.equals(StepConstants.LOW_POWER_MODE)) {
            firebaseEventsUtil.logEvent("sca_start_step_mode_low_power");
        }

        SSGWorkManager ssgWorkManager = new SSGWorkManager(context);
        // The periodic claim worker is cancelled in every mode that reaches this point.
        ssgWorkManager.stopWorker();
        ActivityTypeManager atm = new ActivityTypeManager(context);
        atm.startUpdates();
        GoogleFitHelper googleFitHelper = new GoogleFitHelper(context);
        // Without Google Fit permission, no subscription is made.
        if(stepUtils.isPermissionGrantedToGoogleFit())
            googleFitHelper.subscribeAllDataTypes();

    }


    public void stopListening(Context context) {
        StepUtils stepUtils = new StepUtils(context);
        // The service is stopped either for a native sensor with high accuracy on or for PAT;
        // activity updates stop in every case.
        if (stepUtils.isNativeStepCounterAvailable()
                && stepUtils.isHighAccuracyEnabled()) {
            Intent intent = new Intent(context, StepForegroundService.class);
            intent.setAction(StepMaster.STOP_SERVICE_ACTION);
            context.stopService(intent);
        } else if (stepUtils.isPATEnabled()) {
            Intent intent = new Intent(context, StepForegroundService.class);
            intent.setAction(StepMaster.STOP_SERVICE_ACTION);
            context.stopService(intent);
        }

        ActivityTypeManager atm = new ActivityTypeManager(context);
        atm.stopUpdates();


    }

    /**
     * A null mode reuses the stored one, making this a plain restart; the background-sync flag is
     * kept as stored.
     */
    public void restartStepCounter(Context context, String mode){
        StepUtils stepUtils = new StepUtils(context);
        if(mode == null)
            mode = stepUtils.getStepCounterMode();
        stopListening(context);
        // Saved between stop and start, so stopListening decides from the old settings and
        // startListening from the new mode.
        stepUtils.setStepCounterMode(mode);
        startListening(context, stepUtils.isBgSyncDisabled());
    }
}
