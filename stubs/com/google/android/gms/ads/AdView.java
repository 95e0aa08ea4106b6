// Stand-in for Google AdMob, which no registry here serves: no network, no ads shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that shows nothing: it takes the place of its size (in dp), as a banner not yet loaded. */
public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.width * density), Math.round(adSize.height * density));
    }

    /**
     * This requests nothing, unlike AdMob, which fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }
}
