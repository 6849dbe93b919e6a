// Stand-in for React Native's ReactContextBaseJavaModule: a native module bound to the app's
// ReactApplicationContext. Its @ReactMethod methods are what JavaScript calls.
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

import javax.annotation.Nullable;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    @Nullable
    protected final Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }

    /**
     * Values that JavaScript reads as constants of the module; none by default.
     */
    @Nullable
    public Map<String, Object> getConstants() {
        return null;
    }
}
