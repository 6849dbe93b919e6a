package com.tordatia.ssg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.impl.WorkManagerImpl;

import com.adcolony.sdk.AdColony;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.tordatia.ssg.stepcounter.database.StepChunkDB;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs a test in a fresh app: the process-wide state that outlives one Robolectric application
 * (the database singleton, WorkManager, the ad SDKs) is cleared first, the framework's clock is
 * set to the real time and the package is signed, as on a device. startApp starts MainActivity
 * as the launcher does and records every call the app makes to JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainApplication app;
    protected ActivityController<MainActivity> activityController;
    protected ReactApplicationContext reactContext;
    /** Each call to a JavaScript module: module, method and arguments. */
    protected final List<Object[]> jsCalls = new CopyOnWriteArrayList<>();
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void resetProcessState() throws Exception {
        // The framework's clock (Robolectric's, which starts at the epoch) reads the real time, as
        // the app's own calls to System.currentTimeMillis do.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        StepChunkDB.destroyInstance();
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Vungle.reset();
        AdColony.reset();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Installed as on a device: signed (Robolectric installs the package with no certificate).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(app.getPackageName().getBytes(StandardCharsets.UTF_8))};
    }

    @After
    public void stopBackground() {
        background.shutdownNow();
    }

    protected MainActivity startApp() {
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        reactContext = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        CatalystInstance instance = reactContext.getCatalystInstance();
        instance.setJSCallListener((module, method, args) -> jsCalls.add(new Object[]{module, method, args}));
        return activityController.get();
    }

    /** Gives the device the step-counter sensor that high-accuracy counting needs. */
    protected void addStepCounterSensor() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
    }

    @SuppressWarnings("unchecked")
    protected <T extends NativeModule> T module(String name) {
        return (T) reactContext.getCatalystInstance().getNativeModule(name);
    }

    /** The data of each device event of that name, in order. */
    protected List<Object> events(String eventName) {
        List<Object> data = new CopyOnWriteArrayList<>();
        for (Object[] call : jsCalls) {
            Object[] args = (Object[]) call[2];
            if ("emit".equals(call[1]) && eventName.equals(args[0])) data.add(args[1]);
        }
        return data;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the call off the main thread, as database work must, and waits for its result. */
    protected <T> T offMain(Callable<T> call) throws Exception {
        java.util.concurrent.Future<T> future = background.submit(call);
        idleUntil(future::isDone);
        return future.get();
    }

    /** Calls a @ReactMethod with a new promise and waits until the promise is settled. */
    protected static TestPromise call(Consumer<TestPromise> method) {
        TestPromise promise = new TestPromise();
        method.accept(promise);
        return promise.await();
    }

    /** A JavaScript promise that records how it was settled. */
    public static class TestPromise implements Promise {
        public volatile boolean settled;
        public volatile Object value;
        public volatile Throwable error;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(Throwable throwable) {
            this.error = throwable;
            settled = true;
        }

        public TestPromise await() {
            idleUntil(() -> settled);
            return this;
        }
    }
}
