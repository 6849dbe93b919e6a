// Stand-in for Play in-app updates' InstallStateUpdatedListener (app-store stand-in).
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
