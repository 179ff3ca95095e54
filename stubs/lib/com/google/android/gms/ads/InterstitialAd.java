// Stand-in for Google Mobile Ads (pre-v20) InterstitialAd: loads on the main looper without fetching;
// show() reports opened and then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private ResponseInfo mResponseInfo;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void loadAd(AdRequest request) {
        Log.i("InterstitialAd", "loadAd " + mAdUnitId);
        mHandler.post(() -> {
            mResponseInfo = new ResponseInfo();
            mLoaded = true;
            if (mAdListener != null) mAdListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * No screen is shown: closed follows opened on the next main-looper message, while the real ad
     * closes only when the user dismisses it.
     */
    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        Log.i("InterstitialAd", "show " + mAdUnitId);
        mHandler.post(() -> {
            if (mAdListener != null) mAdListener.onAdOpened();
        });
        mHandler.post(() -> {
            if (mAdListener != null) mAdListener.onAdClosed();
        });
    }
}
