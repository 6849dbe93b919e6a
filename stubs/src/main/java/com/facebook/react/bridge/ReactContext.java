// Stand-in for React Native's ReactContext: the Android context of the React instance. It keeps the
// current activity and the listeners that modules register for lifecycle and activity results, and
// hands JavaScript modules out of its CatalystInstance.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nullable;

public class ReactContext extends ContextWrapper {
    private final CopyOnWriteArraySet<LifecycleEventListener> lifecycleEventListeners =
            new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<ActivityEventListener> activityEventListeners =
            new CopyOnWriteArraySet<>();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private CatalystInstance catalystInstance;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        this.catalystInstance = catalystInstance;
    }

    public CatalystInstance getCatalystInstance() {
        return catalystInstance;
    }

    public boolean hasActiveCatalystInstance() {
        return catalystInstance != null;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (catalystInstance == null) {
            throw new IllegalStateException("Tried to access a JS module before the React instance was fully set up");
        }
        return catalystInstance.getJSModule(jsInterface);
    }

    /**
     * This only records the listener; when the host is already resumed, the public ReactContext
     * also calls the new listener's onHostResume at once, which this stub never does since it
     * keeps no lifecycle state.
     */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.remove(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.remove(listener);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void onHostResume(@Nullable Activity activity) {
        currentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostDestroy();
        }
        currentActivity = new WeakReference<>(null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onNewIntent(intent);
        }
    }

    public void runOnUiQueueThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
