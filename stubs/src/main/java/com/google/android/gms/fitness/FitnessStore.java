// Part of the Google Fit stand-in (Play services can't run here): the app's Fit data in memory, one
// store per application. The clients answer from it.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

final class FitnessStore {
    private static final Map<Context, FitnessStore> STORES = new WeakHashMap<>();

    final List<DataPoint> dataPoints = new CopyOnWriteArrayList<>();
    final Set<DataType> subscriptions = new CopyOnWriteArraySet<>();

    static synchronized FitnessStore of(Context context) {
        return STORES.computeIfAbsent(context.getApplicationContext(), app -> new FitnessStore());
    }

    List<DataPoint> pointsOf(DataType dataType) {
        List<DataPoint> points = new ArrayList<>();
        for (DataPoint point : dataPoints) {
            if (point.getDataType() == dataType) points.add(point);
        }
        return points;
    }
}
