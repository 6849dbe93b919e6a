// Stand-in for the Meta Audience Network Ad (plain ad-SDK stand-in: no ad network is reached).
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
