/*
 * Keeps one day's step counts, as a total and split into device and wearable counts, plus a list
 * of hour records for that day. addHourSteps finds or creates the hour, adds the counts to the day
 * totals first and then to the hour, and stamps the hour with the running day total. addHour and
 * setHours append ready-made hours without touching the day totals. getHours filters the list by
 * overlap with a time window that ends at the current clock by default, and toString and toJSON
 * render the totals followed by that filtered list.
 */
package com.tordatia.ssg.stepcounter.models;

import com.tordatia.ssg.ssgutils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayFitnessData {

    private long dayStartMillis = 0L;
    private long dayEndMillis = 0L;
    /**
     * The three day totals change only through addHourSteps, and totalSteps also through
     * setTotalSteps; hours appended by addHour or setHours do not add to them.
     */
    private int totalSteps = 0;
    private int totalWearableSteps = 0;
    private int totalDeviceSteps = 0;

    private String dateStr = "";

    /**
     * Kept in insertion order and never sorted; nothing prevents two records with the same
     * hourNumber, in which case getHour, and so addHourSteps, use the first.
     */
    private List<HourFitnessData> hours = new ArrayList<>();

    public DayFitnessData(long dayStartMillis) {
        this.dayStartMillis = dayStartMillis;
        // DAY_MILLIS is 24 h, so a day starting at 0 ends at 86,400,000.
        this.dayEndMillis = dayStartMillis + DateUtils.DAY_MILLIS;
        this.dateStr = DateUtils.getDateString(dayStartMillis);
    }

    public void addHour(HourFitnessData hourFitnessData) {
        hours.add(hourFitnessData);
    }

    public void addHourSteps(
                int hourNumber,
                int hourTotalSteps,
                int hourDeviceSteps,
                int hourWearableSteps) {
        // null here means the day has no record for this hour yet.
        HourFitnessData hourFitnessData = this.getHour(hourNumber);

        boolean newHour = false;

        if(hourFitnessData == null) {
            newHour = true;
            hourFitnessData = new HourFitnessData(hourNumber, dayStartMillis);
        }

        // Day totals are raised before the hour is touched, so the stamp below includes this call:
        // with a day total of 100 and 30 new steps for hour 9, totalSteps becomes 130 and hour 9
        // gets dayTotalSteps 130 and 30 more hourTotalSteps.
        totalSteps += hourTotalSteps;
        totalWearableSteps += hourWearableSteps;
        totalDeviceSteps += hourDeviceSteps;

        // Overwritten, not added: it holds the day total as of the last update to this hour.
        hourFitnessData.dayTotalSteps = totalSteps;
        hourFitnessData.hourTotalSteps += hourTotalSteps;
        hourFitnessData.hourWearableSteps += hourWearableSteps;
        hourFitnessData.hourDeviceSteps += hourDeviceSteps;

        // An existing hour was changed in place, so only a new one is appended.
        if(newHour) {
            hours.add(hourFitnessData);
        }
    }

    /**
     * Sums every hour's own count with no time window, so it can differ from totalSteps when hours
     * were appended directly or the total was set.
     */
    public int getHourAggStepTotal() {
        int totalHourSteps = 0;

        for (HourFitnessData hourFitnessData : hours) {
            totalHourSteps += hourFitnessData.hourTotalSteps;
        }

        return totalHourSteps;
    }

    public HourFitnessData getHour(int hourNumber)
    {
        for(HourFitnessData hourFitnessData: hours)
        {
            if(hourFitnessData.hourNumber == hourNumber)
                return hourFitnessData;
        }

        return null;
    }

    /**
     * Appends to the current list instead of replacing it.
     */
    public void setHours(List<HourFitnessData> hours) {
        for(HourFitnessData hourFitnessData: hours) {
            addHour(hourFitnessData);
        }
    }

    public List<HourFitnessData> getHours(long startTimeMillis, long endTimeMillis) {
        List<HourFitnessData> hours = new ArrayList<>();
        int lim = this.hours.size();
        for(int i = 0; i < lim; i++) {
            HourFitnessData hourFitnessData = this.hours.get(i);
            // An hour is kept when it ends after the window starts and starts before the window
            // ends: for a day starting at 0, the window 3,000,000 to 4,000,000 keeps hour 0 (ends
            // 3,599,999) and hour 1 (starts 3,600,000).
            if(hourFitnessData.endMillis > startTimeMillis && hourFitnessData.startMillis < endTimeMillis) {
                hours.add(hourFitnessData);
            }
        }
        return hours;
    }

    public List<HourFitnessData> getHours(long startTimeMillis) {
        // The window ends at the current clock, so hours starting at or after now are left out and
        // the result depends on when it is called.
        return getHours(startTimeMillis, System.currentTimeMillis());
    }

    public List<HourFitnessData> getHours() {
        return getHours(0);
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder("\n");
        res.append("******************************************")
                .append("\n")
                .append("\t")
                .append("Date: ").append(getDateStr()).append("\n")
                .append("\t")
                .append("Day Start: ").append(getDayStartMillis()).append("\n")
                .append("\t")
                .append("Total Steps: ").append(getTotalSteps()).append("\n")
                .append("\t")
                .append("Device Steps: " ).append(getTotalDeviceSteps()).append("\n")
                .append("\t")
                .append("Wearable Steps: ").append(getTotalWearableSteps()).append("\n");

        List<HourFitnessData> hours = getHours();

        for(HourFitnessData hourFitnessData: hours) {
            res.append("\t")
                    .append("Hour Number: ").append(hourFitnessData.hourNumber)
                    .append(", ")
                    .append("hourDayTotalSteps: ").append(hourFitnessData.dayTotalSteps)
                    .append(", ")
                    .append("hourTotalSteps: ").append(hourFitnessData.hourTotalSteps)
                    .append(", ")
                    .append("hourDeviceSteps: ").append(hourFitnessData.hourDeviceSteps)
                    .append(", ")
                    .append("hourWearableSteps: ").append(hourFitnessData.hourWearableSteps)
                    .append(", ")
                    .append("hour date str: ").append(hourFitnessData.dateStr)
                    .append("\n");
        }
        res.append("******************************************").append("\n");
        return res.toString();
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("date_str", getDateStr());
            json.put("day_start_millis", getDayStartMillis());
            json.put("day_end_millis", getDayEndMillis());
            json.put("total_steps", getTotalSteps());
            json.put("total_wearable_steps", getTotalWearableSteps());
            json.put("total_device_steps", getTotalDeviceSteps());

            List<HourFitnessData> hours = getHours();
            JSONArray jsonHours = new JSONArray();
            for(HourFitnessData hourFitnessData: hours) {
                jsonHours.put(hourFitnessData.toJSON());
            }

            json.put("hours", jsonHours);
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the fields already put are returned.
            e.printStackTrace();
        }

        return json;
    }

    public String getDateStr() {
        return dateStr;
    }

    public long getDayEndMillis() {
        return dayEndMillis;
    }

    public long getDayStartMillis() {
        return dayStartMillis;
    }

    public int getTotalDeviceSteps() {
        return totalDeviceSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getTotalWearableSteps() {
        return totalWearableSteps;
    }

    /**
     * Replaces only the day total; device and wearable totals and the hour records are left as
     * they are, and later addHourSteps calls add onto the new value.
     */
    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }
}
