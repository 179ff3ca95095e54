// Stand-in for Google Mobile Ads (pre-v20) formats.UnifiedNativeAdView: a FrameLayout whose registered
// asset views report clicks to the ad it shows.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View mIconView;
    private View mHeadlineView;
    private View mStarRatingView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        mIconView = view;
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public void setStarRatingView(View view) {
        mStarRatingView = view;
    }

    /**
     * Only sets click listeners on views already registered, while the real view also records an
     * impression for the ad.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
        View.OnClickListener click = ad == null ? null : v -> ad.performClick();
        for (View view : new View[]{mIconView, mHeadlineView, mStarRatingView}) {
            if (view != null) view.setOnClickListener(click);
        }
    }
}
