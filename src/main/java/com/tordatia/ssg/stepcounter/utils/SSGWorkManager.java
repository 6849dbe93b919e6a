package com.tordatia.ssg.stepcounter.utils;

import android.content.Context;

import androidx.work.WorkManager;

import com.tordatia.ssg.ssgutils.SharedPreferencesUtil;

public class SSGWorkManager {
    private static final String WORK_MGR_NAME = "ssg_claim_worker";
    private static final long WORK_MGR_INTERVAL = 45 * 60 * 1000;
    private Context context;

    public SSGWorkManager(Context appContext) {
        this.context = appContext;
    }

    /**
     * Cancels the unique claim work by name and removes the stored work id. Cancelling a name with
     * nothing enqueued does nothing.
     */
    public void stopWorker() {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_MGR_NAME);
        SharedPreferencesUtil.removeKey("WORK_MANAGER_ID", context);
    }

    public void startWorker() {
        stopWorker();
    }
}
