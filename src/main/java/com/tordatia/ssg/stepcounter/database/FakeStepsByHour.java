/*
 * Pairs an hour label with a fake step count, in a plain value object whose public fields can also
 * be read and written through accessors.
 */
package com.tordatia.ssg.stepcounter.database;

public class FakeStepsByHour {
    public int fakeSteps;
    public String hour;

    public int getFakeSteps() {
        return fakeSteps;
    }

    public String getHour() {
        return hour;
    }

    public void setFakeSteps(int fakeSteps) {
        this.fakeSteps = fakeSteps;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }
}
