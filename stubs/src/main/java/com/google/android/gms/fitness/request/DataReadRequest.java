// Stand-in for Google Fit's DataReadRequest (Play services can't run here): the data types and
// sources to read, and the time range.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final List<Object> reads;
    private final long startTimeMillis;
    private final long endTimeMillis;

    private DataReadRequest(Builder builder) {
        this.reads = Collections.unmodifiableList(builder.reads);
        this.startTimeMillis = builder.startTimeMillis;
        this.endTimeMillis = builder.endTimeMillis;
    }

    /**
     * What is read, in the order asked: each a DataType or a DataSource.
     */
    public List<Object> getReads() {
        // Google Fit's DataReadRequest has no such mixed list; it gives the types and sources
        // apart, through getDataTypes and getDataSources.
        return reads;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startTimeMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endTimeMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private final List<Object> reads = new ArrayList<>();
        private long startTimeMillis;
        private long endTimeMillis;

        public Builder read(DataType dataType) {
            reads.add(dataType);
            return this;
        }

        public Builder read(DataSource dataSource) {
            reads.add(dataSource);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            this.startTimeMillis = unit.toMillis(start);
            this.endTimeMillis = unit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            if (reads.isEmpty()) throw new IllegalStateException("Must add at least one data source or type");
            if (startTimeMillis > endTimeMillis) throw new IllegalStateException("Invalid time range");
            return new DataReadRequest(this);
        }
    }
}
