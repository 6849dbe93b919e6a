package com.tordatia.ssg;

import static org.junit.Assert.assertEquals;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.tordatia.ssg.ads.AdsPackage;
import com.tordatia.ssg.locationreader.LocationReaderPackage;
import com.tordatia.ssg.ssgmisc.SSGMiscPackage;
import com.tordatia.ssg.stepcounter.StepCounterPackage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackagesTest extends AppTestBase {

    private static List<String> names(ReactPackage reactPackage, ReactApplicationContext context) {
        List<String> names = new ArrayList<>();
        for (NativeModule module : reactPackage.createNativeModules(context)) names.add(module.getName());
        for (ViewManager manager : reactPackage.createViewManagers(context)) names.add(manager.getName());
        return names;
    }

    @Test
    public void eachPackageCreatesItsModulesAndViewManagersUnderTheirNames() {
        ReactApplicationContext context = new ReactApplicationContext(app);
        assertEquals(Arrays.asList("StepCounter"), names(new StepCounterPackage(), context));
        assertEquals(Arrays.asList("LocationReader"), names(new LocationReaderPackage(), context));
        assertEquals(Arrays.asList("SSGMisc"), names(new SSGMiscPackage(), context));
        assertEquals(Arrays.asList("AdColonyManager", "VungleManager", "AdmobBannerView"),
                names(new AdsPackage(), context));
    }
}
