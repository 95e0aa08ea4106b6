// Stand-in for Google AdMob, which no registry here serves: no network, no ads shown.
package com.google.android.gms.ads;

import android.content.Context;

/** The older interstitial API: loads nothing, shows nothing. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
