/*
 * Loads and shows Audience Network interstitials for JS, one at a time, and reports their progress
 * as device events. Load results go out as fan:load_ad, and display, click, impression and
 * dismissal go out as fan:show_ad; each event carries the placement id and a status string. Three
 * flags shared with the single listener track the current ad: adLoading blocks a second load,
 * adLoaded marks a ready ad, and showOnLoad asks the listener to show the ad as soon as it
 * arrives. done destroys the ad and resets all three flags; it runs before each new load and when
 * the host is destroyed.
 */
package com.tordatia.ssg.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import javax.annotation.Nullable;

public class FANInterstitialManager extends ReactContextBaseJavaModule implements LifecycleEventListener {
    public static final String REACT_CLASS = "FANInterstitialManager";
    private static final String SHOW_EVENT_NAME = "fan:show_ad";
    private static final String LOAD_EVENT_NAME = "fan:load_ad";
    private static final String TAG = "FANInterstitialManager";
    private InterstitialAd interstitial;
    private boolean adLoaded = false;
    private boolean adLoading = false;
    private boolean showOnLoad = false;
    /**
     * One listener, built in the constructor, serves every ad this module creates, so its
     * callbacks read and update this module's fields.
     */
    private InterstitialAdListener adListener;

    public FANInterstitialManager(ReactApplicationContext context) {
        super(context);
        context.addLifecycleEventListener(this);

        Log.d(TAG, "FANInterstitialManager: constructor!");

        adListener = new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                emitStatus(SHOW_EVENT_NAME, ad.getPlacementId(), "adStarted");
            }


            @Override
            public void onInterstitialDismissed(Ad ad) {
                emitStatus(SHOW_EVENT_NAME, ad.getPlacementId(), "adEnded");
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Both flags drop on failure, so a later loadAd is not blocked and showAd will
                // start a new load instead of showing.
                adLoaded = false;
                adLoading = false;
                String message = "adError";

                switch (error.getErrorCode()) {
                    case AdError.SERVER_ERROR_CODE:
                        message = "invalidAdConfig";
                        break;
                    case 1012:
                        message = "adSdkIssue";
                        break;
                    case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                        message = "adLoadedFrequently";
                        break;
                    case AdError.NO_FILL_ERROR_CODE:
                        message = "adNoFill";
                        break;
                    case AdError.NETWORK_ERROR_CODE:
                        message = "networkError";
                        break;
                }

                emitStatus(LOAD_EVENT_NAME, ad.getPlacementId(), message);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adLoading = false;
                adLoaded = true;
                emitStatus(LOAD_EVENT_NAME, ad.getPlacementId(), "adLoaded");

                // A pending showAd request is honoured here and then cleared, so each request
                // shows the ad at most once.
                if (showOnLoad) {
                    interstitial.show();
                    showOnLoad = false;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                emitStatus(SHOW_EVENT_NAME, ad.getPlacementId(), "adClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                emitStatus(SHOW_EVENT_NAME, ad.getPlacementId(), "adImpression");
            }
        };
    }

    @ReactMethod
    public void loadAd(String placementId) {
        // A load already in flight wins: this call is dropped even if its placement id differs.
        if (this.adLoading) return;

        // Destroys the previous ad and resets all flags before the new ad replaces it.
        if (this.interstitial != null) {
            done();
        }

        this.interstitial = new InterstitialAd(getReactApplicationContext(), placementId);
        this.interstitial.loadAd(this.interstitial.buildLoadAdConfig().withAdListener(adListener).build());
        this.adLoading = true;
    }

    @ReactMethod
    public void showAd(String placementId) {
        // All four checks must pass. adLoaded is this module's own record of the load, while
        // isAdLoaded and isAdInvalidated ask the SDK whether the ad can still be shown.
        if (
            this.interstitial != null
            && this.adLoaded
            && this.interstitial.isAdLoaded()
            && !this.interstitial.isAdInvalidated()
        ) {
            this.interstitial.show();
            return;
        }

        // Asked for after loadAd, whose release of an earlier ad resets showOnLoad.
        loadAd(placementId);
        // If a load was already running, loadAd returned early, and this flag makes that pending
        // ad show when it arrives.
        this.showOnLoad = true;
    }

    /**
     * Releases the current ad and resets adLoaded, adLoading and showOnLoad, so that a load cut
     * short by the release does not block the next one.
     */
    private void done() {
        this.adLoaded = false;
        this.adLoading = false;
        this.showOnLoad = false;

        if (this.interstitial != null) {
            this.interstitial.destroy();
            this.interstitial = null;
        }
    }

    @Override
    public void onHostResume() {
        // No-op
    }

    @Override
    public void onHostPause() {
        // No-op
    }

    @Override
    public void onHostDestroy() {
        // Destroys any loaded or loading ad when the host goes away.
        done();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    private void emitStatus(String name, String placementId, String status) {
        WritableMap params = Arguments.createMap();
        params.putString("placementId", placementId);
        params.putString("status", status);

        emitDeviceEvent(name, params);
    }

    private void emitDeviceEvent(String eventName, @Nullable WritableMap eventData) {
        ReactApplicationContext reactContext = getReactApplicationContext();
        // Events fired while no JS instance is active are discarded.
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, eventData);
        }
    }
}
