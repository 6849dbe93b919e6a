/*
 * Status strings sent to JavaScript in the "status" field of ad events. The shown AdColonyManager
 * code emits SDK_INIT, AD_LOADED, AD_NO_FILL, AD_ENDED, AD_SKIPPED and AD_ERROR, so changing one
 * of these values changes what JavaScript receives.
 */
package com.tordatia.ssg.ads;

/**
 * Declared abstract so it is not instantiated; it only groups the constants.
 */
public abstract class AdConstants {
    public static final String SDK_INIT = "sdkInit";
    public static final String SDK_INIT_ERROR = "sdkInitError";
    public static final String AD_ERROR = "adError";
    public static final String AD_UNAVAILABLE = "adUnavailable";
    public static final String AD_LOADING = "adLoading";
    public static final String AD_LOADED = "adLoaded";
    public static final String AD_NO_FILL = "adNoFill";
    public static final String AD_STARTED = "adStarted";
    public static final String AD_ENDED = "adEnded";
    public static final String AD_SKIPPED = "adSkipped";
    public static final String AD_CLICKED = "adClicked";
    public static final String AD_IMPRESSION = "adImpression";
    public static final String AD_CACHE_AVAILABLE = "adCacheAvailable";
    public static final String AD_SDK_NOT_INITIALIZED = "adSdkNotInitialized";
    public static final String INVALID_AD_CONFIG = "invalidAdConfig";
    public static final String AD_SERVER_ERROR = "adServerError";
    public static final String AD_SDK_ISSUE = "adSdkIssue";
    public static final String NETWORK_ERROR = "networkError";
    public static final String AD_LOADED_FREQUENTLY = "adLoadedFrequently";
}
