/*
 * Static helpers that read and write the single private preferences file named by
 * SharedPrefKeys.PREF_NAME. Every call looks the file up again through the application context.
 * Each write makes its own editor and changes one key. Most writes use apply: the new value is
 * visible in memory at once and reaches disk later in the background. Getters return a fallback
 * when the key is absent, so an absent key and a stored fallback value look the same to callers.
 */
package com.tordatia.ssg.ssgutils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    /** Private methods **/

    private static SharedPreferences getPreferences(Context context) {
        // The application context keeps the preferences independent of any activity's lifetime.
        // Android returns the same in-process SharedPreferences instance for the same name, so all
        // helpers see one shared view.
        return context.getApplicationContext().getSharedPreferences(SharedPrefKeys.PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getPreferenceEditor(Context context) {
        return getPreferences(context).edit();
    }


    /** Exposed methods **/

    //Adds any (int, long, string & boolean) value in the designated shared preferences file (SSG)
    public static void setValue(String key, Long value, Context context) {
        SharedPreferences.Editor editor = getPreferenceEditor(context);
        // The boxed Long is unboxed here, so a null value throws NullPointerException.
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * When flush is true, commit writes to disk synchronously on the calling thread before
     * returning. When flush is false, this behaves like the three-argument overload.
     */
    public static void setValue(String key, Long value, Context context, boolean flush) {
        SharedPreferences.Editor editor = getPreferenceEditor(context);
        editor.putLong(key, value);
        if (flush) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void setValue(String key, int value, Context context) {
        SharedPreferences.Editor editor = getPreferenceEditor(context);
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setValue(String key, String value, Context context) {
        SharedPreferences.Editor editor = getPreferenceEditor(context);
        editor.putString(key, value);
        editor.apply();
    }

    public static void setValue(String key, boolean value, Context context) {
        SharedPreferences.Editor editor = getPreferenceEditor(context);
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getIntValue(String key, Context context) {
        // A missing key yields 0, the same as a stored 0.
        return getPreferences(context).getInt(key, 0);
    }

    public static int getIntValue(String key, int defaultVal, Context context) {
        return getPreferences(context).getInt(key, defaultVal);
    }

    public static Long getLongValue(String key, Context context) {
        // The primitive result is autoboxed, so this never returns null. An absent key gives 0.
        return getPreferences(context).getLong(key, 0);
    }

    public static Long getLongValue(String key, Long defaultVal, Context context) {
        // defaultVal is unboxed for getLong, so passing null throws NullPointerException.
        return getPreferences(context).getLong(key, defaultVal);
    }


    public static String getStringValue(String key, Context context) {
        // Returns null when the key has never been set or has been removed.
        return getPreferences(context).getString(key, null);
    }

    public static String getStringValue(String key, String defaultValue, Context context) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static Boolean getBooleanValue(String key, boolean defaultValue, Context context) {
        // Boxed from a primitive, so never null.
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static Boolean getBooleanValue(String key, Context context) {
            return getPreferences(context).getBoolean(key, false);
    }

    public static void removeKey(String key, Context context) {
        SharedPreferences.Editor editor = getPreferenceEditor(context);
        editor.remove(key);
        editor.apply();
    }

    public static void removeAll(Context context) {
        SharedPreferences.Editor editor = getPreferenceEditor(context);
        // clear drops every key in this file at once, including the token and username entries.
        editor.clear();
        editor.apply();
    }
}
