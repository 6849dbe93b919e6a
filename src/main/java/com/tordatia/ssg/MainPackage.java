package com.tordatia.ssg;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.tordatia.ssg.ads.FANBannerViewManager;
import com.tordatia.ssg.ads.FANInterstitialManager;
import com.tordatia.ssg.ads.PollfishManager;
import com.tordatia.ssg.appupdate.AppUpdateModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the modules and view managers that no other package registers.
 */
public class MainPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new AppUpdateModule(reactContext),
                new FANInterstitialManager(reactContext),
                new PollfishManager(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new FANBannerViewManager());
    }
}
