/*
 * Wraps a Google Ad Manager banner in a React Native view. Setting adUnitID or adSize rebuilds the
 * banner once both are known, then loads it. Ad callbacks are forwarded to JavaScript as view
 * events keyed by this view's ID, and React host pause, resume and destroy are passed on to the
 * banner.
 */
package com.tordatia.ssg.ads;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;

class AdmobBannerView extends ReactViewGroup implements LifecycleEventListener {
  private final static String TAG = "AdmobBannerView";
  String adUnitID;
  AdSize adSize;
  String[] testDevices;
  protected AdManagerAdView adView;
  private ReactContext reactContext;

  public AdmobBannerView(final ThemedReactContext context) {
    super(context);
    reactContext = context;
  }

  /**
   * Either setter may come first: the banner is built and loaded on whichever call supplies the
   * second value, and rebuilt on every later change.
   */
  private void createAdView() {
    if (adUnitID == null || adSize == null) {
      return;
    }

    reactContext.addLifecycleEventListener(this);

    final Context context = reactContext;

    // The previous banner is destroyed before it is replaced, so it does not keep running after a
    // prop change.
    if (adView != null) {
      adView.destroy();
    }

    this.adView = new AdManagerAdView(context);
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
        sendEvent("onAdClosed", null);
      }

      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        int errorCode = loadAdError.getCode();
        String errorDescription;

        // Maps the SDK error code to text; JavaScript receives it as {error: {message}} with no
        // code.
        switch (errorCode) {
          case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            errorDescription = "Internal error, an invalid response was received from the ad server.";
            break;
          case AdRequest.ERROR_CODE_INVALID_REQUEST:
            errorDescription = "Invalid ad request, possibly an incorrect ad unit ID was given.";
            break;
          case AdRequest.ERROR_CODE_NETWORK_ERROR:
            errorDescription = "The ad request was unsuccessful due to network connectivity.";
            break;
          case AdRequest.ERROR_CODE_NO_FILL:
            errorDescription = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
            break;
          default:
            errorDescription = "Unknown error";
            break;
        }

        WritableMap event = Arguments.createMap();
        WritableMap error = Arguments.createMap();
        error.putString("message", errorDescription);
        event.putMap("error", error);
        sendEvent("onAdFailedToLoad", event);
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
        sendEvent("onAdOpened", null);
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        // Sizes and positions the banner by hand at its pixel size from its current left and top,
        // then reports the size.
        int width = adView.getAdSize().getWidthInPixels(context);
        int height = adView.getAdSize().getHeightInPixels(context);
        int left = adView.getLeft();
        int top = adView.getTop();
        adView.measure(width, height);
        adView.layout(left, top, left + width, top + height);
        AdmobBannerView.this.sendOnSizeChangeEvent();
        AdmobBannerView.this.sendEvent("onAdLoaded", null);
      }

      // Clicks are not forwarded to JavaScript.
      @Override
      public void onAdClicked() {
        super.onAdClicked();
      }

      @Override
      public void onAdImpression() {
        super.onAdImpression();
        // Impressions reach JavaScript under the name onAdRecordImpression.
        AdmobBannerView.this.sendEvent("onAdRecordImpression", null);
      }
    });

    adView.setAdUnitId(adUnitID);
    adView.setAdSize(adSize);

    // Any earlier child is removed so the view holds only the current banner.
    removeAllViews();
    addView(adView);

    adView.loadAd(new AdManagerAdRequest.Builder().build());
  }

  private void sendOnSizeChangeEvent() {
    WritableMap event = Arguments.createMap();
    AdSize size = adView.getAdSize();
    // AdSize width and height here are in dp, unlike the pixel values used for layout in
    // onAdLoaded.
    int width = size.getWidth();
    int height = size.getHeight();
    event.putDouble("width", width);
    event.putDouble("height", height); 
    sendEvent("onSizeChange", event);
  }

  private void sendEvent(String name, WritableMap event) {
    // Events go through RCTEventEmitter with this view's ID, so they reach the component that owns
    // this view.
    ReactContext reactContext = (ReactContext) getContext();
    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), name, event);
  }

  public void setAdUnitID(String adUnitID) {
    this.adUnitID = adUnitID;
    createAdView();
  }

  /**
   * Changing test devices does not rebuild or reload the banner; the setting is applied globally
   * through MobileAds and affects later requests. A null array leaves the existing configuration
   * alone.
   */
  public void setTestDevices(String[] testDevices) {
    this.testDevices = testDevices;

    if (testDevices != null) {
      List<String> testDeviceList = new ArrayList<String>();
      for (String testDevice : testDevices) {
        // "SIMULATOR" is replaced by a fixed device ID, and other entries pass through unchanged.
        if (testDevice.equals("SIMULATOR")) {
          testDeviceList.add("B3EEABB8EE11C2BE770B684D95219ECB");
        } else {
          testDeviceList.add(testDevice);
        }
      }
      RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceList).build();
      MobileAds.setRequestConfiguration(configuration);
    }
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
    createAdView();
  }

  /**
   * After cleanup adView is null, so later pause and resume calls do nothing.
   */
  public void cleanup() {
    if (adView != null) {
      adView.destroy();
      adView = null;
    }
    reactContext.removeLifecycleEventListener(this);
  }

  public void pause() {
    if (adView != null) {
      adView.pause();
    }
  }

  public void resume() {
    if (adView != null) {
      adView.resume();
    }
  }

  @Override
  public void onHostResume() {
    resume();
  }

  @Override
  public void onHostPause() {
    pause();
  }

  @Override
  public void onHostDestroy() {
    cleanup();
  }

}
