// Stand-in for React Native's ViewManager: makes the native views of one JavaScript component.
package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

import javax.annotation.Nullable;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        // Only creates the view; React Native also adds event emitters here.
        return createViewInstance(reactContext);
    }

    public void onDropViewInstance(T view) {
    }

    @Nullable
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    @Nullable
    public Map<String, Integer> getCommandsMap() {
        return null;
    }
}
