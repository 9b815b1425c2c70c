// Stand-in for the ad SDK's rewarded ad listener, with the methods MainActivity overrides;
// M is the ad closed.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void H();

    void M();

    void N();

    void Q();

    void k();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
