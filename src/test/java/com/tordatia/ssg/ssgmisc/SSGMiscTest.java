/*
 * Exercises the native module registered as "SSGMisc" inside a started app under Robolectric, and
 * reads each answer through a TestPromise. Each test starts the app and fetches the module. It
 * then sets up device state through Robolectric shadows of the package manager, activity,
 * connectivity, audio, usage-stats, power and window services. Finally it checks what the module's
 * methods resolve or change. Tests that reach Play services call the module off the main thread.
 * The settings tests register fake settings screens first, because the module starts a screen only
 * when one resolves.
 */
package com.tordatia.ssg.ssgmisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.tordatia.ssg.AppTestBase;
import com.tordatia.ssg.MainActivity;
import com.tordatia.ssg.ssgutils.EncryptUtils;
import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;
import com.tordatia.ssg.ssgutils.SharedPrefKeys;
import com.tordatia.ssg.stepcounter.PATForegroundService;
import com.tordatia.ssg.stepcounter.StepForegroundService;
import com.tordatia.ssg.stepcounter.utils.ClaimForegroundService;
import com.tordatia.ssg.stepcounter.utils.StepUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

public class SSGMiscTest extends AppTestBase {

    /**
     * Turns a promise-taking module method into a plain call by blocking in await until the
     * promise settles, so methods that answer later on another thread are still caught. Callers
     * compare the result as an Object, so a Boolean answer is checked against true or false.
     */
    private static Object answer(Consumer<TestPromise> call) {
        TestPromise promise = new TestPromise();
        call.accept(promise);
        return promise.await().value;
    }

    /** An app that answers the settings action (and data scheme, if any). */
    private ComponentName settingsScreen(String action, String scheme) {
        // The component's class name is the action string itself; it only has to differ per screen
        // so that tests can compare what a started intent resolves to.
        ComponentName screen = new ComponentName("com.android.settings", action);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents resolve only to filters carrying CATEGORY_DEFAULT, so without this the
        // screen would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // An intent that carries data such as package:<name> matches only a filter declaring that
        // scheme, while a null scheme leaves the filter for intents without data.
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
        return screen;
    }

    @Test
    public void constantsReportTheInstallTheEncryptedSignatureAndNoHook() throws Exception {
        startApp();
        SSGMiscModule misc = module("SSGMisc");

        Map<String, Object> constants = misc.getConstants();

        // No installer of com.android.vending is set here, so the install counts as sideloaded,
        // unlike in the next test; no hook process or duplicate package is arranged.
        assertEquals(true, constants.get("isSideLoaded"));
        assertEquals(false, constants.get("isRooted"));
        assertEquals(false, constants.get("hasDuplicate"));
        // timeID is rebuilt the same way here: a SHA digest of the first signing certificate,
        // Base64 without line wraps, then encrypted with the app's secret key and Base64 encoded
        // again. Any change to the digest, flags or key in the module must be mirrored here.
        byte[] signature = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature), Base64.NO_WRAP);
        assertEquals(Base64.encodeToString(EncryptUtils.encryptMsg(hash, EncryptUtils.getSecretKey(app)), Base64.NO_WRAP),
                constants.get("timeID"));
    }

    @Test
    public void aStoreInstallIsNotSideloadedAFridaServerIsAHookAndAnUnknownPackageHasNoTimeId() {
        startApp();
        SSGMiscModule misc = module("SSGMisc");
        // The Play Store package as installer makes isSideLoaded false.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // A running service whose process field is re.fridaserver64 is enough to turn isRooted
        // true; no other field of the service info is set.
        ActivityManager.RunningServiceInfo frida = new ActivityManager.RunningServiceInfo();
        frida.process = "re.fridaserver64";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(frida));

        Map<String, Object> constants = misc.getConstants();

        assertEquals(false, constants.get("isSideLoaded"));
        assertEquals(true, constants.get("isRooted"));
        // getTimeID is static and takes any Context; overriding only getPackageName points the
        // signature lookup at a package that is not installed, and the module then answers the
        // literal "failed" rather than throwing.
        assertEquals("failed", SSGMiscModule.getTimeID(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tordatia.ssg.copy";
            }
        }));
    }

    @Test
    public void isInternetConnectedOnlyWithAConnectedActiveNetwork() {
        startApp();
        SSGMiscModule misc = module("SSGMisc");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Robolectric's default active network is connected, so the first call answers true.
        assertEquals(true, answer(misc::isInternetConnected));
        // A network that exists but is still CONNECTING counts as offline, as does a null active
        // network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertEquals(false, answer(misc::isInternetConnected));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(false, answer(misc::isInternetConnected));
    }

    @Test
    public void initialNotificationIsAnsweredOnce() {
        startApp();
        SSGMiscModule misc = module("SSGMisc");
        // The stored string is answered as it is and then cleared, so a second read answers the
        // empty string.
        SharedPreferencesUtil.setValue(SharedPrefKeys.INITIAL_NOTIFICATION, "{\"action\":\"open_store\"}", app);

        assertEquals("{\"action\":\"open_store\"}", answer(misc::getInitialNotification));
        assertEquals("", answer(misc::getInitialNotification));
    }

    @Test
    public void advertisingIdIsTheSameOnEachCallAndReferrerIsNullWithoutThePlayStore() throws Exception {
        startApp();
        SSGMiscModule misc = module("SSGMisc");

        // Off the main thread, as Play services wants; the id is read at once.
        Callable<Object> advertisingId = () -> {
            TestPromise promise = new TestPromise();
            misc.getAdvertisingId(promise);
            return promise.value;
        };
        // Two separate off-main calls must give the same non-empty id, so the module has to keep
        // the id stable across calls.
        String id = (String) offMain(advertisingId);
        assertFalse(id.isEmpty());
        assertEquals(id, offMain(advertisingId));
        // Without the Play Store, the answer is still a map that holds a referrer key set to null,
        // rather than a rejection or a map missing the key.
        ReadableMap referrer = (ReadableMap) answer(misc::getReferrer);
        assertTrue(referrer.hasKey("referrer") && referrer.isNull("referrer"));
    }

    @Test
    public void createNotificationChannelCreatesTheChannel() {
        startApp();
        SSGMiscModule misc = module("SSGMisc");
        // createNotificationChannel reads the keys id, name, importance and description;
        // importance takes the NotificationManager constants directly.
        WritableNativeMap options = new WritableNativeMap();
        options.putString("id", "rewards");
        options.putString("name", "Rewards");
        options.putInt("importance", NotificationManager.IMPORTANCE_HIGH);
        options.putString("description", "New rewards");

        // The promise's value is ignored; only the channel registered under the id "rewards" is
        // checked.
        answer(promise -> misc.createNotificationChannel(options, promise));

        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("rewards");
        assertEquals("Rewards", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("New rewards", channel.getDescription());
    }

    @Test
    public void callStateImeiPermissionsStandbyBucketAndBuildVersion() {
        startApp();
        SSGMiscModule misc = module("SSGMisc");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // The default audio mode answers false; only MODE_IN_CALL and MODE_IN_COMMUNICATION are
        // shown to count as an active call.
        assertEquals(false, answer(misc::isCallActive));
        audio.setMode(AudioManager.MODE_IN_CALL);
        assertEquals(true, answer(misc::isCallActive));
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        assertEquals(true, answer(misc::isCallActive));
        // getIMEI answers the empty string here, not a rejection.
        assertEquals("", answer(misc::getIMEI));

        // Permission names are the module's short keys. A denied location permission that has a
        // rationale to show answers "Denied". A denied camera without one answers "Blocked". An
        // unknown key resolves a message string instead of rejecting.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        assertEquals("Denied", answer(promise -> misc.getPermissionStatus("location", promise)));
        assertEquals("Blocked", answer(promise -> misc.getPermissionStatus("camera", promise)));
        assertEquals("No such permission found", answer(promise -> misc.getPermissionStatus("contacts", promise)));

        // The bucket is answered by its constant's name, so STANDBY_BUCKET_RARE becomes the string
        // "STANDBY_BUCKET_RARE".
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE);
        assertEquals("STANDBY_BUCKET_RARE", answer(misc::getAppStandbyBucket));
        // readMiVersion answers Build.VERSION.INCREMENTAL, set here through ShadowBuild.
        ShadowBuild.setVersionIncremental("V14.0.6.0");
        assertEquals("V14.0.6.0", answer(misc::readMiVersion));
    }

    @Test
    public void windowCallsChangeTheCurrentActivitysWindow() {
        MainActivity activity = startApp();
        SSGMiscModule misc = module("SSGMisc");
        Window window = activity.getWindow();
        // Set in advance so the test can show that setStatusBarTransparent clears
        // FLAG_TRANSLUCENT_STATUS.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The flag word is masked to FLAG_KEEP_SCREEN_ON alone, so other window flags cannot
        // affect the check.
        answer(misc::setScreenAwake);
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        answer(misc::removeScreenAwake);
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // These two calls return nothing and take effect later, so the looper is idled until the
        // status bar turns transparent before any result is checked.
        misc.setStatusBarTransparent();
        misc.setAppBgColor("#FF8800");
        idleUntil(() -> window.getStatusBarColor() == Color.TRANSPARENT);
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setAppBgColor parses the hex string and puts a ColorDrawable of that color behind the
        // decor view.
        assertEquals(Color.parseColor("#FF8800"), ((ColorDrawable) window.getDecorView().getBackground()).getColor());
    }

    @Test
    public void serviceChecksPingTheServiceAndAnswerItsStoredState() {
        startApp();
        SSGMiscModule misc = module("SSGMisc");
        // The checks answer the stored foreground flags: the step and claim flags are set true,
        // and the PAT flag is left unset, so it answers false.
        StepUtils stepUtils = new StepUtils(app);
        stepUtils.setForegroundState(true);
        stepUtils.setClaimForegroundState(true);

        assertEquals(true, answer(misc::isHighPowerServiceRunning));
        assertEquals(false, answer(misc::isPATServiceRunning));
        assertEquals(true, answer(misc::isClaimServiceRunning));
        // Each check also starts its service with the action PING_STEP_SERVICE, in the order the
        // checks ran; getNextStartedService takes them off one at a time.
        for (Class<?> service : new Class<?>[]{StepForegroundService.class, PATForegroundService.class, ClaimForegroundService.class}) {
            Intent ping = shadowOf(app).getNextStartedService();
            assertEquals(service.getName(), ping.getComponent().getClassName());
            assertEquals("PING_STEP_SERVICE", ping.getAction());
        }

        // Clearing empties the whole PREF_NAME file, including the foreground flags that StepUtils
        // reads.
        misc.clearAllSharedPreference();
        assertFalse(stepUtils.getForegroundState());
        assertTrue(app.getSharedPreferences(SharedPrefKeys.PREF_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void settingsCallsStartTheSettingsScreenOnlyWhereOneResolves() {
        startApp();
        SSGMiscModule misc = module("SSGMisc");

        // With no settings screen registered, none of the three calls starts an activity, and none
        // throws.
        misc.toAppSettings();
        misc.openGeneralSettings();
        answer(misc::openBatteryOptimisationSettings);
        assertNull(shadowOf(app).getNextStartedActivity());

        // toAppSettings sends package:<name> as its data, so the app-details screen needs the
        // package scheme.
        ComponentName appDetails = settingsScreen(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package");
        ComponentName general = settingsScreen(Settings.ACTION_SETTINGS, null);
        ComponentName battery = settingsScreen(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, null);
        misc.toAppSettings();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(appDetails, started.resolveActivity(app.getPackageManager()));
        assertEquals("package:" + app.getPackageName(), started.getDataString());
        misc.openGeneralSettings();
        assertEquals(general, shadowOf(app).getNextStartedActivity().resolveActivity(app.getPackageManager()));
        answer(misc::openBatteryOptimisationSettings);
        assertEquals(battery, shadowOf(app).getNextStartedActivity().resolveActivity(app.getPackageManager()));
        // Opening the battery screen for an app that is not yet exempt also shows exactly one
        // toast.
        assertEquals(1, ShadowToast.shownToastCount());
        // An app already exempt goes to its own settings page.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        answer(misc::openBatteryOptimisationSettings);
        assertEquals(appDetails, shadowOf(app).getNextStartedActivity().resolveActivity(app.getPackageManager()));
    }
}
