/*
 * Names the step counter modes and checks whether a string is one of the four run modes.
 */
package com.tordatia.ssg.stepcounter.utils;

import android.util.Log;

import java.util.Arrays;

public class StepConstants {

    public static String HIGH_POWER_MODE = "HIGH_POWER_MODE";
    public static String PAT_MODE = "PAT_MODE";
    public static String LOW_POWER_MODE = "LOW_POWER_MODE";
    public static String PREVIOUS_MODE = "PREVIOUS_MODE";
    public static String WEARABLE_MODE = "WEARABLE_MODE";

    /**
     * Calls equals on the constants, so a null mode returns false; PREVIOUS_MODE is not accepted.
     */
    public static boolean isValidMode (String mode) {
        String[]  stepCounterModes = {HIGH_POWER_MODE, LOW_POWER_MODE, WEARABLE_MODE, PAT_MODE};
        Log.d("StepConstants", "isValidMode: " + Arrays.toString(stepCounterModes)+", incoming mode : "+mode);
        if(HIGH_POWER_MODE.equals(mode) || LOW_POWER_MODE.equals(mode) || WEARABLE_MODE.equals(mode) || PAT_MODE.equals(mode))
            return true;
        return false;
    }
}
