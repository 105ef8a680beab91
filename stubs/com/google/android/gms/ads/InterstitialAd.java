// Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt here). No ad is ever
// served: a() answers false unless a test's own call to serveForTest says one was; show() then
// closes that ad at once through the listener's a().
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private static boolean served;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** For tests only: says whether the ad network served an ad. */
    public static void serveForTest(boolean adServed) {
        served = adServed;
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Requests nothing, unlike the real InterstitialAd, which fetches an ad; readiness here comes
     * only from serveForTest.
     */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /** True when an ad is ready to show. */
    public boolean a() {
        return served;
    }

    public void show() {
        if (served && listener != null) {
            served = false;
            listener.a();
        }
    }
}
