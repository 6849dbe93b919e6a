// Stand-in for Google Fit's DataReadResponse (Play services can't run here): one data set for each
// data type or source that was read, in the order asked.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;

public final class DataReadResponse {
    private final List<DataSet> dataSets;

    public DataReadResponse(List<DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    /**
     * The first data set of that type, or an empty one when none was read.
     */
    public DataSet getDataSet(DataType dataType) {
        for (DataSet dataSet : dataSets) {
            if (dataSet.getDataType() == dataType) return dataSet;
        }
        return DataSet.builder(new DataSource.Builder().setDataType(dataType).build()).build();
    }
}
