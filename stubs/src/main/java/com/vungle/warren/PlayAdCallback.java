// Stand-in for the Vungle SDK's PlayAdCallback (plain ad-SDK stand-in).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/**
 * Vungle.playAd here calls onAdStart, onAdViewed, onAdRewarded only when completed, then the
 * three-argument onAdEnd.
 */
public interface PlayAdCallback {
    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

    void onAdEnd(String placementId);

    void onError(String placementId, VungleException exception);

    void onAdRewarded(String placementId);

    void onAdLeftApplication(String placementId);

    void onAdViewed(String placementId);

    void creativeId(String creativeId);

    void onAdStart(String placementId);

    void onAdClick(String placementId);
}
