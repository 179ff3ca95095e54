// Stand-in for the InMobi SDK's InMobiInterstitial (used for interstitial and rewarded placements):
// loads on the main looper without fetching; show() unlocks the reward once and dismisses.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mPlacementId;
    private final InterstitialAdEventListener mListener;
    private boolean mReady;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void load() {
        Log.i("InMobiInterstitial", "load " + mPlacementId);
        mHandler.post(() -> {
            mReady = true;
            mListener.onAdReceived(this);
            mListener.onAdLoadSucceeded(this);
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        if (!mReady) return;
        mReady = false;
        mHandler.post(() -> {
            // The reward comes even for interstitial placements, and no ad is displayed between
            // show() and the dismissal.
            Map<Object, Object> rewards = new HashMap<>();
            rewards.put("reward", 1);
            mListener.onRewardsUnlocked(this, rewards);
            mListener.onAdDismissed(this);
        });
    }
}
