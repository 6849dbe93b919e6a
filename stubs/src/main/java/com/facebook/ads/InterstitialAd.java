// Stand-in for the Meta Audience Network InterstitialAd (plain ad-SDK stand-in: no ad network is
// reached). A filled ad can be shown once: it is displayed, makes its impression and is dismissed,
// each on the main thread. A loaded ad that is an hour old is invalidated.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private static final long AD_LIFETIME_MS = 60 * 60 * 1000;

    private final String placementId;
    private InterstitialAdListener listener;
    private long loadedAtMillis = 0;
    private boolean destroyed = false;

    /**
     * The context is dropped here, while the public class uses it to open the full-screen ad's
     * activity.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        AdLoads.load(this, () -> listener, () -> loadedAtMillis = System.currentTimeMillis());
    }

    public boolean isAdLoaded() {
        return loadedAtMillis > 0 && !destroyed;
    }

    public boolean isAdInvalidated() {
        return destroyed || (loadedAtMillis > 0 && System.currentTimeMillis() - loadedAtMillis > AD_LIFETIME_MS);
    }

    public boolean show() {
        if (!isAdLoaded() || isAdInvalidated()) return false;
        loadedAtMillis = 0;
        // In this stub, one main-thread post fires displayed, impression and dismissed back to
        // back, and no screen is opened; the public ad is dismissed only when the user closes it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null || destroyed) return;
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
