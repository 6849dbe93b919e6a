// Stand-in for Google Fit's RecordingClient (Play services can't run here): records which data
// types the app subscribed to.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class RecordingClient {
    private final FitnessStore store;

    RecordingClient(FitnessStore store) {
        this.store = store;
    }

    public Task<Void> subscribe(DataType dataType) {
        store.subscriptions.add(dataType);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribe(DataType dataType) {
        store.subscriptions.remove(dataType);
        return Tasks.forResult(null);
    }

    /**
     * The data types subscribed to (the real API lists Subscription objects).
     */
    public Task<List<DataType>> listSubscriptions() {
        return Tasks.forResult(new ArrayList<>(store.subscriptions));
    }
}
