// Stand-in for Google Mobile Ads (pre-v20) AdLoader: delivers stand-in native ads on the main looper;
// nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mOnLoaded;
    private final AdListener mAdListener;
    private volatile int mPending;

    private AdLoader(Builder builder) {
        mAdUnitId = builder.adUnitId;
        mOnLoaded = builder.onLoaded;
        mAdListener = builder.adListener;
    }

    public boolean isLoading() {
        return mPending > 0;
    }

    /**
     * Ignores the request and always delivers exactly maxNumberOfAds ads with no failure, while
     * the real loader fetches over the network and may return fewer or report onAdFailedToLoad.
     */
    public void loadAds(AdRequest request, int maxNumberOfAds) {
        mPending += maxNumberOfAds;
        for (int i = 0; i < maxNumberOfAds; i++) {
            mHandler.post(() -> {
                // The count drops before the callback, so the last ad sees isLoading() false.
                mPending--;
                UnifiedNativeAd ad = new UnifiedNativeAd(mAdUnitId, mAdListener);
                if (mOnLoaded != null) mOnLoaded.onUnifiedNativeAdLoaded(ad);
                if (mAdListener != null) mAdListener.onAdLoaded();
            });
        }
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            onLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
