// Stand-in for Play in-app updates' InstallState (app-store stand-in): one step of an install.
package com.google.android.play.core.install;

/**
 * Holds four of the library's values, but unlike Play Core's InstallState it has no packageName().
 */
public class InstallState {
    private final int installStatus;
    private final int installErrorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    public InstallState(int installStatus, int installErrorCode, long bytesDownloaded, long totalBytesToDownload) {
        this.installStatus = installStatus;
        this.installErrorCode = installErrorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public int installStatus() {
        return installStatus;
    }

    public int installErrorCode() {
        return installErrorCode;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }
}
