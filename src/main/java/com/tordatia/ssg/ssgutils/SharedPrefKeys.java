/*
 * Constant key names for one Android SharedPreferences file, whose name is PREF_NAME, shared by
 * the step counter, motion, location, sync and React Native state code. The values are only key
 * strings. The stored type of each preference depends on which SharedPreferencesUtil setter writes
 * it, so each key must be written and read with a single type: a typed getter on a key stored with
 * another type throws ClassCastException.
 */
package com.tordatia.ssg.ssgutils;

public class SharedPrefKeys {
  /**
   * SharedPreferencesUtil opens the file by this name in private mode. Renaming it points every
   * reader at a new, empty file, and all saved state appears reset to defaults.
   */
  public static final String PREF_NAME = "ssg_state";

  public static final String STEPS_DELTA = "STEPS_DELTA";
  public static final String GF_STEP_DELTA = "GF_STEP_DELTA";
  public static final String FAKE_STEPS_DELTA = "FAKE_STEPS_DELTA";
  public static final String STEPS_DELTA_LAST_SET_MILLIS = "STEPS_DELTA_LAST_SET_MILLIS";

  public static final String SESSION_LAST_UPDATED_MILLIS = "SESSION_LAST_UPDATED_MILLIS";

  public static final String STEP_COUNTER = "STEP_COUNTER";
  public static final String INITIAL_NOTIFICATION = "INITIAL_NOTIFICATION";
  public static final String STEP_COUNTER_MODE = "STEP_COUNTER_MODE";

  public static final String SSG_API_TOKEN = "SSG_API_TOKEN";
  public static final String IS_SSG_TOKEN_ENCRYPTED = "IS_SSG_TOKEN_ENCRYPTED";
  public static final String SSG_USERNAME = "SSG_USERNAME";
  public static final String MOTION_RECOGNITION = "MOTION_RECOGNITION";
  public static final String LOCATION_READER = "LOCATION_READER";

  public static final String CLAIM_FOREGROUND_STATE = "CLAIM_FOREGROUND_STATE";
  public static final String PAT_FOREGROUND_STATE = "PAT_FOREGROUND_STATE";
  public static final String CHUNK_FOREGROUND_STATE = "CHUNK_FOREGROUND_STATE";

  public static final String FOREGROUND_STATE = "FOREGROUND_STATE";
  /**
   * The entries are the same strings as the STEP_COUNTER, MOTION_RECOGNITION and LOCATION_READER
   * constants. Code that loops over this array therefore touches exactly those three keys and no
   * others.
   */
  public static final String[] ALL_SERVICES = {
          STEP_COUNTER,
          MOTION_RECOGNITION,
          LOCATION_READER,
  };

  public static final String WORK_MANAGER_ID = "WORK_MANAGER_ID";

  // for react native status
  public static final String CURRENT_APP_STATE = "CURRENT_APP_STATE";
  public static final String PREVIOUS_APP_STATE = "PREVIOUS_APP_STATE";

  public static final String DEVICE_TOTAL_STEPS = "DEVICE_TOTAL_STEPS";
  public static final String TOTAL_STEPS_TODAY = "TOTAL_STEPS_TODAY";

  // for step counting from google fit
  public static final String GF_TOTAL_STEPS_TODAY = "GF_TOTAL_STEPS_TODAY";
  public static final String WEARABLE_TOTAL_STEPS_TODAY = "WEARABLE_TOTAL_STEPS_TODAY";
  public static final String GF_WEARABLE_CONNECTED_TIMESTAMP = "GF_WEARABLE_CONNECTED_TIMESTAMP";
  public static final String GF_WEARABLE_ID = "GF_WEARABLE_ID";

  public static final String LAST_STILL_ACTIVITY_TIMESTAMP = "LAST_STILL_ACTIVITY_TIMESTAMP";

  public static final String LAST_MOTION_ACTIVITY_TIMESTAMP = "LAST_MOTION_ACTIVITY_TIMESTAMP";

  /**
   * The stored key string has a space where the constant name has an underscore. Keys match
   * exactly, so always read this preference through the constant and never retype the text.
   */
  public static final String STEP_COUNTING_ALLOWED = "STEP_COUNTING ALLOWED";
  public static final String LAST_SYNC_TIMESTAMP = "LAST_SYNC_TIMESTAMP";
  public static final String LAST_RESET_TIMESTAMP = "LAST_RESET_TIMESTAMP";

  public static final String TODAY_TOTAL_FAKE_STEPS = "TODAY_TOTAL_FAKE_STEPS";

  public static final String LAST_GOOGLE_FIT_READ_TIMESTAMP = "LAST_GOOGLE_FIT_READ_TIMESTAMP";

  public static final String PREV_STEP_COUNTER_MODE = "PREV_STEP_COUNTER_MODE";
  public static final String BG_SYNC_DISABLED = "BG_SYNC_DISABLED";
  public static final String APP_UPDATE_TYPE = "APP_UPDATE_TYPE";
  public static final String LAST_FAKE_STEP_REASONS = "LAST_FAKE_STEP_REASONS";
  public static final String LAST_KNOWN_LOCATION = "LAST_KNOWN_LOCATION";
  public static final String LAST_KNOWN_LOCATION_TIMESTAMP = "LAST_KNOWN_LOCATION_TIMESTAMP";

  public static final String LAST_KNOWN_ACTIVITY_TYPE = "LAST_KNOWN_ACTIVITY_TYPE";
  public static final String LAST_KNOWN_ACTIVITY_CONFIDENCE = "LAST_KNOWN_ACTIVITY_CONFIDENCE";
  public static final String LAST_KNOWN_ACTIVITY_LABEL = "LAST_KNOWN_ACTIVITY_LABEL";
  public static final String LAST_KNOWN_ACTIVITY_TIMESTAMP = "LAST_KNOWN_ACTIVITY_TIMESTAMP";

  /**
   * This key sits in the same file as the others, so removeAll on SharedPreferencesUtil clears it
   * along with every other key here.
   */
  public static final String IS_MOCK_LOCATION = "IS_MOCK_LOCATION";
}
