// Stand-in for the ad SDK's reward: what a watched rewarded ad hands the listener.
package com.google.android.gms.ads.reward;

/**
 * Lacks the SDK's getType and getAmount.
 */
public interface RewardItem {
}
