/*
 * Lets JS initialise the Vungle SDK, load a placement and play it. Each outcome is reported as a
 * device event named vungle:init, vungle:load_ad or vungle:show_ad, whose payload holds a
 * placement id and one of the status strings declared here. Init applies any CCPA or GDPR answer
 * and then starts the SDK with the app id read from resources at construction. Load and play
 * errors saying the SDK is not initialised report that status and then start initialisation again,
 * so JS can retry once vungle:init arrives.
 */
package com.tordatia.ssg.ads;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tordatia.ssg.R;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import javax.annotation.Nullable;

public class VungleManager extends ReactContextBaseJavaModule {
    public static final String REACT_CLASS = "VungleManager";

    private static final String SDK_INIT = "sdkInit";
    private static final String SDK_INIT_ERROR = "sdkInitError";
    
    private static final String AD_LOADING = "adLoading";
    private static final String AD_LOADED = "adLoaded";
    private static final String AD_ERROR = "adError";
    private static final String AD_STARTED = "adStarted";
    private static final String AD_SKIPPED = "adSkipped";
    private static final String AD_ENDED = "adEnded";
    private static final String AD_NO_FILL = "adNoFill";
    private static final String AD_SDK_NOT_INITIALIZED = "adSdkNotInitialized";
    private static final String AD_SDK_ISSUE = "adSdkIssue";
    private static final String AD_UNAVAILABLE = "adUnavailable";
    private static final String INVALID_AD_CONFIG = "invalidAdConfig";
    private static final String AD_CACHE_AVAILABLE = "adCacheAvailable";

    private String APP_ID;
    private final ReactApplicationContext reactContext;
    
    public VungleManager(ReactApplicationContext context) {
        super(context);
        this.APP_ID = context.getResources().getString(R.string.VUNGLE_APP_ID);
        this.reactContext = context;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void initSDK(
        final String consentType,
        final boolean userHasProvidedConsent, 
        @Nullable final String consentString, 
        final boolean isChildDirectedApp) {
        
        // If already initialized - early exit
        if(Vungle.isInitialized()) {
            // Repeat calls still get a vungle:init answer; init events carry an empty placement
            // id.
            emitStatus("vungle:init", "", VungleManager.SDK_INIT);
            return;
        }

        // Update CCPA with the user's answer
        if("ccpa".equals(consentType)) {
            // Consent is applied only for the exact strings ccpa or gdpr. Any other value,
            // including the null passed by the retry paths below, skips both updates.
            Vungle.updateCCPAStatus(userHasProvidedConsent ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT);
        }

        // Update GDPR with the user's answer
        if("gdpr".equals(consentType)) {
            // consentString may be null and is passed through as given.
            Vungle.updateConsentStatus(userHasProvidedConsent ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, consentString);
        }

        // Init Vungle ... The SDK is given the application context.
        Vungle.init(this.APP_ID, this.reactContext.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                emitStatus("vungle:init", "", VungleManager.SDK_INIT);
            }

            @Override
            public void onError(final VungleException err) {
                // Failure reports sdkInitError and carries no detail from the exception.
                emitStatus("vungle:init", "", VungleManager.SDK_INIT_ERROR);
            }

            // Auto-cache notices produce no event.
            @Override
            public void onAutoCacheAdAvailable(String s) {}
        });
    }

    @ReactMethod
    public void loadAd(final String placementId) {
        // Load results report the id supplied by the SDK callback, not the method argument.
        Vungle.loadAd(placementId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                emitStatus("vungle:load_ad", id, VungleManager.AD_LOADED);
            }

            @Override
            public void onError(String id, VungleException err) {
                // Error codes map to statuses. For example, a call made while a load is still
                // running comes back as OPERATION_ONGOING and is reported as adLoading instead of
                // an error. Codes not listed report adError.
                switch(err.getExceptionCode()) {
                    case VungleException.NO_SERVE:
                        emitStatus("vungle:load_ad", id, VungleManager.AD_NO_FILL);
                        break;
                    case VungleException.PLACEMENT_NOT_FOUND:
                        emitStatus("vungle:load_ad", id, VungleManager.INVALID_AD_CONFIG);
                        break;
                    case VungleException.OPERATION_ONGOING:
                        emitStatus("vungle:load_ad", id, VungleManager.AD_LOADING);
                        break;
                    case VungleException.VUNGLE_NOT_INTIALIZED:
                        emitStatus("vungle:load_ad", id, VungleManager.AD_SDK_NOT_INITIALIZED);
                        // Starts initialisation again with no consent type, so no consent status
                        // changes; the result arrives later as a separate vungle:init event.
                        initSDK(null, false, null, false);
                        break;
                    default:
                        emitStatus("vungle:load_ad", id, VungleManager.AD_ERROR);
                }
            }
        });
    }

    @ReactMethod
    public void showAd(String placementId) {
        // If ad is unavailable - abort
        if(!Vungle.canPlayAd(placementId)) {
            emitStatus("vungle:show_ad", placementId, VungleManager.AD_UNAVAILABLE);
            return;
        }

        // Configure the ad orientation
        final AdConfig adConfig = new AdConfig();
        // Every ad is requested in portrait with sound on.
        adConfig.setAdOrientation(AdConfig.PORTRAIT);
        // Play with sound
        adConfig.setMuted(false);

        // Play the ad identified by placement ID
        // End events report the placementId passed to showAd, while error events report the id
        // supplied by the SDK.
        Vungle.playAd(placementId, adConfig, new PlayAdCallback() {
            @Override
            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                // An ad closed before completion reports adSkipped instead of adEnded.
                if(!completed) {
                    emitStatus("vungle:show_ad", placementId, VungleManager.AD_SKIPPED);
                    return;
                }
                emitStatus("vungle:show_ad", placementId, VungleManager.AD_ENDED);
            }

            @Override
            public void onAdEnd(String s) {
                // The single-argument end callback reports adEnded without any completion check.
                emitStatus("vungle:show_ad", placementId, VungleManager.AD_ENDED);
            }

            @Override
            public void onError(String id, VungleException err) {
                // Only no-fill and not-initialised get their own statuses. Every other code,
                // including placement-not-found, reports adError.
                switch(err.getExceptionCode()) {
                    case VungleException.NO_SERVE:
                        emitStatus("vungle:show_ad", id, VungleManager.AD_NO_FILL);
                        break;
                    case VungleException.VUNGLE_NOT_INTIALIZED:
                        emitStatus("vungle:show_ad", id, VungleManager.AD_SDK_NOT_INITIALIZED);
                        // Same recovery as in loadAd: init runs again with no change to consent.
                        initSDK(null, false, null, false);
                        break;
                    default:
                        emitStatus("vungle:show_ad", id, VungleManager.AD_ERROR);
                }
            }
            
            // This callback and the ones after it, including start, view, click and reward, emit
            // nothing. JS learns of playback only through the end and error events.
            @Override
            public void onAdRewarded(String s) {}
            
            @Override
            public void onAdLeftApplication(String s) {}
            
            @Override
            public void onAdViewed(String s) {} 
            
            @Override
            public void creativeId(String s) {}
            
            @Override
            public void onAdStart(String s) {}
            
            @Override
            public void onAdClick(String s) {}
        });
    }

    /**
     * All three event names share this payload shape: placementId and status strings.
     */
    private void emitStatus(String name, String placementId, String status) {
        WritableMap params = Arguments.createMap();
        params.putString("placementId", placementId);
        params.putString("status", status);

        emitDeviceEvent(name, params);
    }

    private void emitDeviceEvent(String eventName, @Nullable WritableMap eventData) {
        // Events fired while no JS instance is active are discarded.
        if(this.reactContext != null && this.reactContext.hasActiveCatalystInstance()) {
            this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, eventData);
        }
    }
}
