/*
 * Turns today's wearable step reading from GoogleFitHelper into a single total for a caller.
 * readTotalSteps wraps the caller's Integer listener in a WearableSteps listener that unwraps
 * totalSteps, then hands both listeners to getWearableStepsToday.
 */
package com.tordatia.ssg.stepcounter.utils;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class WearableHelper {

    private final static String TAG = "WearableHelper";

    private final Context context;
    private final StepUtils stepUtils;
    private final GoogleFitHelper googleFitHelper;

    public WearableHelper(Context context) {
        this.context = context;
        this.stepUtils = new StepUtils(context);
        this.googleFitHelper = new GoogleFitHelper(context);
    }

    public void readTotalSteps(final OnSuccessListener<Integer> successListener, OnFailureListener failureListener) {
        OnSuccessListener<WearableSteps> onSuccess = wearableSteps -> {
            // A missing reading is forwarded as null, not zero, so the caller's Integer must be
            // null-checked before unboxing.
            if (wearableSteps == null) {
                if (successListener != null) {
                    successListener.onSuccess(null);
                }
            } else {
                if (successListener != null) {
                    // intValue reads the counter's value at the moment the callback runs.
                    successListener.onSuccess(wearableSteps.totalSteps.intValue());
                }
            }
        };
        // Failures go straight to failureListener; a null success listener just drops the result.
        googleFitHelper.getWearableStepsToday(onSuccess, failureListener);
    }
}
