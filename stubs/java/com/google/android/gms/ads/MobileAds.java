// Stand-in for the ad SDK's entry point: getRewardedVideoAdInstance hands out the rewarded ad
// stand-in.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad each call; the SDK returns one singleton.
        return new RewardedVideoAd();
    }
}
