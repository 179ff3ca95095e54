// Stand-in for the old YouTube player library's YouTubePlayerView: holds the stand-in player (no
// WebView, nothing from youtube.com) and hands it over on initialize. As the library's view, it is
// 16:9 of its width under wrap_content; a grey disc in the middle stands for the picture.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;

public class YouTubePlayerView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final WebViewYouTubePlayer mPlayer;
    private final PlayerUIController mUiController = new PlayerUIController();
    private final Paint mPlaceholder = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mReleased;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayer = new WebViewYouTubePlayer(context);
        addView(mPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPlaceholder.setColor(Color.DKGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams() != null && getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 6f, mPlaceholder);
    }

    /**
     * handleNetworkEvents is ignored, and this initialisation never fails, so onInitFailed is
     * never called; the library can watch connectivity and retry.
     */
    public void initialize(YouTubePlayerInitListener listener, boolean handleNetworkEvents) {
        mHandler.post(() -> {
            if (mReleased) return;
            listener.onInitSuccess(mPlayer);
            mPlayer.notifyReady();
        });
    }

    public WebViewYouTubePlayer getYouTubePlayer() {
        return mPlayer;
    }

    public PlayerUIController getPlayerUIController() {
        return mUiController;
    }

    public void release() {
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
        mPlayer.release();
    }
}
