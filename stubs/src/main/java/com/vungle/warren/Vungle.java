// Stand-in for the Vungle SDK's Vungle entry point (plain ad-SDK stand-in: no ad network is
// reached). Callbacks come on the main thread. Init succeeds for a non-empty app id; a load before
// init fails as VUNGLE_NOT_INTIALIZED and an empty placement as PLACEMENT_NOT_FOUND, any other
// fills; a loaded ad plays once, to its end unless a test's own call made the viewer skip it.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> loadedPlacements = new CopyOnWriteArraySet<>();
    private static volatile boolean initialized = false;
    private static volatile boolean viewerSkips = false;
    private static volatile Consent ccpaStatus = Consent.OPTED_IN;
    private static volatile Consent consentStatus = Consent.OPTED_IN;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(String appId, Context context, InitCallback callback) {
        MAIN.post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onError(new VungleException(VungleException.CONFIGURATION_ERROR));
                return;
            }
            initialized = true;
            callback.onSuccess();
        });
    }

    public static void updateCCPAStatus(Consent status) {
        ccpaStatus = status;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consentStatus = status;
    }

    public static Consent getCCPAStatus() {
        return ccpaStatus;
    }

    public static Consent getConsentStatus() {
        return consentStatus;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        MAIN.post(() -> {
            if (!initialized) {
                callback.onError(placementId, new VungleException(VungleException.VUNGLE_NOT_INTIALIZED));
            } else if (placementId == null || placementId.isEmpty()) {
                callback.onError(placementId, new VungleException(VungleException.PLACEMENT_NOT_FOUND));
            } else {
                loadedPlacements.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return initialized && loadedPlacements.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        MAIN.post(() -> {
            if (!initialized) {
                callback.onError(placementId, new VungleException(VungleException.VUNGLE_NOT_INTIALIZED));
                return;
            }
            if (!loadedPlacements.remove(placementId)) {
                callback.onError(placementId, new VungleException(VungleException.AD_UNABLE_TO_PLAY));
                return;
            }
            boolean completed = !viewerSkips;
            viewerSkips = false;
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            if (completed) callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, completed, false);
        });
    }

    /**
     * Test setting: the viewer closes the next ad before its end.
     */
    public static void skipNextAd() {
        viewerSkips = true;
    }

    /**
     * Test setting: the SDK as a new process finds it, not initialised and with nothing loaded.
     */
    public static void reset() {
        initialized = false;
        viewerSkips = false;
        loadedPlacements.clear();
        ccpaStatus = Consent.OPTED_IN;
        consentStatus = Consent.OPTED_IN;
    }
}
