/*
 * Sends stored step chunks to the server's claim endpoint as POST requests built on GZipRequest,
 * and deletes each sent batch locally once the server accepts it. claim resets the counters if
 * due, captures the step counter mode and fetches the chunks through StepChunkManager; its
 * callback runs _claim, which checks for a reset again and otherwise, on a new single-thread
 * executor, takes the shared SSGSemaphore.apiLock and queues the requests through ApiManager. Up
 * to 100 chunks go in one request built from the fetched list; more are sent as pages of 100 read
 * straight from the database. The caller's listener gets the parsed response, an empty object when
 * parsing fails, or null on error or reset, and the lock is released in the same step.
 */
package com.tordatia.ssg.stepcounter.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tordatia.ssg.R;
import com.tordatia.ssg.ssgutils.ApiManager;
import com.tordatia.ssg.ssgutils.ApiUtils;
import com.tordatia.ssg.ssgutils.GZipRequest;
import com.tordatia.ssg.ssgutils.MiscUtils;
import com.tordatia.ssg.ssgutils.SSGSemaphore;
import com.tordatia.ssg.stepcounter.StepCounterModule;
import com.tordatia.ssg.stepcounter.database.StepChunk;
import com.tordatia.ssg.stepcounter.database.StepChunkDB;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimManager {

    private static final String TAG = "ClaimManager";
    /**
     * Page size: longer lists are split, e.g. 250 chunks become pages at offsets 0, 100 and 200.
     */
    private final int chunkSplitSize;
    private final StepUtils stepUtils;
    private final Context context;

    public ClaimManager(Context context) {
        this.chunkSplitSize = 100;
        this.context = context;
        this.stepUtils = new StepUtils(context);
    }

    /**
     * Shorthand for the three-argument claim with fix false.
     */
    synchronized public void claim(OnSuccessListener<JSONObject> apiOnSuccessListener, Boolean isBackgroundCall) {
        claim(apiOnSuccessListener, isBackgroundCall, false);

    }

    /**
     * Claims the stored chunks and the pending one with the current step counter mode, after any
     * due reset. The listener, which must not be null, is answered later, as _claim describes.
     */
    synchronized public void claim(OnSuccessListener<JSONObject> apiOnSuccessListener, Boolean isBackgroundCall, Boolean fix) {
        stepUtils.resetIfRequired();
        String stepCountMode = stepUtils.getStepCounterMode();
        // The chunks arrive in a callback, so this returns before anything is sent; the mode is
        // read beforehand and passed along.
        new StepChunkManager(context).getChunks(stepChunks ->
                _claim(stepChunks, apiOnSuccessListener, stepCountMode, isBackgroundCall, fix));
    }

    /**
     * Once the server has accepted a request, its chunks are removed so that they are not sent
     * again; the answer then goes on to responseSuccess.
     */
    private Response.Listener<String> removeWhenAccepted(List<StepChunk> sentChunks, Response.Listener<String> responseSuccess) {
        return response -> {
            StepChunkManager stepChunkManager = new StepChunkManager(context);
            // Only the keys of the chunks this request carried are removed, so chunks stored after
            // the fetch stay for the next claim.
            stepChunkManager.removeChunks(stepChunkManager.getUniqueKeys(sentChunks));
            responseSuccess.onResponse(response);
        };
    }

    synchronized private void _claim(
            List<StepChunk> stepChunks,
            OnSuccessListener<JSONObject> apiOnSuccessListener,
            String stepCountMode,
            Boolean isBackgroundCall,
            Boolean fix
    ) {
        // A reset due by now answers null without sending anything or touching the lock.
        if(stepUtils.shouldReset()) {
            stepUtils.reset();
            apiOnSuccessListener.onSuccess(null);
            return;
        }

        // A new executor per call keeps the blocking acquire below off the caller's thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {

            try {
                // Lock api call
                SSGSemaphore.apiLock.acquire();

                // Every response path goes through here, which answers the caller and releases the
                // lock; with several pages this runs once per page.
                OnSuccessListener<JSONObject> onResponseDone = object -> {
                    if (apiOnSuccessListener != null) {
                        apiOnSuccessListener.onSuccess(object);
                    }
                    SSGSemaphore.apiLock.release();
                };

                ApiManager apiManager = new ApiManager(context);

                StepChunkDB appDatabase = StepChunkDB.getAppDatabase(context);

                Response.Listener<String> responseSuccess = response -> {
                    try {
                        // A reset that became due while the request was in flight takes precedence
                        // over the response: the counters are reset and the caller gets null.
                        if (stepUtils.shouldReset()) {
                            stepUtils.reset();
                            onResponseDone.onSuccess(null);
                            return;
                        }
                        // The sync time is recorded before parsing, so it is set even when the
                        // body then fails to parse.
                        stepUtils.setSyncMillis();
                        onResponseDone.onSuccess(new JSONObject(response));
                        // Try emitting an event with the response
                        if (isBackgroundCall) {
                            try {
                                // The raw body goes to the JS side as the "payload" of a "claim"
                                // event; a failure to emit is printed and otherwise ignored.
                                WritableMap params = Arguments.createMap();
                                params.putString("payload", response);
                                StepCounterModule.emitDeviceEvent("claim", params);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        // An unparsable body is reported and answered with an empty object rather
                        // than null.
                        onResponseDone.onSuccess(new JSONObject());
                    }
                };

                Response.ErrorListener responseError = error -> {
                    // Errors answer null, and since only the success listener removes chunks, the
                    // batch stays stored for a later claim.
                    FirebaseCrashlytics.getInstance().recordException(error);
                    onResponseDone.onSuccess(null);
                };

                int chunkLen = stepChunks.size();
                if (chunkLen > chunkSplitSize) {
                    AtomicInteger chunkStart = new AtomicInteger(0);

                    while(true) {
                        // getAndAdd returns the old value, so offsets run 0, 100, 200 and the loop
                        // breaks once one reaches the length of the fetched list.
                        int pageOffset = chunkStart.getAndAdd(chunkSplitSize);

                        if (pageOffset >= chunkLen) {
                            break;
                        }

                        // Pages come from the database by limit and offset, not from the fetched
                        // list.
                        List<StepChunk> dbChunkObjs = appDatabase.stepChunkDAO().get(this.chunkSplitSize, pageOffset);

                        // An empty page sends nothing.
                        if(dbChunkObjs.size() > 0) {
                            Boolean fx = false;
                            // fx is true only on the first page, and only when fix was asked for.
                            if (fix && pageOffset == 0) {
                                fx = true;
                            }
                            StringRequest request = createClaimRequest(dbChunkObjs, stepCountMode, isBackgroundCall, fx,
                                    removeWhenAccepted(dbChunkObjs, responseSuccess), responseError);
                            apiManager.addToRequestQueue(request);
                        }
                    }
                }
                else {
                    // For 100 chunks or fewer the fetched list goes out as one request, even when
                    // it is empty.
                    StringRequest request = createClaimRequest(stepChunks, stepCountMode, isBackgroundCall, fix,
                            removeWhenAccepted(stepChunks, responseSuccess), responseError);
                    apiManager.addToRequestQueue(request);
                }
            }
            catch (Exception e) {
                // error
                apiOnSuccessListener.onSuccess(null);
                // The caller has already been answered with null above; the exception is then
                // reported and the lock released.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                SSGSemaphore.apiLock.release();
            }
        });
    }

    private StringRequest createClaimRequest(
            List<StepChunk> dbChunkObjs,
            String stepCountMode,
            Boolean isBackgroundCall,
            Boolean fix,
            Response.Listener<String> responseSuccess,
            Response.ErrorListener responseError
    ) throws JSONException {
        // The arguments are formatted as text, e.g.
        // "?background=true&step_count_mode=<mode>&fx=false" after the CLAIM_API path.
        String apiPath = String.format(
                context.getResources().getString(R.string.CLAIM_API)
                        + "?background=%1$s&step_count_mode=%2$s&fx=%3$s",
                isBackgroundCall,
                stepCountMode,
                fix
        );

        String apiWearablePath = "";

        // only add wearable if it is enabled
        if(stepUtils.isWearableEnabled()) {
            apiWearablePath = String.format(
                    "&wearable_steps=%1$s",
                    stepUtils.getWearableSteps()
            );
            apiPath = apiPath.concat(apiWearablePath);
        }

        JSONObject requestBodyObject = new JSONObject();
        JSONArray steps = stepUtils.toJSONArray(dbChunkObjs);
        String appStandbyBucket = MiscUtils.getAppStandbyBucket(context);

        // The body takes the form {"steps": [...], "standby_bucket": ...}.
        requestBodyObject.put("steps", steps);
        requestBodyObject.put("standby_bucket", appStandbyBucket);

        return getPostApiRequestObject(
                apiPath,
                requestBodyObject,
                responseSuccess,
                responseError,
                isBackgroundCall
        );
    }

    private StringRequest getPostApiRequestObject(String apiPath, JSONObject requestBodyObject,
                                                         Response.Listener<String> responseSuccess,
                                                         Response.ErrorListener responseError,
                                                         Boolean isBackgroundCall) {
        ApiUtils apiUtils = new ApiUtils(context);
        // The relative path is turned into a full URI by ApiUtils before the request is built.
        apiPath = apiUtils.getSSGUri(apiPath);

        return new GZipRequest(
                Request.Method.POST, apiPath, responseSuccess, responseError) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {

                // Headers are fetched when Volley asks for them, not when the request is built.
                return apiUtils.getSSGHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes() with no charset uses the platform default, which is UTF-8 on Android,
                // matching the declared content type.
                return requestBodyObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
    }

}
