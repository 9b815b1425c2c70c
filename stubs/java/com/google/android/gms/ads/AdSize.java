// Stand-in for the ad SDK's AdSize: g is the banner, full width and 50 dp high.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
