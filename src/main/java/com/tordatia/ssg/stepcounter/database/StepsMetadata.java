package com.tordatia.ssg.stepcounter.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tordatia.ssg.ssgutils.DateUtils;

import java.util.Calendar;

/**
 * Room entity with one row per local hour, keyed by the hour as "dd-MM-yyyy HH". It records the
 * fake steps counted in that hour and the reasons given for them, joined by commas.
 */
@Entity
public class StepsMetadata {

    @PrimaryKey
    @NonNull
    private String hour;

    /**
     * Start of the hour in epoch millis, which range queries and the cleanup compare against.
     */
    private long timestamp;

    @ColumnInfo(name = "fake_steps")
    private int fakeSteps;

    @ColumnInfo(name = "fake_step_reasons")
    private String fakeStepReasons;

    /**
     * A new row stands for the current hour, with no fake steps and no reasons yet.
     */
    public StepsMetadata() {
        Calendar hourStart = Calendar.getInstance();
        hourStart.set(Calendar.MINUTE, 0);
        hourStart.set(Calendar.SECOND, 0);
        hourStart.set(Calendar.MILLISECOND, 0);
        this.timestamp = hourStart.getTimeInMillis();
        this.hour = DateUtils.getDateString(timestamp, DateUtils.DAY_HOUR_ONLY_FORMAT);
        this.fakeSteps = 0;
        this.fakeStepReasons = "";
    }

    public WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("hour", getHour());
        // Epoch millis go out as a double, which holds them exactly.
        map.putDouble("timestamp", getTimestamp());
        map.putInt("fake_steps", getFakeSteps());
        map.putString("fake_step_reasons", getFakeStepReasons());
        return map;
    }

    @NonNull
    public String getHour() {
        return hour;
    }

    public void setHour(@NonNull String hour) {
        this.hour = hour;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getFakeSteps() {
        return fakeSteps;
    }

    public void setFakeSteps(int fakeSteps) {
        this.fakeSteps = fakeSteps;
    }

    public String getFakeStepReasons() {
        return fakeStepReasons;
    }

    public void setFakeStepReasons(String fakeStepReasons) {
        this.fakeStepReasons = fakeStepReasons;
    }
}
