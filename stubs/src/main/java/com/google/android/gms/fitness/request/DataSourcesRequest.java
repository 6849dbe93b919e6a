// Stand-in for Google Fit's DataSourcesRequest (Play services can't run here): which data types and
// kinds of source to list.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.Arrays;
import java.util.List;

public final class DataSourcesRequest {
    private final List<DataType> dataTypes;
    private final int[] dataSourceTypes;

    private DataSourcesRequest(Builder builder) {
        this.dataTypes = builder.dataTypes;
        this.dataSourceTypes = builder.dataSourceTypes;
    }

    /**
     * Google Fit's request has no matches method; here a source qualifies when both its data type
     * and its kind are listed, so a request with no data types matches nothing.
     */
    public boolean matches(DataSource source) {
        boolean typeMatches = Arrays.stream(dataSourceTypes).anyMatch(type -> type == source.getType());
        return dataTypes.contains(source.getDataType()) && typeMatches;
    }

    public static final class Builder {
        private List<DataType> dataTypes = Arrays.asList();
        private int[] dataSourceTypes = {DataSource.TYPE_RAW, DataSource.TYPE_DERIVED};

        public Builder setDataTypes(DataType... dataTypes) {
            this.dataTypes = Arrays.asList(dataTypes);
            return this;
        }

        public Builder setDataSourceTypes(int... dataSourceTypes) {
            this.dataSourceTypes = dataSourceTypes;
            return this;
        }

        public DataSourcesRequest build() {
            return new DataSourcesRequest(this);
        }
    }
}
