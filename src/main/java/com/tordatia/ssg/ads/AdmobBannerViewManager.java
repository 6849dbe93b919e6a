/*
 * Bridges a React Native view named AdmobBannerView to AdmobBannerView instances. The framework
 * creates one view per component, passes the adSize, adUnitID and testDevices props through the
 * setters here, and drops the view through onDropViewInstance, which calls cleanup before the base
 * teardown. adSize strings become AdMob AdSize values, and the adaptive size is worked out from
 * the current screen width in dp. Six direct event names are exported so that JS handlers with the
 * same names receive them. One command, loadBanner with id 1, is mapped for JS to dispatch.
 */
package com.tordatia.ssg.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Map;

public class AdmobBannerViewManager extends ViewGroupManager<AdmobBannerView> {
    private static final String TAG = "AdmobBannerViewManager";
    public static final String REACT_CLASS = "AdmobBannerView";
    public static final String PROP_AD_SIZE = "adSize";
    public static final String PROP_AD_UNIT_ID = "adUnitID";
    public static final String PROP_TEST_DEVICES = "testDevices";
    public static final String EVENT_SIZE_CHANGE = "onSizeChange";
    public static final String EVENT_AD_LOADED = "onAdLoaded";
    public static final String EVENT_AD_FAILED_TO_LOAD = "onAdFailedToLoad";
    public static final String EVENT_AD_OPENED = "onAdOpened";
    public static final String EVENT_AD_CLOSED = "onAdClosed";
    public static final String EVENT_AD_RECORD_IMPRESSION = "onAdRecordImpression";
    /**
     * Id that JS sends for the loadBanner command; it must match the value returned by
     * getCommandsMap.
     */
    public static final int COMMAND_LOAD_BANNER = 1;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected AdmobBannerView createViewInstance(final ThemedReactContext themedReactContext) {
        return new AdmobBannerView(themedReactContext);
    }

    @Override
    public void addView(final AdmobBannerView parent, final View child, final int index) {
        // Banner views take no React children, so any attempt to nest one fails at once instead of
        // being ignored.
        throw new RuntimeException("RNAdMobBannerView cannot have subviews");
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        // Each event is registered with its own name as registrationName, so the JS prop
        // onAdLoaded receives the onAdLoaded event, and the same holds for the other five.
        for (String event : new String[]{
            EVENT_AD_LOADED, EVENT_AD_FAILED_TO_LOAD, EVENT_AD_RECORD_IMPRESSION,
            EVENT_AD_OPENED, EVENT_AD_CLOSED, EVENT_SIZE_CHANGE }) {
            builder.put(event, MapBuilder.of("registrationName", event));
        }

        return builder.build();
    }

    @ReactProp(name = PROP_AD_SIZE)
    public void setPropAdSize(final AdmobBannerView view, final String adSize) {
        final Context context = view.getContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Screen width in density-independent pixels, truncated toward zero: 1080 px at density
        // 2.625 is 411.43, which gives 411 dp. Only the adaptiveBanner case uses this value.
        int adWidth = (int) (widthPixels / density);

        final AdSize size = getAdSizeFromString(context, adSize, adWidth);
        view.setAdSize(size);
    }

    @ReactProp(name = PROP_AD_UNIT_ID)
    public void setPropAdUnitID(final AdmobBannerView view, final String adUnitID) {
        view.setAdUnitID(adUnitID);
    }

    @ReactProp(name = PROP_TEST_DEVICES)
    public void setPropTestDevices(final AdmobBannerView view, final ReadableArray testDevices) {
        // A removed prop (null) leaves the configuration untouched.
        if (testDevices == null) {
            view.setTestDevices(null);
            return;
        }
        // The cast expects the bridge to pass a ReadableNativeArray. The elements are then copied
        // into a String array, so each must be a string, or toArray throws ArrayStoreException.
        final ArrayList<Object> devices = ((ReadableNativeArray) testDevices).toArrayList();
        view.setTestDevices(devices.toArray(new String[devices.size()]));
    }

    /**
     * Return a AdSize object from the adSize string.
     * @param adSize String
     * @param width int
     * @return AdSize
     */
    private AdSize getAdSizeFromString(Context context, final String adSize, int width) {
        // A null adSize makes this switch throw NullPointerException. Any string not listed falls
        // through to the standard BANNER size.
        switch (adSize) {
            case "largeBanner":
                return AdSize.LARGE_BANNER;
            case "fullBanner":
                return AdSize.FULL_BANNER;
            case "mediumRectangle":
                return AdSize.MEDIUM_RECTANGLE;
            case "leaderBoard":
                return AdSize.LEADERBOARD;
            case "adaptiveBanner":
                // The adaptive size depends on the orientation at the moment the prop is set and
                // on the dp width computed by the caller.
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width);
            default:
                return AdSize.BANNER;
        }
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("loadBanner", COMMAND_LOAD_BANNER);
    }

    @Override
    public void onDropViewInstance(AdmobBannerView bannerView) {
        // Releases the banner's ad resources before the framework discards the view.
        bannerView.cleanup();
        super.onDropViewInstance(bannerView);
    }
}
