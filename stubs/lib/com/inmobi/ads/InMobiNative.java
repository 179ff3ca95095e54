// Stand-in for the InMobi SDK's InMobiNative: a plain local ad (title, no icon, no rating) that
// loads on the main looper; nothing is fetched and no landing page is opened.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.NativeAdEventListener;

public class InMobiNative {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mPlacementId;
    private NativeAdEventListener mListener;
    private boolean mReady;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void load() {
        mHandler.post(() -> {
            if (mListener == null) return;
            mReady = true;
            mListener.onAdReceived(this);
            mListener.onAdLoadSucceeded(this);
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public String getAdIconUrl() {
        return null;
    }

    public String getAdTitle() {
        return "Ad";
    }

    public String getAdDescription() {
        return String.valueOf(mPlacementId);
    }

    public float getAdRating() {
        return 0;
    }

    public void reportAdClickAndOpenLandingPage() {
        if (mListener != null) mListener.onAdClicked(this);
    }

    public void destroy() {
        mReady = false;
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
