/*
 * Fills a single StepChunk through chained setters and hands it out with build. Each setter writes
 * straight into the chunk made in the constructor. The object returned by build is that same
 * instance, so later setter calls still change it. Fields the builder never touches, such as
 * distance filter and desired accuracy, keep their defaults.
 */
package com.tordatia.ssg.stepcounter.database;

import android.location.Location;

public class StepChunkBuilder {

    private StepChunk stepChunk;

    public StepChunkBuilder() {
        stepChunk = new StepChunk();
    }

    /**
     * A null location leaves every location field at its default, which later makes toWritableMap
     * omit the location.
     */
    public StepChunkBuilder setLocation(Location location) {
        if (location == null) {
            return this;
        }
        stepChunk.setLocationLatitude(location.getLatitude());
        stepChunk.setLocationLongitude(location.getLongitude());
        stepChunk.setLocationAccuracy(location.getAccuracy());
        stepChunk.setLocationSpeed(location.getSpeed());
        stepChunk.setLocationAltitude(location.getAltitude());
        stepChunk.setLocationTimestamp(location.getTime());
        // Bearing is a float, and the cast drops the fraction, so 359.7 degrees is stored as 359.
        stepChunk.setLocationCourse((int) location.getBearing());
        stepChunk.setLocationProvider(location.getProvider());
        return this;
    }

    public StepChunkBuilder setMockLocationStatus(boolean isMock) {
        stepChunk.setMockLocation(isMock);
        return this;
    }

    public StepChunkBuilder setSessionId(String sessionId) {
        stepChunk.setSessionId(sessionId);
        return this;
    }

    public StepChunkBuilder setActivity(String activityType, int activityConfidence) {
        stepChunk.setActivityType(activityType);
        stepChunk.setActivityConfidence(activityConfidence);
        return this;
    }

    public StepChunkBuilder setTotalDaySteps(int totalDaySteps) {
        stepChunk.setTotalDaySteps(totalDaySteps);
        return this;
    }

    public StepChunkBuilder setTotalDayFakeSteps(int totalDayFakeSteps) {
        stepChunk.setTotalDayFakeSteps(totalDayFakeSteps);
        return this;
    }

    public StepChunkBuilder setStepCount(int step_count) {
        stepChunk.setStepCount(step_count);
        return this;
    }

    public StepChunkBuilder setStepCountMode(String step_count_mode) {
        stepChunk.setStepCountMode(step_count_mode);
        return this;
    }

    public StepChunkBuilder setFakeStepCount(int fake_step_count) {
        stepChunk.setFakeStepCount(fake_step_count);
        return this;
    }

    public StepChunkBuilder setFakeStepReasons(String fake_step_reasons) {
        stepChunk.setFakeStepReasons(fake_step_reasons);
        return this;
    }

    public StepChunkBuilder setGfTotal(int gf_total_steps) {
        stepChunk.setGfTotalSteps(gf_total_steps);
        return this;
    }

    /**
     * Only the first call takes effect, because the timestamp stays null until it is set:
     * setTimestamp(1000) followed by setTimestamp(2000) keeps 1000.
     */
    public StepChunkBuilder setTimestamp(long timeMilisSince1970) {
        if (stepChunk.getTimestamp() == null) {
            stepChunk.setTimestamp(timeMilisSince1970);
        }
        return this;
    }

    /**
     * Returns the builder's own chunk rather than a new one, so one builder yields one chunk
     * however often this is called.
     */
    public StepChunk build() {
        return stepChunk;
    }
}
