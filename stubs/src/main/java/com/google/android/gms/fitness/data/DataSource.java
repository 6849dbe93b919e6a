// Stand-in for Google Fit's DataSource (Play services can't run here). Its stream identifier joins,
// with ':', the kind (raw or derived), the data type's name, the app package, the device
// (manufacturer:model:uid) and the stream name, leaving out the parts that are not set, e.g.
// derived:com.google.step_count.delta:com.google.android.gms:estimated_steps.
package com.google.android.gms.fitness.data;

import java.util.Objects;

public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final DataType dataType;
    private final int type;
    private final String appPackageName;
    private final Device device;
    private final String streamName;

    private DataSource(Builder builder) {
        this.dataType = builder.dataType;
        this.type = builder.type;
        this.appPackageName = builder.appPackageName;
        this.device = builder.device;
        this.streamName = builder.streamName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getType() {
        return type;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public Device getDevice() {
        return device;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getStreamIdentifier() {
        StringBuilder id = new StringBuilder(type == TYPE_RAW ? "raw" : "derived");
        id.append(':').append(dataType.getName());
        if (appPackageName != null) id.append(':').append(appPackageName);
        if (device != null) id.append(':').append(device);
        if (!streamName.isEmpty()) id.append(':').append(streamName);
        return id.toString();
    }

    /**
     * Whether this source, as a read request names it, covers the given stream: the data type and
     * kind must be equal, and the package, device and stream name too where this one sets them.
     */
    public boolean covers(DataSource stream) {
        return dataType == stream.dataType && type == stream.type
                && (appPackageName == null || appPackageName.equals(stream.appPackageName))
                && (device == null || Objects.equals(String.valueOf(device), String.valueOf(stream.device)))
                && (streamName.isEmpty() || streamName.equals(stream.streamName));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataSource
                && getStreamIdentifier().equals(((DataSource) other).getStreamIdentifier());
    }

    @Override
    public int hashCode() {
        return getStreamIdentifier().hashCode();
    }

    @Override
    public String toString() {
        return "DataSource{" + getStreamIdentifier() + "}";
    }

    public static final class Builder {
        private DataType dataType;
        private int type = TYPE_RAW;
        private String appPackageName;
        private Device device;
        private String streamName = "";

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        public Builder setDevice(Device device) {
            this.device = device;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName == null ? "" : streamName;
            return this;
        }

        public DataSource build() {
            if (dataType == null) throw new IllegalStateException("Must set data type");
            return new DataSource(this);
        }
    }
}
