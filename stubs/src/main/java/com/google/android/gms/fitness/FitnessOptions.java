// Stand-in for Google Fit's FitnessOptions (Play services can't run here): the data types and
// accesses the app asks permission for, as scope names.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FitnessOptions {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final Set<String> scopes;

    private FitnessOptions(Set<String> scopes) {
        this.scopes = Collections.unmodifiableSet(scopes);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<String> getScopes() {
        return scopes;
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        public Builder addDataType(DataType dataType, int access) {
            scopes.add(dataType.getName() + (access == ACCESS_WRITE ? ".write" : ".read"));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(scopes);
        }
    }
}
