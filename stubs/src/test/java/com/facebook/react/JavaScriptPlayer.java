// Part of the React Native stand-in: plays the JavaScript side of the app from standard input. It
// starts the claim server stand-in on this machine and the app under Robolectric through
// MainActivity, then reads lines such as
//     StepCounter.setTotalSteps 120 false
//     SSGMisc.constants
// calls that module's @ReactMethod with the arguments (JSON values; a trailing Promise is
// supplied) and prints the promise's resolve or reject, what a method returns, each device or view
// event the app emits, and a module's getConstants for Module.constants.
package com.facebook.react;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.tordatia.ssg.MainActivity;
import com.tordatia.ssg.claimserver.ClaimServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptPlayer {
    private static final String END = "\u0000end";
    private static final int CLAIM_SERVER_PORT = 9004;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(JavaScriptPlayer.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        ClaimServer claimServer = ClaimServer.start(CLAIM_SERVER_PORT);
        try {
            // The framework's clock (Robolectric's, which starts at the epoch) reads the real time,
            // as the app's own calls to System.currentTimeMillis do.
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            Application app = RuntimeEnvironment.getApplication();
            // Installed as on a device: signed (Robolectric installs the package with no certificate).
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(app.getPackageName().getBytes(StandardCharsets.UTF_8))};
            // The user has allowed what the app asks for (on a device, JavaScript asks through React
            // Native's own permission module).
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                    app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            Robolectric.buildActivity(MainActivity.class).setup();
            ReactContext context = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                    .getCurrentReactContext();
            CatalystInstance instance = context.getCatalystInstance();
            instance.setJSCallListener((module, method, callArgs) -> System.out.println(
                    ("emit".equals(method) ? "event " : "view-event ") + join(callArgs)));
            System.out.println("ready: " + instance.getNativeModules().size() + " modules");
            BlockingQueue<String> lines = readLines();
            for (String line = lines.take(); !END.equals(line); line = nextLine(lines)) {
                if (!line.trim().isEmpty()) play(instance, line.trim());
            }
        } finally {
            claimServer.stop();
        }
    }

    private static BlockingQueue<String> readLines() {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        return lines;
    }

    /** Waits for the next line, running the main looper meanwhile so that events come through. */
    private static String nextLine(BlockingQueue<String> lines) throws InterruptedException {
        String line;
        while ((line = lines.poll(20, TimeUnit.MILLISECONDS)) == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return line;
    }

    private static void play(CatalystInstance instance, String line) {
        try {
            String call = line.split("\\s+", 2)[0];
            int dot = call.indexOf('.');
            if (dot < 0) throw new IllegalArgumentException("expected Module.method, got " + call);
            NativeModule module = instance.getNativeModule(call.substring(0, dot));
            if (module == null) throw new IllegalArgumentException("no module " + call.substring(0, dot));
            String methodName = call.substring(dot + 1);
            if (methodName.equals("constants")) {
                Map<String, Object> constants = ((com.facebook.react.bridge.ReactContextBaseJavaModule) module).getConstants();
                System.out.println(call + " " + (constants == null ? null : new JSONObject(constants)));
                return;
            }
            List<Object> args = parseArgs(line.substring(call.length()));
            Method method = findMethod(module.getClass(), methodName);
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            PrintingPromise promise = null;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    values[i] = promise = new PrintingPromise(call);
                } else {
                    values[i] = convert(i < args.size() ? args.get(i) : null, types[i]);
                }
            }
            method.setAccessible(true);
            Object returned = method.invoke(module, values);
            if (method.getReturnType() != void.class) System.out.println(call + " return " + format(returned));
            long deadline = System.currentTimeMillis() + 15_000;
            while (promise != null && !promise.settled && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            if (promise != null && !promise.settled) System.out.println(call + " pending");
            // Lets the work the call started in the background land before the next line, as the
            // time between two calls of JavaScript would.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            System.out.println("error: " + line + ": " + e.getCause());
        } catch (Exception e) {
            System.out.println("error: " + line + ": " + e.getMessage());
        }
    }

    private static Method findMethod(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) return method;
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + name + " in " + type.getSimpleName());
    }

    private static List<Object> parseArgs(String text) throws Exception {
        List<Object> args = new ArrayList<>();
        JSONTokener tokener = new JSONTokener(text);
        while (tokener.nextClean() != '\0') {
            tokener.back();
            args.add(tokener.nextValue());
        }
        return args;
    }

    private static Object convert(Object value, Class<?> type) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            if (type.isPrimitive()) throw new IllegalArgumentException("missing " + type + " argument");
            return null;
        }
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == long.class || type == Long.class) return ((Number) value).longValue();
        if (type == float.class || type == Float.class) return ((Number) value).floatValue();
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        if (type == boolean.class || type == Boolean.class) return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        if (type == String.class) return value.toString();
        if (type == ReadableMap.class) return toMap((JSONObject) value);
        if (type == ReadableArray.class) return toArray((JSONArray) value);
        throw new IllegalArgumentException("can't pass " + value + " as " + type.getSimpleName());
    }

    private static WritableNativeMap toMap(JSONObject json) throws Exception {
        WritableNativeMap map = new WritableNativeMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) map.putMap(key, toMap((JSONObject) value));
            else if (value instanceof JSONArray) map.putArray(key, toArray((JSONArray) value));
            else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) map.putInt(key, (Integer) value);
            else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else if (value == JSONObject.NULL) map.putNull(key);
            else map.putString(key, value.toString());
        }
        return map;
    }

    private static WritableNativeArray toArray(JSONArray json) throws Exception {
        WritableNativeArray array = new WritableNativeArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value instanceof JSONObject) array.pushMap(toMap((JSONObject) value));
            else if (value instanceof JSONArray) array.pushArray(toArray((JSONArray) value));
            else if (value instanceof Boolean) array.pushBoolean((Boolean) value);
            else if (value instanceof Integer) array.pushInt((Integer) value);
            else if (value instanceof Number) array.pushDouble(((Number) value).doubleValue());
            else if (value == JSONObject.NULL) array.pushNull();
            else array.pushString(value.toString());
        }
        return array;
    }

    private static String format(Object value) {
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }

    private static String join(Object[] values) {
        StringBuilder text = new StringBuilder();
        for (Object value : values) text.append(text.length() == 0 ? "" : " ").append(format(value));
        return text.toString();
    }

    private static class PrintingPromise implements Promise {
        private final String call;
        volatile boolean settled;

        PrintingPromise(String call) {
            this.call = call;
        }

        @Override
        public void resolve(Object value) {
            if (settled) return;
            settled = true;
            System.out.println(call + " resolve " + format(value));
        }

        @Override
        public void reject(Throwable throwable) {
            if (settled) return;
            settled = true;
            System.out.println(call + " reject " + throwable);
        }
    }
}
