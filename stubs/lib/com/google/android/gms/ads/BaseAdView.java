// Stand-in for Google Mobile Ads (pre-v20) banner views: a load is answered "loaded" on the main
// looper and the view shows a plain "Ad" label; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseAdView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private ResponseInfo mResponseInfo;
    private boolean mDestroyed;

    public BaseAdView(Context context) {
        super(context);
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

    /**
     * Every load succeeds and onAdFailedToLoad is never called, unlike the real view, whose
     * network request can fail.
     */
    protected void load() {
        Log.i("AdView", "loadAd " + mAdUnitId);
        mHandler.post(() -> {
            if (mDestroyed) return;
            mResponseInfo = new ResponseInfo();
            if (getChildCount() == 0) {
                TextView label = new TextView(getContext());
                label.setText("Ad");
                label.setTextColor(Color.WHITE);
                label.setBackgroundColor(Color.GRAY);
                label.setGravity(Gravity.CENTER);
                label.setOnClickListener(v -> {
                    if (mAdListener != null) {
                        mAdListener.onAdClicked();
                        mAdListener.onAdOpened();
                    }
                });
                addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            if (mAdListener != null) mAdListener.onAdLoaded();
        });
    }

    /**
     * Empty here, so nothing pauses or resumes, while the real view pauses and resumes its ad
     * processing with these calls.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
