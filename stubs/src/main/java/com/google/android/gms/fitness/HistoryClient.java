// Stand-in for Google Fit's HistoryClient (Play services can't run here). Data comes in through
// insertData, as in the real API; readData answers each requested type or source with the stored
// points of the matching streams that overlap the time range; readDailyTotalFromLocalDevice sums
// today's points of the type that come from this phone (no device, or this model).
package com.google.android.gms.fitness;

import android.os.Build;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Device;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
    private final FitnessStore store;

    HistoryClient(FitnessStore store) {
        this.store = store;
    }

    public Task<Void> insertData(DataSet dataSet) {
        store.dataPoints.addAll(dataSet.getDataPoints());
        // The task succeeds at once and the account's grants go unchecked; Google Fit fails the
        // task without the write permission.
        return Tasks.forResult(null);
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        List<DataSet> dataSets = new ArrayList<>();
        for (Object read : request.getReads()) {
            DataSource asked = read instanceof DataSource ? (DataSource) read : null;
            DataType dataType = asked != null ? asked.getDataType() : (DataType) read;
            DataSet.Builder dataSet = DataSet.builder(asked != null ? asked
                    : new DataSource.Builder().setDataType(dataType).setType(DataSource.TYPE_DERIVED).build());
            for (DataPoint point : store.pointsOf(dataType)) {
                boolean inRange = point.getEndTime(TimeUnit.MILLISECONDS) >= start
                        && point.getStartTime(TimeUnit.MILLISECONDS) <= end;
                if (inRange && (asked == null || asked.covers(point.getDataSource()))) {
                    dataSet.add(copyOf(point));
                }
            }
            dataSets.add(dataSet.build());
        }
        // Reads likewise succeed without any granted read permission, where Google Fit fails the
        // task.
        return Tasks.forResult(new DataReadResponse(dataSets));
    }

    public Task<DataSet> readDailyTotalFromLocalDevice(DataType dataType) {
        Calendar dayStart = Calendar.getInstance();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        long start = dayStart.getTimeInMillis();
        long now = System.currentTimeMillis();
        int total = 0;
        boolean any = false;
        for (DataPoint point : store.pointsOf(dataType)) {
            Device device = point.getOriginalDataSource().getDevice();
            boolean local = device == null || Build.MODEL.equals(device.getModel());
            if (local && point.getStartTime(TimeUnit.MILLISECONDS) >= start
                    && point.getStartTime(TimeUnit.MILLISECONDS) <= now) {
                // Only the steps field is summed, whatever the data type; Google Fit totals each
                // supported type by its own fields.
                total += point.getValue(Field.FIELD_STEPS).asInt();
                any = true;
            }
        }
        DataSource aggregate = new DataSource.Builder().setDataType(dataType).setType(DataSource.TYPE_DERIVED)
                .setAppPackageName("com.google.android.gms").setStreamName("aggregated").build();
        DataSet.Builder dataSet = DataSet.builder(aggregate);
        if (any) {
            dataSet.add(DataPoint.builder(aggregate).setField(Field.FIELD_STEPS, total)
                    .setTimeInterval(start, now, TimeUnit.MILLISECONDS).build());
        }
        return Tasks.forResult(dataSet.build());
    }

    /**
     * A read hands out copies, so the stored points keep their own stream.
     */
    private static DataPoint copyOf(DataPoint point) {
        DataPoint.Builder copy = DataPoint.builder(point.getOriginalDataSource())
                .setTimeInterval(point.getStartTime(TimeUnit.NANOSECONDS), point.getEndTime(TimeUnit.NANOSECONDS),
                        TimeUnit.NANOSECONDS);
        for (Field field : point.getDataType().getFields()) {
            copy.setField(field, point.getValue(field).asInt());
        }
        return copy.build();
    }
}
