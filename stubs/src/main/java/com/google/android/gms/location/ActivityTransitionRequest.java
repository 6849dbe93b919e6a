// Stand-in for Play services' ActivityTransitionRequest (Play services can't run here).
package com.google.android.gms.location;

import java.util.Collections;
import java.util.List;

public class ActivityTransitionRequest {
    private final List<ActivityTransition> transitions;

    public ActivityTransitionRequest(List<ActivityTransition> transitions) {
        this.transitions = Collections.unmodifiableList(transitions);
    }

    public List<ActivityTransition> getTransitions() {
        return transitions;
    }
}
