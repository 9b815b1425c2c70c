// Stand-in for the ad SDK's AdListener: the event the interstitial stand-in reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * The SDK's AdListener has more callbacks than this one.
     */
    public void onAdClosed() {
    }
}
