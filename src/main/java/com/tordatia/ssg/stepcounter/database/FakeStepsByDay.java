/*
 * Holds a day label together with its fake step count, as a plain value object with public fields
 * and matching accessors.
 */
package com.tordatia.ssg.stepcounter.database;

public class FakeStepsByDay {
    public String day;
    public int fakeSteps;

    public String getDay() {
        return day;
    }

    public int getFakeSteps() {
        return fakeSteps;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setFakeSteps(int fakeSteps) {
        this.fakeSteps = fakeSteps;
    }
}
