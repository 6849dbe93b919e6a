/*
 * Exposes AdColony full-screen ads to React Native JavaScript. initSDK configures the SDK once
 * with privacy settings and installs a reward listener. loadAd requests an ad for a zone and keeps
 * the filled ad in adMap, and showAd plays a stored ad. Each outcome goes back to JavaScript as a
 * device event named with an "adcolony:" prefix, whose map holds placementId and a status from
 * AdConstants.
 */
package com.tordatia.ssg.ads;

import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tordatia.ssg.R;

import java.util.HashMap;

import javax.annotation.Nullable;

class AdColonyManager extends ReactContextBaseJavaModule {
  public static final String REACT_CLASS = "AdColonyManager";
  private static final String TAG = "AdColonyManager";

  private static final String[] PLACEMENT_IDS = {
    "vze246c043a0e74d8d8a",
    "vze9403742b6ef434fa9",
    "vz6f310468b2a64cdc8d",
    "vz093412aab42e4986b2",
    "vzd651d96875c8455ebd",
    "vz1a0e41d0e89940f38a",
    "vz11e0e4bdc80143f2b6",
    "vzf3d235e9ca944e7286",
    "vz7810fb14560a457390",
    "vza5ce588952cc48c288",
  };
  private boolean initialized = false;
  /**
   * Filled ads keyed by zone ID; an entry is removed only when the reward callback reports on that
   * zone.
   */
  public HashMap<String, AdColonyInterstitial> adMap = new HashMap<>();
  private final String APP_ID;
  private final ReactApplicationContext reactContext;

  public AdColonyManager(ReactApplicationContext context) {
    super(context);
    APP_ID = context.getResources().getString(R.string.ADCOLONY_APP_ID);
    reactContext = context;
  }

  @ReactMethod
  public void initSDK(String consentType, boolean isOptedOutOfPersonalizedAds, boolean isChildDirected) {
    // Repeat calls only re-emit the init event, so consent arguments passed after the first call
    // have no effect.
    if (initialized) {
      emitStatus("adcolony:init", "", AdConstants.SDK_INIT);
      return;
    }
    // One consent string serves both GDPR and CCPA. For example, consentType "ccpa" with opt-out
    // gives CCPA required, GDPR not required, and both consent strings "0".
    String consentString = isOptedOutOfPersonalizedAds ? "0" : "1";
    boolean isGdpr = "gdpr".equals(consentType);
    boolean isCcpa = "ccpa".equals(consentType);
    // COPPA consent is "1" when not child-directed and "0" when child-directed, which also marks
    // COPPA as required.
    String coppaConsentString = !isChildDirected ? "1" : "0";

    AdColonyAppOptions appOptions = new AdColonyAppOptions()
            .setAppOrientation(AdColonyAppOptions.PORTRAIT)
            .setPrivacyFrameworkRequired("GDPR", isGdpr)
            .setPrivacyConsentString("GDPR", consentString)
            .setPrivacyFrameworkRequired("CCPA", isCcpa)
            .setPrivacyConsentString("CCPA", consentString)
            .setPrivacyFrameworkRequired("COPPA", isChildDirected)
            .setPrivacyConsentString("COPPA", coppaConsentString);

    AdColony.configure(reactContext.getCurrentActivity(), appOptions, APP_ID);
    initialized = true;
    Log.d(TAG, "initialize");
    emitStatus("adcolony:init", "", AdConstants.SDK_INIT);
    // The reward result is emitted as the show_ad event, AD_ENDED on success and AD_SKIPPED
    // otherwise.
    AdColonyRewardListener rewardListener = reward -> {
      boolean success = reward.success();
      String placementId = reward.getZoneID();
      String status = success ? AdConstants.AD_ENDED : AdConstants.AD_SKIPPED;
      // emit and clear the map entry
      emitStatus("adcolony:show_ad", placementId, status);
      adMap.remove(placementId);
    };

    Log.d(TAG, "setRewardListener");
    AdColony.setRewardListener(rewardListener);
  }

  @ReactMethod
  public void loadAd(String placementId) {
    if (!initialized) {
      Log.d(TAG, "loadAd: not init -> so init");
      // Lazy init with a null consent type requires neither GDPR nor CCPA, sends consent "1" and
      // is not child-directed.
      initSDK(null, false, false);
    }

    Log.d(TAG, "loadAd: setting up load listeners: " + placementId);
    AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
      // Ad passed back in request filled callback, ad can now be shown
      @Override
      public void onRequestFilled(AdColonyInterstitial ad) {
        String zoneId = ad.getZoneID();
        // Stored under the ad's zone ID while the events carry the placementId argument; showAd
        // finds the ad only when the two are the same string.
        adMap.put(zoneId, ad);
        emitStatus("adcolony:load_ad", placementId, AdConstants.AD_LOADED);
      }

      @Override
      public void onRequestNotFilled(AdColonyZone zone) {
        emitStatus("adcolony:load_ad", placementId, AdConstants.AD_NO_FILL);
      }

      @Override
      public void onClosed(AdColonyInterstitial ad) {
        String zoneId = ad.getZoneID();
        emitStatus("adcolony:close_ad", zoneId, AdConstants.AD_ENDED);
      }
    };

    Log.d(TAG, "loadAd: loading ad");
    AdColony.requestInterstitial(placementId, listener);
  }

  @ReactMethod
  public void showAd(String placementId) {

    // Looks up by the caller's ID; a missing entry is reported as AD_ERROR on the same show_ad
    // event name that the reward result uses.
    AdColonyInterstitial ad = adMap.get(placementId);
    if (ad == null) {
      Log.d(TAG, "loadAd: ad object not found");
      emitStatus("adcolony:show_ad", placementId, AdConstants.AD_ERROR);
    } else {
      Log.d(TAG, "showAd: showing Ad");
      ad.show();
    }
  }

  private void emitStatus(String eventType, String placementId, String status) {
    WritableMap event = Arguments.createMap();
    event.putString("placementId", placementId);
    event.putString("status", status);
    emitDeviceEvent(eventType, event);
  }

  private void emitDeviceEvent(String eventType, @Nullable WritableMap event) {
    Log.d(TAG, "emitDeviceEvent: emitting event: " + eventType + ", " + event);
    // Events are dropped when no JavaScript runtime is active.
    if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventType,
          event);
    }
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
