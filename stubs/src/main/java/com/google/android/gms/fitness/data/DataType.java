// Stand-in for Google Fit's DataType (Play services can't run here): the data types the app reads.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

/**
 * Google Fit defines many more data types; this stub has only these three, so == between constants
 * decides equality.
 */
public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType TYPE_STEP_COUNT_CUMULATIVE =
            new DataType("com.google.step_count.cumulative", Field.FIELD_STEPS);
    public static final DataType TYPE_ACTIVITY_SEGMENT =
            new DataType("com.google.activity.segment", Field.FIELD_ACTIVITY);

    private final String name;
    private final List<Field> fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Arrays.asList(fields);
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return name;
    }
}
