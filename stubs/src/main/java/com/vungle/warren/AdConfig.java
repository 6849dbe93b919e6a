// Stand-in for the Vungle SDK's AdConfig (plain ad-SDK stand-in): how an ad is played.
package com.vungle.warren;

public class AdConfig {
    public static final int PORTRAIT = 0;

    private int adOrientation = 2;
    private boolean muted = true;

    public void setAdOrientation(int adOrientation) {
        this.adOrientation = adOrientation;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public int getAdOrientation() {
        return adOrientation;
    }

    public boolean isMuted() {
        return muted;
    }
}
