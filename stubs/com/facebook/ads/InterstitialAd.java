/*
 * Stand-in for the ad service, which is not rebuilt here: it serves no ad.
 */
package com.facebook.ads;

import android.content.Context;

/** Never loads, so isAdLoaded() stays false and no listener is called. */
public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
