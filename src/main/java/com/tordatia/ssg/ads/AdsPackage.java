/*
 * Lists what the React Native host registers from this package: two native modules,
 * AdColonyManager and VungleManager, each given the ReactApplicationContext, and one view manager,
 * AdmobBannerViewManager.
 */
package com.tordatia.ssg.ads;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class AdsPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new AdColonyManager(reactContext),
                new VungleManager(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A new manager instance is built each time the host asks for view managers.
        return Arrays.<ViewManager>asList(
                new AdmobBannerViewManager()
        );
    }
}
