// Stand-in for Play in-app updates' AppUpdateManagerFactory (app-store stand-in): one
// LocalAppUpdateManager per app.
package com.google.android.play.core.appupdate;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public final class AppUpdateManagerFactory {
    private static final Map<Context, LocalAppUpdateManager> MANAGERS = new WeakHashMap<>();

    private AppUpdateManagerFactory() {
    }

    public static synchronized AppUpdateManager create(Context context) {
        return MANAGERS.computeIfAbsent(context.getApplicationContext(), app -> new LocalAppUpdateManager());
    }
}
