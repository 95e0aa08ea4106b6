// Stand-in for Google AdMob, which no registry here serves: no network, no ads shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that shows nothing. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }
}
