/*
 * Exercises the in-app update module against the update manager the Play Core factory creates.
 * Before each call, the tests set that manager's update, install state, flow result and
 * reachability. Promise-taking React methods are called by reflection with a TestPromise, and
 * answer waits for the value it settles with. Flexible progress is read from flexible_update
 * events, each reduced to its status plus downloaded/total bytes. The tests cover constants and
 * staleness, immediate flows resolved from the activity result, errors when there is no update or
 * the store is unreachable, flexible download and install, and resuming a flow in progress.
 */
package com.tordatia.ssg.appupdate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.LocalAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.tordatia.ssg.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppUpdateTest extends AppTestBase {
    /**
     * Taken from the same factory as the module, and cast so each test can set the update, install
     * state and flow result directly.
     */
    private LocalAppUpdateManager store;
    private AppUpdateModule appUpdate;

    @Before
    public void start() {
        startApp();
        store = (LocalAppUpdateManager) AppUpdateManagerFactory.create(app);
        appUpdate = module("AppUpdate");
    }

    /** Calls the module's @ReactMethod as React Native does, private or not. */
    private void call(String name, Object... args) throws Exception {
        // Matches on name and argument count only; argument types are not checked, so args must
        // fit the first matching method found.
        for (Method method : AppUpdateModule.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Lets private methods be called as well as public ones.
                method.setAccessible(true);
                // An exception thrown inside the method reaches the test wrapped in
                // InvocationTargetException.
                method.invoke(appUpdate, args);
                return;
            }
        }
        // A name with no method of that argument count fails the test.
        throw new NoSuchMethodException(name);
    }

    private Object answer(String name) throws Exception {
        TestPromise promise = new TestPromise();
        // The named method must take just the promise; await blocks until it is settled, and the
        // resolved value is returned.
        call(name, promise);
        return promise.await().value;
    }

    private String status(Object event) {
        ReadableMap map = (ReadableMap) event;
        // Byte counts arrive as doubles and print as whole numbers after the cast to long, giving
        // "<status> 2000/4000". Events without bytesDownloaded print the status alone.
        return map.getInt("status") + (map.hasKey("bytesDownloaded")
                ? " " + (long) map.getDouble("bytesDownloaded") + "/" + (long) map.getDouble("totalBytesToDownload") : "");
    }

    @Test
    public void constantsAvailabilityStalenessAndUpdateTypesAnswerFromTheStore() throws Exception {
        Map<String, Object> constants = appUpdate.getConstants();
        // The constants reuse the Play Core and Activity values, so JavaScript can compare results
        // against them.
        assertEquals(InstallStatus.DOWNLOADED, constants.get("DOWNLOADED"));
        assertEquals(Activity.RESULT_OK, constants.get("UPDATE_STARTED"));
        assertEquals(Activity.RESULT_CANCELED, constants.get("UPDATE_CANCELED"));
        // With no update set, the store answers: nothing available, not stale, and no update type
        // allowed.
        assertEquals(false, answer("isUpdateAvailable"));
        assertEquals(false, answer("isUpdateStale"));
        ReadableMap types = (ReadableMap) answer("availableUpdateTypes");
        assertEquals(false, types.getBoolean("immediate") || types.getBoolean("flexible"));

        // With 15 days of staleness the update is stale, 14 is not, and a null staleness is
        // answered as not stale.
        store.setUpdate(UpdateAvailability.UPDATE_AVAILABLE, 15, AppUpdateType.FLEXIBLE);
        assertEquals(true, answer("isUpdateAvailable"));
        assertEquals(true, answer("isUpdateStale"));
        types = (ReadableMap) answer("availableUpdateTypes");
        assertEquals(false, types.getBoolean("immediate"));
        assertEquals(true, types.getBoolean("flexible"));
        store.setUpdate(UpdateAvailability.UPDATE_AVAILABLE, 14, AppUpdateType.FLEXIBLE);
        assertEquals(false, answer("isUpdateStale"));
        store.setUpdate(UpdateAvailability.UPDATE_AVAILABLE, null, AppUpdateType.FLEXIBLE);
        assertEquals(false, answer("isUpdateStale"));
    }

    @Test
    public void immediateUpdateResolvesFromTheActivityResultAndIsStoredAsTheUpdateType() throws Exception {
        store.setUpdate(UpdateAvailability.UPDATE_AVAILABLE, 3, AppUpdateType.IMMEDIATE);
        // Canceled gives Canceled, result code 1 gives Failed, and RESULT_OK gives Updated.
        store.setUpdateFlowResult(Activity.RESULT_CANCELED);
        TestPromise canceled = new TestPromise();
        // Called directly rather than through answer, so its promise stays reachable for the check
        // at the end.
        call("startImmediateUpdate", canceled);
        assertEquals("Canceled", ((ReadableMap) canceled.await().value).getString("result"));
        store.setUpdateFlowResult(1);
        assertEquals("Failed", ((ReadableMap) answer("startImmediateUpdate")).getString("result"));
        store.setUpdateFlowResult(Activity.RESULT_OK);
        assertEquals("Updated", ((ReadableMap) answer("startImmediateUpdate")).getString("result"));
        // A started immediate flow records IMMEDIATE as the module's update type.
        assertEquals(AppUpdateType.IMMEDIATE, appUpdate.getUpdateType());
        // A later flow's result leaves an earlier flow's promise as it was settled.
        assertEquals("Canceled", ((ReadableMap) canceled.value).getString("result"));
    }

    @Test
    public void anUpdateThatCannotStartRejectsOrEmitsAnError() throws Exception {
        TestPromise noUpdate = new TestPromise();
        call("startImmediateUpdate", noUpdate);
        // With no update set, the immediate flow rejects and the update type remains FLEXIBLE.
        assertEquals("Immediate update not started", noUpdate.await().error.getMessage());
        assertEquals(AppUpdateType.FLEXIBLE, appUpdate.getUpdateType());

        // With the store unreachable, both promise methods reject with the same message.
        // startFlexibleUpdate, which takes no promise, instead emits the message as the error
        // field of a flexible_update event.
        store.setStoreReachable(false);
        for (String name : new String[]{"startImmediateUpdate", "resumeUpdate"}) {
            TestPromise promise = new TestPromise();
            call(name, promise);
            // The method name is the assertion message, so a failure says which call broke.
            assertEquals(name, "Install Error: the store is not reachable", promise.await().error.getMessage());
        }
        call("startFlexibleUpdate");
        idleUntil(() -> events("flexible_update").size() == 1);
        assertEquals("Install Error: the store is not reachable", ((ReadableMap) events("flexible_update").get(0)).getString("error"));
    }

    @Test
    public void flexibleUpdateEmitsItsProgressAndInstallsWhenDownloaded() throws Exception {
        store.setUpdate(UpdateAvailability.UPDATE_AVAILABLE, 3, AppUpdateType.FLEXIBLE);
        // A download already under way at 200 of 4000 bytes makes the update read as downloading
        // and not ready.
        store.setInstallState(InstallStatus.DOWNLOADING, 200, 4000);
        assertEquals(true, answer("isFlexibleUpdateDownloading"));
        assertEquals(false, answer("isFlexibleUpdateReady"));
        // Set to IMMEDIATE so the check after the flow shows startFlexibleUpdate switching it to
        // FLEXIBLE.
        appUpdate.setUpdateType(AppUpdateType.IMMEDIATE);

        call("startFlexibleUpdate");

        idleUntil(() -> events("flexible_update").size() == 5);
        List<String> statuses = new CopyOnWriteArrayList<>();
        for (Object event : events("flexible_update")) statuses.add(status(event));
        // The first event carries the activity result code rather than an install status; the
        // download then reports 2000 and 4000 of 4000 bytes.
        assertEquals(Arrays.asList(Activity.RESULT_OK + "", InstallStatus.PENDING + "", InstallStatus.DOWNLOADING + " 2000/4000",
                InstallStatus.DOWNLOADING + " 4000/4000", InstallStatus.DOWNLOADED + ""), statuses);
        // Install-state events carry an error field beside the status; here it is 0.
        assertEquals(0, ((ReadableMap) events("flexible_update").get(1)).getInt("error"));
        assertEquals(AppUpdateType.FLEXIBLE, appUpdate.getUpdateType());
        assertEquals(true, answer("isFlexibleUpdateReady"));
        assertEquals(false, answer("isFlexibleUpdateDownloading"));

        // Installing adds two events; the second, seventh overall, must be INSTALLED.
        call("installUpdate");
        idleUntil(() -> events("flexible_update").size() == 7);
        assertEquals(InstallStatus.INSTALLED + "", status(events("flexible_update").get(6)));
    }

    @Test
    public void aFlexibleUpdateStartedAgainReportsEachStateOnce() throws Exception {
        store.setUpdate(UpdateAvailability.UPDATE_AVAILABLE, 3, AppUpdateType.FLEXIBLE);
        call("startFlexibleUpdate");
        idleUntil(() -> events("flexible_update").size() == 5);
        call("startFlexibleUpdate");
        // The wait allows more than ten, so a state reported twice by the second run would push
        // the exact count past ten and fail.
        idleUntil(() -> events("flexible_update").size() >= 10);
        assertEquals(10, events("flexible_update").size());
    }

    @Test
    public void resumeUpdateRestartsTheStoredKindOfFlowOnlyWhileOneIsInProgress() throws Exception {
        List<Integer> requestCodes = new CopyOnWriteArrayList<>();
        // Collects the request code of each activity result delivered to the React context.
        reactContext.addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                requestCodes.add(requestCode);
            }
        });
        store.setUpdate(UpdateAvailability.UPDATE_AVAILABLE, 3, AppUpdateType.IMMEDIATE, AppUpdateType.FLEXIBLE);
        // With the update only available and not in progress, no flow restarts, as the two request
        // codes collected at the end show.
        assertEquals("resumed", answer("resumeUpdate"));
        assertEquals(AppUpdateType.FLEXIBLE, appUpdate.getUpdateType());

        store.setUpdate(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, 3, AppUpdateType.IMMEDIATE, AppUpdateType.FLEXIBLE);
        // In progress with the stored FLEXIBLE type, the flexible flow restarts.
        assertEquals("resumed", answer("resumeUpdate"));
        appUpdate.setUpdateType(AppUpdateType.IMMEDIATE);
        // After switching to IMMEDIATE the immediate flow restarts. The codes come back in call
        // order: 902 for the flexible restart, then 901 for the immediate one.
        assertEquals("resumed", answer("resumeUpdate"));
        idleUntil(() -> requestCodes.size() == 2);
        assertEquals(Arrays.asList(902, 901), requestCodes);
    }
}
