/*
 * Schedules and cancels the periodic claim work under one unique name, and keeps the scheduled
 * request's id in shared preferences. startWorker always cancels first, then enqueues a fresh
 * request.
 */
package com.tordatia.ssg.stepcounter.utils;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;

import java.util.concurrent.TimeUnit;

public class SSGWorkManager {
    private static final String WORK_MGR_NAME = "ssg_claim_worker";
    /**
     * 45 × 60 × 1000 = 2,700,000 ms, which is 45 minutes.
     */
    private static final long WORK_MGR_INTERVAL = 45 * 60 * 1000;
    private Context context;

    public SSGWorkManager(Context appContext) {
        this.context = appContext;
    }

    public void stopWorker() {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_MGR_NAME);
        // Drops the id written by startWorker, so a stored id exists only while work is scheduled
        // through this class.
        SharedPreferencesUtil.removeKey("WORK_MANAGER_ID", context);
    }

    /**
     * Replaces any claim work with ClaimWorker, run every WORK_MGR_INTERVAL, and stores its id.
     */
    public void startWorker() {
        stopWorker();
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(
                ClaimWorker.class, WORK_MGR_INTERVAL, TimeUnit.MILLISECONDS).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_MGR_NAME, ExistingPeriodicWorkPolicy.REPLACE, workRequest);
        SharedPreferencesUtil.setValue("WORK_MANAGER_ID", workRequest.getId().toString(), context);
    }
}
