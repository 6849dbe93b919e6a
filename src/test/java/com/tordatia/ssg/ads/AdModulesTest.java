/*
 * Calls the React methods of the AdColony, Vungle, Audience Network interstitial, Pollfish and
 * ironSource ad modules directly and checks the device events they emit. The helpers reduce each
 * event to its placementId and status, so an event with an empty placementId shows as a leading
 * space. They also wait until at least a given count of events of one name has been recorded. The
 * tests cover initialising with privacy consent, loading before initialisation, showing loaded and
 * unloaded placements, and the order of show events. The last test reads a private field by
 * reflection and checks that the ironSource banner holder stays a single instance until destroyed.
 */
package com.tordatia.ssg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.facebook.react.bridge.ReadableMap;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.tordatia.ssg.AppTestBase;
import com.tordatia.ssg.R;
import com.vungle.warren.Vungle;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdModulesTest extends AppTestBase {

    /** "placementId status" of each device event of that name, in order. */
    private List<String> statuses(String eventName) {
        List<String> statuses = new ArrayList<>();
        for (Object data : events(eventName)) {
            ReadableMap event = (ReadableMap) data;
            // Both keys are read as strings, so the list lines up one-to-one with the recorded
            // events in the order they were emitted.
            statuses.add(event.getString("placementId") + " " + event.getString("status"));
        }
        return statuses;
    }

    private void idleUntilEvents(String eventName, int count) {
        // Waits for at least count events, so a surplus event arriving later still shows up in the
        // equality checks that follow.
        idleUntil(() -> events(eventName).size() >= count);
    }

    @Test
    public void adColonyInitSDKSetsTheConsentStringsOnceAndASecondCallOnlyReEmitsSdkInit() {
        startApp();
        AdColonyManager adColony = module("AdColonyManager");

        // This first call fixes the consent options checked below: GDPR required, CCPA and COPPA
        // not.
        adColony.initSDK("gdpr", true, false);
        // Called again with other values, the module only emits sdkInit a second time; the options
        // keep what the first call set.
        adColony.initSDK("ccpa", false, true);

        assertEquals(Arrays.asList(" sdkInit", " sdkInit"), statuses("adcolony:init"));
        AdColonyAppOptions options = AdColony.getAppOptions();
        assertTrue(options.getPrivacyFrameworkRequired("GDPR"));
        assertFalse(options.getPrivacyFrameworkRequired("CCPA"));
        assertFalse(options.getPrivacyFrameworkRequired("COPPA"));
        // These consent strings come from the first call's arguments, unchanged by the second
        // call.
        assertEquals(Arrays.asList("0", "0", "1"), Arrays.asList(options.getPrivacyConsentString("GDPR"),
                options.getPrivacyConsentString("CCPA"), options.getPrivacyConsentString("COPPA")));
    }

    @Test
    public void adColonyLoadBeforeInitInitialisesAndAShownAdEndsOnceThroughTheRewardListener() {
        startApp();
        AdColonyManager adColony = module("AdColonyManager");

        // Nothing is loaded yet, so this show produces the first adError in the show_ad list
        // checked below.
        adColony.showAd("vz1");
        // Loading before initialisation first initialises the SDK, which emits the single sdkInit.
        adColony.loadAd("vz1");
        // An empty zone id is answered with adNoFill, reported with an empty placement.
        adColony.loadAd("");
        idleUntilEvents("adcolony:load_ad", 2);
        assertEquals(Arrays.asList(" sdkInit"), statuses("adcolony:init"));
        assertEquals(Arrays.asList("vz1 adLoaded", " adNoFill"), statuses("adcolony:load_ad"));

        adColony.showAd("vz1");
        // Waits for the close event that the shown ad sends when it ends.
        idleUntilEvents("adcolony:close_ad", 1);
        // The reward removed the shown ad, so it can't be shown again.
        adColony.showAd("vz1");
        // Three show events: the error before loading, the end of the played ad, and the error
        // after the reward removed it.
        assertEquals(Arrays.asList("vz1 adError", "vz1 adEnded", "vz1 adError"), statuses("adcolony:show_ad"));
        assertEquals(Arrays.asList("vz1 adEnded"), statuses("adcolony:close_ad"));
    }

    @Test
    public void vungleInitSDKPassesTheGdprConsentAndEmitsSdkInitOnceInitialisedAndAgainOnARepeatCall() {
        startApp();
        VungleManager vungle = module("VungleManager");

        // With the second argument true, GDPR consent reaches the SDK as OPTED_IN once
        // initialisation finishes.
        vungle.initSDK("gdpr", true, "v1", false);
        idleUntilEvents("vungle:init", 1);
        assertTrue(Vungle.isInitialized());
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus());
        // On an already initialised SDK this false value does not change the CCPA status, though
        // sdkInit is emitted again.
        vungle.initSDK("ccpa", false, null, false);

        assertEquals(Arrays.asList(" sdkInit", " sdkInit"), statuses("vungle:init"));
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getCCPAStatus());
        // A refusal reaches an SDK not yet initialised.
        Vungle.reset();
        vungle.initSDK("ccpa", false, null, false);
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getCCPAStatus());
    }

    @Test
    public void vungleLoadBeforeInitReportsSdkNotInitialisedAndInitialisesThenLoads() {
        startApp();
        VungleManager vungle = module("VungleManager");

        // A load before any init is answered with adSdkNotInitialized and also starts
        // initialisation, whose sdkInit is awaited next.
        vungle.loadAd("p1");
        idleUntilEvents("vungle:init", 1);
        assertEquals(Arrays.asList("p1 adSdkNotInitialized"), statuses("vungle:load_ad"));
        assertEquals(Arrays.asList(" sdkInit"), statuses("vungle:init"));

        // Now initialised, the same placement loads, while the empty placement id is answered with
        // invalidAdConfig.
        vungle.loadAd("p1");
        vungle.loadAd("");
        // The count of three includes the earlier adSdkNotInitialized event.
        idleUntilEvents("vungle:load_ad", 3);
        assertEquals(Arrays.asList("p1 adSdkNotInitialized", "p1 adLoaded", " invalidAdConfig"),
                statuses("vungle:load_ad"));
    }

    @Test
    public void vungleShowAdPlaysOnlyALoadedPlacementAndTellsAnEndFromASkip() {
        startApp();
        VungleManager vungle = module("VungleManager");
        vungle.initSDK(null, false, null, false);
        idleUntilEvents("vungle:init", 1);

        // Nothing is loaded yet, so this first show reports adUnavailable.
        vungle.showAd("p1");
        // Each round loads and then shows. The awaited show count is shown + 1 because the
        // adUnavailable event is already there: 2 after round one, 3 after round two.
        for (int shown = 1; shown <= 2; shown++) {
            vungle.loadAd("p1");
            idleUntilEvents("vungle:load_ad", shown);
            // Only the second round's ad is skipped, so the rounds end with adEnded and then
            // adSkipped.
            if (shown == 2) Vungle.skipNextAd();
            vungle.showAd("p1");
            idleUntilEvents("vungle:show_ad", shown + 1);
        }

        assertEquals(Arrays.asList("p1 adUnavailable", "p1 adEnded", "p1 adSkipped"), statuses("vungle:show_ad"));
    }

    @Test
    public void fanShowAdOfALoadedAdShowsItAndAnErrorCodeMapsToItsStatus() {
        startApp();
        FANInterstitialManager fan = module("FANInterstitialManager");

        // Loaded first, the ad is then shown and reports started, impression and ended in that
        // order.
        fan.loadAd("app_p1");
        idleUntilEvents("fan:load_ad", 1);
        fan.showAd("app_p1");
        idleUntilEvents("fan:show_ad", 3);
        assertEquals(Arrays.asList("app_p1 adStarted", "app_p1 adImpression", "app_p1 adEnded"),
                statuses("fan:show_ad"));

        // A failed load clears the loading flag, so the next load goes out.
        fan.loadAd("bad");
        idleUntilEvents("fan:load_ad", 2);
        fan.loadAd("app_p2");
        idleUntilEvents("fan:load_ad", 3);
        assertEquals(Arrays.asList("app_p1 adLoaded", "bad invalidAdConfig", "app_p2 adLoaded"),
                statuses("fan:load_ad"));

        // A load cut short by the host's destroy does not block the next one.
        fan.loadAd("app_p3");
        // Destroy comes while app_p3 may still be loading; the fourth load event checked below
        // must belong to app_p4.
        fan.onHostDestroy();
        fan.loadAd("app_p4");
        idleUntilEvents("fan:load_ad", 4);
        assertEquals("app_p4 adLoaded", statuses("fan:load_ad").get(3));
    }

    @Test
    public void fanShowAdBeforeALoadLoadsAndThenShowsEachTime() {
        startApp();
        FANInterstitialManager fan = module("FANInterstitialManager");

        // Each show without a loaded ad first loads it and then plays it, so each round adds one
        // load event and three show events: 3 after round one, 6 after round two.
        for (int shown = 1; shown <= 2; shown++) {
            fan.showAd("app_p1");
            idleUntilEvents("fan:show_ad", 3 * shown);
        }

        assertEquals(Arrays.asList("app_p1 adLoaded", "app_p1 adLoaded"), statuses("fan:load_ad"));
        assertEquals(Arrays.asList("app_p1 adStarted", "app_p1 adImpression", "app_p1 adEnded",
                "app_p1 adStarted", "app_p1 adImpression", "app_p1 adEnded"), statuses("fan:show_ad"));
    }

    @Test
    public void pollfishReadsItsAppIdAndTheIronSourceHolderKeepsOneBannerUntilDestroyed() throws Exception {
        startApp();
        // The field is private, so reflection reads the value the module holds, which must equal
        // the app's string resource.
        Field appId = PollfishManager.class.getDeclaredField("APP_ID");
        appId.setAccessible(true);
        assertEquals(app.getString(R.string.POLLFISH_APP_ID), appId.get(module("PollfishManager")));

        IronSrcBannerStateManager.createInstance();
        IronSrcBannerStateManager holder = IronSrcBannerStateManager.getInstance();
        // A second createInstance keeps the first holder rather than replacing it.
        IronSrcBannerStateManager.createInstance();
        assertSame(holder, IronSrcBannerStateManager.getInstance());
        // With no banner set, the holder counts as destroyed.
        assertTrue(holder.isBannerDestroyed());
        IronSourceBannerLayout banner = new IronSourceBannerLayout(app);
        holder.setBanner(banner);
        assertFalse(holder.isBannerDestroyed());
        // Destroying the banner itself, not the holder, is what the holder then reports.
        banner.destroyBanner();
        assertTrue(holder.isBannerDestroyed());

        // destroy clears the single instance, so getInstance returns null afterwards.
        holder.destroy();
        assertNull(IronSrcBannerStateManager.getInstance());
    }
}
