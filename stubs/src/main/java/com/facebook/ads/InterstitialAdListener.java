// Stand-in for the Meta Audience Network InterstitialAdListener (plain ad-SDK stand-in).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
