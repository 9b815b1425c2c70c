// Stand-in for the ad SDK's AdSize: SMART_BANNER is the banner, full width and 50 dp high.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Always 50 dp; the SDK's smart banner varies with screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
