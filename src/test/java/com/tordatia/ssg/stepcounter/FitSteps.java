/*
 * Provides fixed Google Fit data sources and a single insert call that writes one step point
 * through the Fit history client of the account given by getAccountForExtension. The point's own
 * source may differ from the stream it is written to. It goes in as a one-point DataSet, and the
 * returned task is not awaited.
 */
package com.tordatia.ssg.stepcounter;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Device;
import com.google.android.gms.fitness.data.Field;

import java.util.concurrent.TimeUnit;

/**
 * Writes step points into the app's Google Fit the way Fit records them: from this phone's step
 * counter or a wearable, into the estimated_steps stream or a raw step-delta stream.
 */
final class FitSteps {
    /**
     * A stream-id prefix that names the same app package as WATCH; the wearable rules in
     * GoogleFitHelper match WATCH's identifier through it.
     */
    static final String WEARABLE_ID = "raw:com.google.step_count.delta:com.example.watch";
    /**
     * A derived delta stream attributed to the Play services package under the name
     * estimated_steps.
     */
    static final DataSource ESTIMATED_STEPS = new DataSource.Builder()
            .setDataType(DataType.TYPE_STEP_COUNT_DELTA).setType(DataSource.TYPE_DERIVED)
            .setAppPackageName("com.google.android.gms").setStreamName("estimated_steps").build();
    /**
     * PHONE_COUNTER and PHONE_DELTA carry this build's manufacturer and model, which is what lets
     * GoogleFitHelper count their streams as this device.
     */
    static final DataSource PHONE_COUNTER = new DataSource.Builder()
            .setDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE).setType(DataSource.TYPE_RAW)
            .setDevice(new Device(Build.MANUFACTURER, Build.MODEL, "phone1", Device.TYPE_PHONE))
            .setStreamName("step_counter").build();
    static final DataSource PHONE_DELTA = new DataSource.Builder()
            .setDataType(DataType.TYPE_STEP_COUNT_DELTA).setType(DataSource.TYPE_RAW)
            .setDevice(new Device(Build.MANUFACTURER, Build.MODEL, "phone1", Device.TYPE_PHONE))
            .setStreamName("step_delta").build();
    static final DataSource WATCH = new DataSource.Builder()
            .setDataType(DataType.TYPE_STEP_COUNT_DELTA).setType(DataSource.TYPE_RAW)
            .setAppPackageName("com.example.watch")
            .setDevice(new Device("Example", "Watch", "watch1", Device.TYPE_WATCH)).build();

    private FitSteps() {
    }

    /**
     * stream picks the data set the point is written to, and origin the source the point itself
     * names. start and end are epoch milliseconds, and steps fills FIELD_STEPS.
     */
    static void insert(Context context, DataSource stream, DataSource origin, long start, long end, int steps) {
        DataPoint point = DataPoint.builder(origin).setField(Field.FIELD_STEPS, steps)
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build();
        Fitness.getHistoryClient(context, GoogleSignIn.getAccountForExtension(context, null))
                .insertData(DataSet.builder(stream).add(point).build());
    }
}
