/*
 * Drives the AdMob and Audience Network banner view managers the way JavaScript would, by setting
 * props on views, and then checks two things: the events each view sends back, and the pixel size
 * of the ad view it adds as a child. Each test starts the app and wraps its React context in a
 * themed context for view creation. It then looks up a manager by its registered name and waits
 * until enough events for the view's tag have been recorded. Events are matched to a view only by
 * the id given when it was created.
 */
package com.tordatia.ssg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.ads.AdView;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.tordatia.ssg.AppTestBase;
import com.tordatia.ssg.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** At density 2 on a 400 x 480 dp screen, so that sizes in dp and in pixels differ. */
@Config(qualifiers = "w400dp-h480dp-xhdpi")
public class AdBannersTest extends AppTestBase {
    /**
     * Built once per test in start, so every view created from it has the started activity behind
     * it.
     */
    private ThemedReactContext themedContext;

    @Before
    public void start() {
        MainActivity activity = startApp();
        themedContext = new ThemedReactContext(reactContext, activity);
    }

    /**
     * The tag becomes the view id, and viewEvents matches the receiveEvent target against it. Two
     * views need distinct tags to keep their events apart.
     */
    private <T extends View> T createView(ViewManager<T> manager, int tag) {
        T view = manager.createView(themedContext);
        view.setId(tag);
        return view;
    }

    @SuppressWarnings("unchecked")
    private <T extends ViewManager<?>> T manager(String name) {
        // Searches the managers the running React instance created. A name that no manager returns
        // fails the test with an AssertionError rather than yielding null.
        for (ViewManager manager : app.getReactNativeHost().getReactInstanceManager().getOrCreateViewManagers(reactContext)) {
            if (manager.getName().equals(name)) return (T) manager;
        }
        throw new AssertionError("no view manager " + name);
    }

    /** "name data" of each view event sent to that view, in order. */
    private List<String> viewEvents(int tag) {
        List<String> events = new ArrayList<>();
        for (Object[] call : jsCalls) {
            // Each recorded call holds the method name at index 1 and its argument array at index
            // 2. For receiveEvent the arguments are the view tag, the event name and the payload,
            // and a null payload prints as null.
            Object[] args = (Object[]) call[2];
            if ("receiveEvent".equals(call[1]) && args[0].equals(tag)) events.add(args[1] + " " + args[2]);
        }
        return events;
    }

    @Test
    public void admobBannerLoadsOnceBothPropsAreSetAndReportsItsSizeInDp() {
        AdmobBannerViewManager manager = manager("AdmobBannerView");
        AdmobBannerView view = createView(manager, 7);

        manager.setPropAdUnitID(view, "unit-1");
        assertEquals(0, view.getChildCount());
        // An adaptive banner is as wide as the screen in dp and a sixth of its height tall.
        manager.setPropAdSize(view, "adaptiveBanner");
        // Waits for three events, because the size report, the load and the impression each arrive
        // separately.
        idleUntil(() -> viewEvents(7).size() >= 3);

        // 400 by 80 dp is the 400 dp screen width by a sixth of its 480 dp height.
        assertEquals(Arrays.asList("onSizeChange {\"width\":400,\"height\":80}", "onAdLoaded null",
                "onAdRecordImpression null"), viewEvents(7));
        AdManagerAdView adView = (AdManagerAdView) view.getChildAt(0);
        assertEquals("unit-1", adView.getAdUnitId());
        // At density 2 the 400 x 80 dp banner is laid out at 800 x 160 pixels.
        assertEquals(Arrays.asList(800, 160), Arrays.asList(adView.getWidth(), adView.getHeight()));
    }

    @Test
    public void admobBannerWithAnEmptyAdUnitFailsWithItsMessageRefusesChildrenAndSetsTestDevices() {
        AdmobBannerViewManager manager = manager("AdmobBannerView");
        AdmobBannerView view = createView(manager, 8);

        manager.setPropAdSize(view, "largeBanner");
        // The size is already set, so an empty unit id still starts a load, which then fails.
        manager.setPropAdUnitID(view, "");
        idleUntil(() -> !viewEvents(8).isEmpty());
        assertEquals(Arrays.asList("onAdFailedToLoad {\"error\":{\"message\":"
                + "\"Invalid ad request, possibly an incorrect ad unit ID was given.\"}}"), viewEvents(8));

        // Adding a child view throws, so JavaScript cannot nest views inside the banner.
        assertThrows(RuntimeException.class, () -> manager.addView(view, new View(app), 0));

        WritableNativeArray devices = new WritableNativeArray();
        devices.pushString("SIMULATOR");
        devices.pushString("device-1");
        manager.setPropTestDevices(view, devices);
        // Null leaves the list set just before in place, as the next assertion shows.
        manager.setPropTestDevices(view, null);
        // The first id is what the manager put in place of SIMULATOR; device-1 passes through
        // unchanged.
        assertEquals(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "device-1"),
                MobileAds.getRequestConfiguration().getTestDeviceIds());
    }

    @Test
    public void fanBannerLoadsSizedByTypeReportsAnErrorByCodeAndCleanupReleasesIt() {
        FANBannerViewManager manager = manager("FANBannerView");
        FANBannerView view = createView(manager, 9);
        FANBannerView badView = createView(manager, 10);

        // Type and placement arrive in opposite orders for the two views, so a load must not
        // depend on which prop comes first.
        manager.setType(view, "large");
        manager.setPlacementId(view, "app_banner");
        manager.setPlacementId(badView, "banner");
        manager.setType(badView, "rectangle");
        // Waits for a first event on each view: one is expected to load, and the other to fail
        // with its error code reported by name.
        idleUntil(() -> !viewEvents(9).isEmpty() && !viewEvents(10).isEmpty());

        assertEquals(Arrays.asList("onLoad null"), viewEvents(9));
        assertEquals(Arrays.asList("onError {\"message\":\"invalidAdConfig\"}"), viewEvents(10));
        // Full width, 90 dp tall.
        AdView adView = (AdView) view.getChildAt(0);
        // At density 2 the 400 dp width and 90 dp height become 800 by 180 pixels.
        assertEquals(Arrays.asList(800, 180), Arrays.asList(adView.getWidth(), adView.getHeight()));

        // Dropping the view must destroy its ad and detach it, leaving the container empty.
        manager.onDropViewInstance(view);
        assertTrue(adView.isDestroyed());
        assertEquals(0, view.getChildCount());
    }
}
