// Stand-in for Google Mobile Ads (pre-v20) reward.RewardItem: the reward a stand-in rewarded ad grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
