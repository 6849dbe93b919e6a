package com.tordatia.ssg.activityrecognition;

import android.content.Context;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.DetectedActivity;
import com.tordatia.ssg.ssgutils.DateUtils;
import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;

/**
 * Use this class to get and store the current and/or previous detected activity
 */
public class ActivityStore {
  private Context context;

  public ActivityStore(Context context) {
    this.context = context;
  }

  /**
   * Gets the latest detected activity confidence [0 .. 100].
   *
   * @return latest detected activity confidence.
   */
  public int getActivityConfidence() {
    // Always 100 after any stored detection, since transition events are saved with a fixed
    // confidence. It is 0 before the first one.
    return SharedPreferencesUtil.getIntValue("LAST_KNOWN_ACTIVITY_CONFIDENCE", 0, context);
  }

  /**
   * Returns the human readable string label for the last detected activity.
   *
   * @return the human readable string label for the last detected activity.
   */
  public String getActivityLabel() {
    return SharedPreferencesUtil.getStringValue( "LAST_KNOWN_ACTIVITY_LABEL",
      getActivityLabel(DetectedActivity.UNKNOWN), context);
  }

  /**
   * Gets the timestamp in millis of the latest detected activity.
   *
   * @return timestamp of the latest detected activity.
   */
  public long getLastUpdated() {
    return SharedPreferencesUtil.getLongValue( "LAST_KNOWN_ACTIVITY_TIMESTAMP", 0L, context);
  }

  /**
   * Gets the type of the latest detected activity.
   *
   * @return latest detected activity.
   */
  public int getActivityType() {
    return SharedPreferencesUtil.getIntValue( "LAST_KNOWN_ACTIVITY_TYPE",
      DetectedActivity.UNKNOWN, context);
  }

  /**
   * Returns current detected activity. If no activity detected for more than an hour, then this returns unknown activity.
   *
   * @return current detected activity.
   */
  public int getCurrentActivityType() {

    int activityType = getActivityType();
    long lastUpdated = getLastUpdated();

    // Zero means nothing was ever stored. The age limit is HOUR_MILLIS = 3,600,000 ms, and a
    // reading exactly one hour old already counts as unknown.
    if ((lastUpdated == 0) || ((System.currentTimeMillis() - lastUpdated) >= DateUtils.HOUR_MILLIS)) {
      return DetectedActivity.UNKNOWN;
    }
    return activityType;
  }

  /**
   * Returns current human friendly detected activity. If no activity detected for more than an hour, then this returns unknown activity
   *
   * @return the current human friendly detected activity.
   */
  public String getCurrentActivityLabel() {
    return getActivityLabel(getCurrentActivityType());
  }

  /**
   * Saves the last detected activity.
   *
   * @param activity the last detected activity.
   */
  private synchronized void setDetectedActivity(int activity, long timestampMillis) {
    // These four keys are always written together under this object's lock. Confidence is fixed
    // because a transition carries no confidence value.
    SharedPreferencesUtil.setValue("LAST_KNOWN_ACTIVITY_TYPE", activity, context);
    SharedPreferencesUtil.setValue("LAST_KNOWN_ACTIVITY_CONFIDENCE", 100, context);
    // The label is persisted, so changing a label string leaves earlier stored values with the old
    // text.
    SharedPreferencesUtil.setValue("LAST_KNOWN_ACTIVITY_LABEL", getActivityLabel(activity), context);
    SharedPreferencesUtil.setValue("LAST_KNOWN_ACTIVITY_TIMESTAMP", timestampMillis, context);
  }

  public synchronized void setDetectedActivity(ActivityTransitionEvent activity) {
    // Uses the time the broadcast is handled, so the one-hour window in getCurrentActivityType
    // counts from receipt.
    long timestamp = System.currentTimeMillis();
    setDetectedActivity(activity.getActivityType(), timestamp);
  }

  public synchronized void vehicleStopped() {
    // Ignores the stop unless a vehicle is still the stored activity, so a later activity is not
    // replaced.
    if (getActivityType() != DetectedActivity.IN_VEHICLE) return;

    // Stores UNKNOWN with a fresh timestamp, so both the current and the last activity read as
    // unknown at once.
    setDetectedActivity(DetectedActivity.UNKNOWN, System.currentTimeMillis());
  }


  /**
   * Returns string label for DetectedActivity types.
   *
   * @param activityType detected activity type.
   */
  public static String getActivityLabel(int activityType) {
    switch (activityType) {
      case DetectedActivity.IN_VEHICLE:
        return "automotive";
      case DetectedActivity.ON_BICYCLE:
        return "cycling";
      case DetectedActivity.ON_FOOT:
        return "on_foot";
      case DetectedActivity.RUNNING:
        return "running";
      case DetectedActivity.STILL:
        return "stationary";
      case DetectedActivity.WALKING:
        return "walking";
      default:
        return "unknown";
    }
  }

}
