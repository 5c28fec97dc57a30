/*
 * Stand-in for the ad service, which is not rebuilt here: it serves no ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty view in place of a banner: it serves no ad, so it takes no height. */
public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
