/*
 * Holds the ad unit identifiers that Main uses for its banner and interstitial ads.
 */
package jp.meltezo.android.flashing_light;

public class Constants {
    public final static String ad_mob_banner = "ca-app-pub-0000000000000000/0000000000";
    public final static String ad_mob_interstitial = "ca-app-pub-0000000000000000/1111111111";
    private Constants() {
    }
}
