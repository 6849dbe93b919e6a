// Stand-in for Play in-app updates' AppUpdateInfo (app-store stand-in): what the store says of an
// update for this app when asked.
package com.google.android.play.core.appupdate;

import java.util.Set;

/**
 * Fewer members than Play's AppUpdateInfo: no package name, available version code or update
 * priority.
 */
public class AppUpdateInfo {
    private final int updateAvailability;
    private final Set<Integer> allowedUpdateTypes;
    private final Integer clientVersionStalenessDays;
    private final int installStatus;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    AppUpdateInfo(int updateAvailability, Set<Integer> allowedUpdateTypes, Integer clientVersionStalenessDays,
                  int installStatus, long bytesDownloaded, long totalBytesToDownload) {
        this.updateAvailability = updateAvailability;
        this.allowedUpdateTypes = allowedUpdateTypes;
        this.clientVersionStalenessDays = clientVersionStalenessDays;
        this.installStatus = installStatus;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return allowedUpdateTypes.contains(appUpdateType);
    }

    public Integer clientVersionStalenessDays() {
        return clientVersionStalenessDays;
    }

    public int installStatus() {
        return installStatus;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }
}
