// Stand-in for the ad SDK's banner: a grey strip that reads "Ad" once loaded, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    String adUnitId;
    AdSize adSize;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Unlike the SDK, an unset ad unit id passes.
     */
    public void loadAd(AdRequest request) {
        setMinHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
        setText("Ad");
    }
}
