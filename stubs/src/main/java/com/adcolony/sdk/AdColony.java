// Stand-in for the AdColony SDK's AdColony entry point (plain ad-SDK stand-in: no ad network is
// reached). Once configured with an app id, a request for a zone fills on the main thread; an empty
// zone, or a request before configure, is not filled.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static volatile AdColonyRewardListener rewardListener;
    private static volatile AdColonyAppOptions appOptions;
    private static volatile String appId;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId) {
        if (appId == null || appId.isEmpty()) return false;
        AdColony.appOptions = options;
        AdColony.appId = appId;
        return true;
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        boolean configured = appId != null;
        MAIN.post(() -> {
            if (!configured || zoneId == null || zoneId.isEmpty()) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            } else {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            }
        });
        return configured;
    }

    /**
     * Test setting: the SDK as a new process finds it, not configured.
     */
    public static void reset() {
        appId = null;
        appOptions = null;
        rewardListener = null;
    }
}
