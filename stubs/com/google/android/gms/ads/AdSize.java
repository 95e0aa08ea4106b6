// Stand-in for Google AdMob, which no registry here serves: no network, no ads shown.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
