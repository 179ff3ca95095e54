// Stand-in for the InMobi SDK's InMobiBanner: load() is answered "loaded" on the main looper and the
// view shows a plain "Ad" label; nothing is fetched.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends FrameLayout {

    public enum AnimationType {ANIMATION_OFF}

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mPlacementId;
    private BannerAdEventListener mListener;
    private boolean mDestroyed;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        mPlacementId = placementId;
    }

    /**
     * Ignored, so this banner never refreshes; the InMobi banner reloads by itself while auto
     * refresh is on.
     */
    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void setListener(BannerAdEventListener listener) {
        mListener = listener;
    }

    public void load() {
        Log.i("InMobiBanner", "load " + mPlacementId);
        mHandler.post(() -> {
            if (mDestroyed) return;
            if (getChildCount() == 0) {
                TextView label = new TextView(getContext());
                label.setText("Ad");
                label.setTextColor(Color.WHITE);
                label.setBackgroundColor(Color.GRAY);
                label.setGravity(Gravity.CENTER);
                addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            if (mListener != null) mListener.onAdLoadSucceeded(this);
        });
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
