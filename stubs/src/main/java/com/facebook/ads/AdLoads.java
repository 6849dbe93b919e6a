// Part of the Meta Audience Network stand-in (plain ad-SDK stand-in: no ad network is reached): how
// a load answers. It answers on the main thread; a placement id that is not of the form
// <app id>_<placement> is an invalid ad configuration (SERVER_ERROR_CODE), any other fills.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

final class AdLoads {
    private AdLoads() {
    }

    /**
     * The listener is read when the answer comes, so a destroyed ad (no listener) hears nothing.
     */
    static void load(Ad ad, Supplier<? extends AdListener> listeners, Runnable onFilled) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = listeners.get();
            if (listener == null) return;
            String placementId = ad.getPlacementId();
            if (placementId == null || !placementId.matches("[^_]+_[^_]+")) {
                listener.onError(ad, new AdError(AdError.SERVER_ERROR_CODE, "Invalid placement id: " + placementId));
                return;
            }
            onFilled.run();
            listener.onAdLoaded(ad);
        });
    }
}
