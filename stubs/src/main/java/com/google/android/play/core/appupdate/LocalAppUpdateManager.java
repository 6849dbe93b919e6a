// Part of the Play in-app updates stand-in (app-store stand-in: no store is reached). The store has
// no update for this app unless a test's own call sets one (setUpdate, setInstallState,
// setUpdateFlowResult); setStoreReachable(false) makes each update info request fail, as with no
// store connection. A started flow answers the activity's onActivityResult with its request code
// and the flow's result; an accepted flexible flow then downloads, and completeUpdate installs,
// each step reaching the registered listeners.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LocalAppUpdateManager implements AppUpdateManager {
    private final Set<InstallStateUpdatedListener> listeners = new CopyOnWriteArraySet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
    private Set<Integer> allowedUpdateTypes = new HashSet<>();
    private Integer clientVersionStalenessDays = null;
    private int installStatus = InstallStatus.UNKNOWN;
    private long bytesDownloaded = 0;
    private long totalBytesToDownload = 0;
    private int updateFlowResult = Activity.RESULT_OK;
    private boolean storeReachable = true;

    LocalAppUpdateManager() {
    }

    public synchronized void setUpdate(int updateAvailability, Integer clientVersionStalenessDays, int... allowedUpdateTypes) {
        this.updateAvailability = updateAvailability;
        this.clientVersionStalenessDays = clientVersionStalenessDays;
        this.allowedUpdateTypes = new HashSet<>();
        for (int type : allowedUpdateTypes) this.allowedUpdateTypes.add(type);
    }

    public synchronized void setInstallState(int installStatus, long bytesDownloaded, long totalBytesToDownload) {
        this.installStatus = installStatus;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    /**
     * The result that the update screen hands back: RESULT_OK (accepted), RESULT_CANCELED, or
     * another code for a failed flow.
     */
    public synchronized void setUpdateFlowResult(int resultCode) {
        this.updateFlowResult = resultCode;
    }

    public synchronized void setStoreReachable(boolean storeReachable) {
        this.storeReachable = storeReachable;
    }

    @Override
    public synchronized Task<AppUpdateInfo> getAppUpdateInfo() {
        if (!storeReachable) {
            // Play Core fails this task with an InstallException that carries an error code, while
            // this stub fails it with an IllegalStateException.
            return Tasks.forException(new IllegalStateException("Install Error: the store is not reachable"));
        }
        return Tasks.forResult(new AppUpdateInfo(updateAvailability, new HashSet<>(allowedUpdateTypes),
                clientVersionStalenessDays, installStatus, bytesDownloaded, totalBytesToDownload));
    }

    @Override
    public synchronized boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                                         Activity activity, int requestCode) {
        boolean startable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
        if (activity == null || !startable || !appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        int resultCode = updateFlowResult;
        // No update screen opens here, unlike Play Core, which launches the store's own flow;
        // instead onActivityResult is called directly on the main looper after this method has
        // returned true.
        mainHandler.post(() -> {
            deliverActivityResult(activity, requestCode, resultCode);
            if (resultCode == Activity.RESULT_OK && appUpdateType == AppUpdateType.FLEXIBLE) {
                download();
            } else if (resultCode == Activity.RESULT_OK) {
                synchronized (this) {
                    updateAvailability = UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
                }
            }
        });
        return true;
    }

    private void download() {
        // Progress is simulated in four back-to-back steps, using 1000 bytes when no total was
        // set, whereas Play Core reports the store's real download as it happens over time.
        long total = totalBytesToDownload > 0 ? totalBytesToDownload : 1000;
        publish(InstallStatus.PENDING, 0, total);
        publish(InstallStatus.DOWNLOADING, total / 2, total);
        publish(InstallStatus.DOWNLOADING, total, total);
        publish(InstallStatus.DOWNLOADED, total, total);
    }

    private void publish(int status, long downloaded, long total) {
        synchronized (this) {
            setInstallState(status, downloaded, total);
        }
        // The error code here is always 0, even in cases where Play Core would report one.
        InstallState state = new InstallState(status, 0, downloaded, total);
        for (InstallStateUpdatedListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }

    private static void deliverActivityResult(Activity activity, int requestCode, int resultCode) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod(
                    "onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Task<Void> completeUpdate() {
        synchronized (this) {
            if (installStatus != InstallStatus.DOWNLOADED) {
                return Tasks.forException(new IllegalStateException("No downloaded update to install"));
            }
        }
        // Play Core restarts the app to install the update; here the app keeps running, and the
        // listeners receive INSTALLING and then INSTALLED.
        mainHandler.post(() -> {
            publish(InstallStatus.INSTALLING, totalBytesToDownload, totalBytesToDownload);
            publish(InstallStatus.INSTALLED, totalBytesToDownload, totalBytesToDownload);
            synchronized (this) {
                updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
            }
        });
        return Tasks.forResult(null);
    }
}
