// Stand-in for the AdColony SDK's AdColonyRewardListener (plain ad-SDK stand-in).
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
