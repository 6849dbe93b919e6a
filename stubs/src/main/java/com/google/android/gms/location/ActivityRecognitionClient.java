// Stand-in for Play services' ActivityRecognitionClient (Play services can't run here): records the
// transition requests of each app by PendingIntent. Play services would later send transitions
// through that PendingIntent, with an ActivityTransitionResult extra.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityRecognitionClient {
    private static final Map<Context, Map<PendingIntent, ActivityTransitionRequest>> REQUESTS = new WeakHashMap<>();

    private final Map<PendingIntent, ActivityTransitionRequest> requests;

    ActivityRecognitionClient(Context context) {
        synchronized (REQUESTS) {
            requests = REQUESTS.computeIfAbsent(context.getApplicationContext(), app -> new ConcurrentHashMap<>());
        }
    }

    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent pendingIntent) {
        if (pendingIntent == null) throw new NullPointerException("PendingIntent must not be null");
        requests.put(pendingIntent, request);
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityTransitionUpdates(PendingIntent pendingIntent) {
        if (pendingIntent == null) throw new NullPointerException("PendingIntent must not be null");
        requests.remove(pendingIntent);
        return Tasks.forResult(null);
    }

    /**
     * The transitions requested for that PendingIntent, or null.
     */
    public ActivityTransitionRequest getTransitionRequest(PendingIntent pendingIntent) {
        return requests.get(pendingIntent);
    }
}
