// Stand-in for Google Mobile Ads (pre-v20) reward.RewardedVideoAd: loads on the main looper without
// fetching; show() plays nothing, grants one reward and closes.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedVideoAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private ResponseInfo mResponseInfo;
    private boolean mLoaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        Log.i("RewardedVideoAd", "loadAd " + adUnitId);
        mHandler.post(() -> {
            mResponseInfo = new ResponseInfo();
            mLoaded = true;
            if (mListener != null) mListener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        mHandler.post(() -> {
            if (mListener == null) return;
            mListener.onRewardedVideoAdOpened();
            mListener.onRewardedVideoStarted();
            mListener.onRewardedVideoCompleted();
            // A fixed reward of type "reward" and amount 1, while the real ad grants the reward
            // configured for its ad unit.
            mListener.onRewarded(new RewardItem() {
                @Override
                public String getType() {
                    return "reward";
                }

                @Override
                public int getAmount() {
                    return 1;
                }
            });
            mListener.onRewardedVideoAdClosed();
        });
    }

    /**
     * Empty here, so nothing pauses or resumes, unlike the real ad, which uses these calls to
     * pause and resume.
     */
    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
