/*
 * Shared keys, event names, service action strings and one interval value used across the app.
 */
package com.tordatia.ssg.ssgutils;

/**
 * Constants for the application.
 */
public class Constants {

    /**
     * 1000 * 10 evaluates to 10,000, which is ten seconds when read in milliseconds like the other
     * millisecond values in this package.
     */
    public static final long ACTIVITY_CHANGE_INTERVAL = 1000 * 10;

    public static final String TOTAL_STEPS_KEY = "total";

    public static final String STEP_EVENT = "steps";

    public static final String CLAIM_EVENT = "claim";

    public static final String TOKEN_REFRESH = "token_refresh";

    public static final String START_SERVICE = "START_SERVICE";

    public static final String STOP_SERVICE = "STOP_SERVICE";

    public static final String INITIAL_NOTIFICATION = "initial_notification";

    public static final String HIGH_ACCURACY_CHANGE = "highAccuracyChanged";

    public static final String FLEXIBLE_UPDATE = "flexible_update";

    public static final String PAT_STEPS_UPDATE = "pat_steps_update";

}
