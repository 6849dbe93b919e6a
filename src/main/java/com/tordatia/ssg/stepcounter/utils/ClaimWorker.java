/*
 * Runs as background WorkManager work that submits a step claim unless PAT mode is on or
 * background sync is disabled. startWork returns a shared future right away, and the callbacks
 * complete it later. It first reads the step total, then either skips the claim or calls
 * ClaimManager. Each path in this class that completes the future sets Result.success, so errors
 * are logged to Crashlytics and analytics but never become a failure or retry result.
 */
package com.tordatia.ssg.stepcounter.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tordatia.ssg.ssgutils.FirebaseEventsUtil;

import org.json.JSONObject;

public class ClaimWorker extends ListenableWorker {
    /**
     * Handed back from startWork before the asynchronous callbacks finish; the work counts as
     * running until one of them sets it.
     */
    private final SettableFuture<Result> future = SettableFuture.create();
    private static final String TAG = "ClaimWorker";
    private final FirebaseEventsUtil firebaseEventsUtil;

    public ClaimWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        firebaseEventsUtil = new FirebaseEventsUtil(context);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        Context context = getApplicationContext();
        StepUtils stepUtils = new StepUtils(context);
        // Done before the mode check so stored day counters are brought up to date even when the
        // worker exits early.
        stepUtils.resetIfRequired();
        if (stepUtils.isPATEnabled()) {
            future.set(Result.success());
            return future;
        }

        firebaseEventsUtil.logStepEvent("work_mgr_start");
        // One completion listener is shared by the skip branch and the claim branch, so both log
        // the same finish event and set the same future.
        OnSuccessListener<JSONObject> onSuccessListener = succ -> {
            firebaseEventsUtil.logStepEvent("work_mgr_done");
            future.set(Result.success());
        };
        // The read result itself is not used. Reading only has to finish, after which the stored
        // background-sync flag decides between skipping and claiming.
        stepUtils.readTotalSteps(totalSteps -> {
                    if (stepUtils.isBgSyncDisabled()) {
                        firebaseEventsUtil.logStepEvent("work_mgr_claim_skip");
                        onSuccessListener.onSuccess(null);
                        return;
                    }
                    claimSteps(onSuccessListener);
                }
                , e -> {
                    logError(e, "work_mgr_error");
                    if (stepUtils.isBgSyncDisabled()) {
                        firebaseEventsUtil.logStepEvent("work_mgr_claim_skip");
                        onSuccessListener.onSuccess(null);
                        return;
                    }
                    claimSteps(onSuccessListener);
                });
        return future;
    }

    private void logError(Exception e, String prefix) {
        FirebaseCrashlytics.getInstance().log("ClaimWorker.java :" + e.toString());
        FirebaseCrashlytics.getInstance().recordException(e);
        Bundle errorBundle = new Bundle();
        errorBundle.putString("error", e.toString());
        firebaseEventsUtil.logStepEvent(prefix, errorBundle);
        e.printStackTrace();
    }

    /**
     * The claim callback's JSON result is dropped and null is passed on, since only completion
     * matters to the worker.
     */
    private void claimSteps(OnSuccessListener<JSONObject> workerOnSuccessListener) {
        try {
            Context context = getApplicationContext();
            OnSuccessListener<JSONObject> onSuccessListener = succ -> {
                firebaseEventsUtil.logStepEvent("work_mgr_claim_success");
                workerOnSuccessListener.onSuccess(null);
            };
            ClaimManager claimManager = new ClaimManager(context);
            claimManager.claim(onSuccessListener, true);
        } catch (Exception e) {
            logError(e, "work_mgr_claim_error");
            workerOnSuccessListener.onSuccess(null);
        }
    }
}
