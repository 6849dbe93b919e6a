// Stand-in for the AdColony SDK's AdColonyInterstitial (plain ad-SDK stand-in: no ad network is
// reached). A filled ad plays once, on the main thread: it opens, the reward listener hears of the
// completed view, and it closes.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown = false;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean show() {
        if (shown) return false;
        shown = true;
        AdColony.MAIN.post(() -> {
            listener.onOpened(this);
            AdColonyRewardListener rewardListener = AdColony.rewardListener;
            if (rewardListener != null) rewardListener.onReward(new AdColonyReward(zoneId, true));
            listener.onClosed(this);
        });
        return true;
    }
}
