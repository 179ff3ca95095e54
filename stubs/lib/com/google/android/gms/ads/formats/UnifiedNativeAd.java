// Stand-in for Google Mobile Ads (pre-v20) formats.UnifiedNativeAd: a plain local ad (label, solid
// icon, no rating); nothing is fetched. A click on its view reaches the loader's AdListener.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd extends NativeAd {
    private final String mAdUnitId;
    private final AdListener mAdListener;
    private final Bundle mExtras = new Bundle();
    private boolean mDestroyed;

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public UnifiedNativeAd(String adUnitId, AdListener adListener) {
        mAdUnitId = adUnitId;
        mAdListener = adListener;
        mExtras.putString("ad_unit_id", adUnitId);
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public NativeAd.Image getIcon() {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(Color.GRAY);
            }
        };
    }

    public String getHeadline() {
        return "Ad";
    }

    /**
     * Returns the ad unit id instead of the advertiser's body text that the real ad gives.
     */
    public String getBody() {
        return mAdUnitId;
    }

    public Double getStarRating() {
        return null;
    }

    void performClick() {
        if (!mDestroyed && mAdListener != null) {
            mAdListener.onAdClicked();
            mAdListener.onAdOpened();
        }
    }

    public void destroy() {
        mDestroyed = true;
    }
}
