// Stand-in for Google Fit's SensorsClient (Play services can't run here): lists the data sources
// that the stored points came from, and the streams they are in.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;

public class SensorsClient {
    private final FitnessStore store;

    SensorsClient(FitnessStore store) {
        this.store = store;
    }

    public Task<List<DataSource>> findDataSources(DataSourcesRequest request) {
        Set<DataSource> sources = new LinkedHashSet<>();
        for (DataPoint point : store.dataPoints) {
            for (DataSource source : new DataSource[]{point.getOriginalDataSource(), point.getDataSource()}) {
                if (request.matches(source)) sources.add(source);
            }
        }
        return Tasks.forResult(new ArrayList<>(sources));
    }
}
