// Stand-in for the ad SDK's AdListener: the events the interstitial stand-in reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
