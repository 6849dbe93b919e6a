/*
 * Holds one hour's step counts within a day in public fields that DayFitnessData writes directly;
 * the constructor derives the hour's millisecond range and a "dd-MM-yyyy HH:mm" label from the day
 * start and the hour number.
 */
package com.tordatia.ssg.stepcounter.models;

import com.tordatia.ssg.ssgutils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HourFitnessData {

    private static final int HOUR_MILLIS = 60*60*1000;

    public int hourNumber;

    public long startMillis = 0L;
    public long endMillis = 0L;

    /**
     * Set by DayFitnessData to the day's running total at this hour's last update; nothing here
     * sums it.
     */
    public int dayTotalSteps = 0;
    public int hourTotalSteps = 0;
    public int hourWearableSteps = 0;
    public int hourDeviceSteps = 0;

    public String dateStr = "";

    public HourFitnessData(int hourNumber, long dayStartMillis) {
        this.hourNumber = hourNumber;
        setHourRangeMillis(dayStartMillis);
    }

    private void setHourRangeMillis(long dayStartMillis) {
        // For a day starting at 0 and hour 2, start is 7,200,000 and end 10,799,999; the product
        // is computed in int, and for hours 0 to 23 it is at most 82,800,000.
        startMillis = dayStartMillis + (hourNumber * HOUR_MILLIS);
        // The end is the hour's last millisecond, inclusive, so consecutive hours share no
        // millisecond.
        endMillis = startMillis + HOUR_MILLIS - 1;
        dateStr = DateUtils.getDateString(startMillis, "dd-MM-yyyy HH:mm");
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res
                .append("\t")
                .append("Hour Number: ").append(hourNumber)
                .append(", ")
                .append("hourDayTotalSteps: ").append(dayTotalSteps)
                .append(", ")
                .append("hourTotalSteps: ").append(hourTotalSteps)
                .append("\n");

        return res.toString();
    }

    /**
     * dateStr is left out of the JSON.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put("hour_number", hourNumber);
            json.put("total_day_steps", dayTotalSteps);
            json.put("total_steps", hourTotalSteps);
            json.put("total_wearable_steps", hourWearableSteps);
            json.put("total_device_steps", hourDeviceSteps);
            json.put("hour_start_millis", startMillis);
            json.put("hour_end_millis", endMillis);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
