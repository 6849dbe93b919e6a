package com.tordatia.ssg.ssgutils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the app's one Volley request queue, made on first use with the application context.
 */
public class ApiManager {
    private static RequestQueue requestQueue;
    private static Context requestQueueContext;
    private final Context context;

    public ApiManager(Context context) {
        this.context = context.getApplicationContext();
    }

    private static synchronized RequestQueue getRequestQueue(Context appContext) {
        // A new application (as after a restart of the app process) gets its own queue.
        if (requestQueue == null || requestQueueContext != appContext) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            // A disk cache and HttpURLConnection, which is what Volley.newRequestQueue builds on
            // every current Android version; that method also names the Apache HTTP client of old
            // versions, which is not on the class path.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(appContext.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
            requestQueueContext = appContext;
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue(context).add(request);
    }
}
