/*
 * Exposes FANBannerView to React Native under the name FANBannerView and maps the type and
 * placementId props onto the view, which starts its ad once it has both. The four view events are
 * exported as direct events under their own names. Dropping a view runs its cleanup before the
 * framework's own teardown.
 */
package com.tordatia.ssg.ads;

import com.facebook.ads.AdSize;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class FANBannerViewManager extends SimpleViewManager<FANBannerView> {
    public static final String REACT_CLASS = "FANBannerView";
    private static final String TAG = "FANBannerViewManager";

    @Override
    public String getName() {
       return REACT_CLASS;
    }

    @Override
    protected FANBannerView createViewInstance(ThemedReactContext reactContext) {
        return new FANBannerView(reactContext);
    }

    @ReactProp(name = "type")
    public void setType(final FANBannerView view, final String type) {
        AdSize size;
        // Only large and rectangle are recognised. Any other string gives the 50-high banner, and
        // a null type throws in the switch.
        switch (type) {
            case "large":
                size = AdSize.BANNER_HEIGHT_90;
                break;
            case "rectangle":
                size = AdSize.RECTANGLE_HEIGHT_250;
                break;
            default:
                size = AdSize.BANNER_HEIGHT_50;
        }

        view.setSize(size);
    }

    @ReactProp(name = "placementId")
    public void setPlacementId(final FANBannerView view, final String placementId) {
        view.setPlacementId(placementId);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(
            FANBannerView.ON_LOAD_EVT, MapBuilder.of("registrationName", FANBannerView.ON_LOAD_EVT),
            FANBannerView.ON_ERROR_EVT, MapBuilder.of("registrationName", FANBannerView.ON_ERROR_EVT),
            FANBannerView.ON_CLICK_EVT, MapBuilder.of("registrationName", FANBannerView.ON_CLICK_EVT),
            FANBannerView.ON_IMPRESSION_EVT, MapBuilder.of("registrationName", FANBannerView.ON_IMPRESSION_EVT)
        );
    }

    @Override
    public void onDropViewInstance(FANBannerView bannerView) {
        // Destroys the ad and removes the lifecycle listener, so the context stops calling back
        // into the dropped view.
        bannerView.cleanup();
        super.onDropViewInstance(bannerView);
    }
}
