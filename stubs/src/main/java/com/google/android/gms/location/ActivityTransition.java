// Stand-in for Play services' ActivityTransition (Play services can't run here): entering or
// leaving one activity type.
package com.google.android.gms.location;

/**
 * Unlike the Play services class, this stub has no equals or hashCode, so two transitions with the
 * same types are not equal.
 */
public class ActivityTransition {
    public static final int ACTIVITY_TRANSITION_ENTER = 0;
    public static final int ACTIVITY_TRANSITION_EXIT = 1;

    private final int activityType;
    private final int transitionType;

    private ActivityTransition(int activityType, int transitionType) {
        this.activityType = activityType;
        this.transitionType = transitionType;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getTransitionType() {
        return transitionType;
    }

    public static class Builder {
        private int activityType = -1;
        private int transitionType = -1;

        public Builder setActivityType(int activityType) {
            this.activityType = activityType;
            return this;
        }

        public Builder setActivityTransition(int transitionType) {
            this.transitionType = transitionType;
            return this;
        }

        public ActivityTransition build() {
            if (activityType == -1 || transitionType == -1) {
                throw new IllegalStateException("Activity type and transition type must be set");
            }
            return new ActivityTransition(activityType, transitionType);
        }
    }
}
