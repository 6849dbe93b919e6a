package com.tordatia.ssg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void mainActivityStartsTheAppWithEveryModuleRegisteredUnderItsName() {
        MainActivity activity = startApp();

        List<String> modules = new ArrayList<>();
        for (NativeModule module : reactContext.getCatalystInstance().getNativeModules()) {
            modules.add(module.getName());
        }
        assertEquals(Arrays.asList("StepCounter", "LocationReader", "SSGMisc", "AdColonyManager", "VungleManager",
                "AppUpdate", "FANInterstitialManager", "PollfishManager"), modules);
        List<String> viewManagers = new ArrayList<>();
        for (ViewManager manager : app.getReactNativeHost().getReactInstanceManager().getOrCreateViewManagers(reactContext)) {
            viewManagers.add(manager.getName());
        }
        assertEquals(Arrays.asList("AdmobBannerView", "FANBannerView"), viewManagers);
        // The host activity's resume reached the React context.
        assertSame(activity, reactContext.getCurrentActivity());
    }
}
