// Stand-in for the old YouTube player library's YouTubePlayerView: holds the stand-in player (no
// WebView, nothing from youtube.com) and hands it over on initialize.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;

public class YouTubePlayerView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final WebViewYouTubePlayer mPlayer;
    private final PlayerUIController mUiController = new PlayerUIController();
    private boolean mReleased;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayer = new WebViewYouTubePlayer(context);
        addView(mPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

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
