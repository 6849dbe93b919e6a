/*
 * Hosts an Audience Network AdView inside a React view group and reports its life cycle to JS as
 * direct events on this view's id. The ad view is created and its load started only once both the
 * placement id and the size are set, in either order. While an ad view exists, later changes to
 * either value are stored but have no effect. On load, the ad view is measured and laid out by
 * hand at the size's pixel dimensions and added as the only child. cleanup runs when the view is
 * dropped or the host is destroyed; it destroys the ad and unregisters the lifecycle listener.
 */
package com.tordatia.ssg.ads;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;

public class FANBannerView extends ReactViewGroup implements AdListener, LifecycleEventListener {
    public static final String ON_LOAD_EVT = "onLoad";
    public static final String ON_ERROR_EVT = "onError";
    public static final String ON_CLICK_EVT = "onClick";
    public static final String ON_IMPRESSION_EVT = "onImpression";
    private static final String TAG = "FANBannerView";

    /**
     * Kept so that cleanup can unregister the lifecycle listener; cleanup then sets it to null, so
     * the listener is unregistered only once.
     */
    private ReactContext reactContext;
    private AdView adView;
    private String placementId;
    private AdSize adSize;

    public FANBannerView(ThemedReactContext context) {
        super(context);
        this.reactContext = context;
        // Register to get notified when the activity destroyed/etc to properly cleanup the ad
        context.addLifecycleEventListener(this);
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
        cleanup();
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        createAdViewIfCan();
    }

    public void setSize(AdSize size) {
        this.adSize = size;
        createAdViewIfCan();
    }

    /**
     * Each step is guarded by a null check and clears its own field, so a second call does
     * nothing.
     */
    public void cleanup() {
        if (adView != null) {
            removeView(adView);
            adView.removeAllViews();
            adView.destroy();
            adView = null;
        }
        if (reactContext != null) {
            reactContext.removeLifecycleEventListener(this);
            reactContext = null;
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        WritableMap event = Arguments.createMap();

        String message = "adError";

        // Any code not matched below leaves the generic message adError.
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

        event.putString("message", message);
        emitCallback(ON_ERROR_EVT, event);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Drops any earlier child so that the ad view is the only one.
        removeAllViews();

        DisplayMetrics dm = this.reactContext.getResources().getDisplayMetrics();
        // A width of zero or less means the banner spans the screen. A 320 dp width at density 2
        // gives 640 px, while a width of 0 uses dm.widthPixels.
        int width = adSize.getWidth() > 0
            ? dp2px(adSize.getWidth(), dm)
            : dm.widthPixels; // match_parent
        // TODO: can height be MATCH_PARENT?
        int height = dp2px(adSize.getHeight(), dm);

        // The ad view is sized and placed at the origin before it is attached, so it fills width
        // by height pixels.
        adView.measure(width, height);
        adView.layout(0, 0, width, height);
        addView(adView);

        emitCallback(ON_LOAD_EVT, null);
    }

    @Override
    public void onAdClicked(Ad ad) {
        emitCallback(ON_CLICK_EVT, null);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        emitCallback(ON_IMPRESSION_EVT, null);
    }

    private void createAdViewIfCan() {
        // The first call that finds both values set creates and loads one ad view. Every later
        // call, even with new values, returns at once.
        if (adView != null) return;
        if (placementId == null || adSize == null) return;

        adView = new AdView(getContext(), placementId, this.adSize);
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(this).build());
    }

    private void emitCallback(String name, WritableMap event) {
        // Events go to the JS handler of the component whose React tag is getId(). The cast
        // expects a ReactContext, which the ThemedReactContext passed to the constructor is.
        ReactContext context = (ReactContext) getContext();
        RCTEventEmitter emitter = context.getJSModule(RCTEventEmitter.class);
        emitter.receiveEvent(getId(), name, event);
    }

    /**
     * Converts DP to pixels, based on density.
     */
    private int dp2px(int dpValue, DisplayMetrics dm) {
        // Rounded to the nearest pixel: 50 dp at density 2.75 is 137.5, which rounds to 138.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm));
    }
}
