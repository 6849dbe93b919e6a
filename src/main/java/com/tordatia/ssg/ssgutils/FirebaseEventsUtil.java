package com.tordatia.ssg.ssgutils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordatia.ssg.stepcounter.utils.StepConstants;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

public class FirebaseEventsUtil {

    private final Context context;
    private FirebaseAnalytics mFirebaseAnalytics;
    private final StepUtils stepUtils;

    public FirebaseEventsUtil(Context context) {
        this.context = context;
        stepUtils = new StepUtils(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * @description logs event
     * @param eventTag
     */
    public void logEvent(String eventTag){
        Bundle bundle = new Bundle();
        logEvent(eventTag, bundle);
    }

    /**
     * @description logs events with given bundle data
     * @param eventTag
     * @param bundle
     */
    public void logEvent(String eventTag, Bundle bundle){
        mFirebaseAnalytics.logEvent(eventTag, bundle);
    }

    /**
     * @description logs events with mode as prefix
     * @param eventTag
     */
    public void logStepEvent(String eventTag){
        Bundle bundle = new Bundle();
        logStepEvent(eventTag, bundle);
    }

    /**
     * @description logs events with given bundle data and mode as prefix
     * @param eventTag
     * @param bundle
     */
    public void logStepEvent(String eventTag, Bundle bundle){
        String mode = stepUtils.getStepCounterMode();
        String prefix = "sca_";
        if(mode.equals(StepConstants.HIGH_POWER_MODE)){
            prefix += "hp_";
        } else if(mode.equals(StepConstants.LOW_POWER_MODE)){
            prefix += "lp_";
        } else if(mode.equals(StepConstants.PAT_MODE)){
            prefix += "pat_";
        } else if(mode.equals(StepConstants.WEARABLE_MODE)){
            prefix += "wb_";
        }
        String eventName = prefix + eventTag;
        bundle.putString("step_counter_mode", mode);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
