// Stand-in for Google AdMob, which no registry here serves: no network, no ads shown.
package com.google.android.gms.ads;

/**
 * This stub has no code or message, unlike AdMob's.
 */
public class LoadAdError {
}
