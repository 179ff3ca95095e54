// Stand-in for the old YouTube player library's WebViewYouTubePlayer: plays nothing, but reports
// buffering/playing/paused/ended and each passing second on the main looper. A video's length comes
// from the stand-in video service: GET {base}video/stream?id=ID, JSON field "duration" (seconds);
// base is the system property gugu.base.url, else the app's string resource base_url.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class WebViewYouTubePlayer extends FrameLayout implements YouTubePlayer {
    private static final String TAG = "WebViewYouTubePlayer";
    private static final int ERROR_VIDEO_NOT_FOUND = 100;
    private static final int ERROR_HTML5 = 5;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AbstractYouTubePlayerListener> mListeners = new ArrayList<>();
    private int mState = -1;
    private float mSecond;
    private float mDuration;
    // Bumped by every load, stop and release, so an answer for an older load is dropped.
    private int mLoadId;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mState != 1) return;
            mSecond = Math.min(mSecond + 1, mDuration);
            for (AbstractYouTubePlayerListener l : listeners()) l.onCurrentSecond(mSecond);
            if (mSecond >= mDuration) {
                setState(0);
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public WebViewYouTubePlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    void notifyReady() {
        mHandler.post(() -> {
            for (AbstractYouTubePlayerListener l : listeners()) l.onReady();
        });
    }

    @Override
    public boolean addListener(AbstractYouTubePlayerListener listener) {
        return mListeners.add(listener);
    }

    @Override
    public void loadVideo(String videoId, float startSeconds) {
        loadVideo(videoId, startSeconds, null);
    }

    @Override
    public void loadVideo(String videoId, float startSeconds, String quality) {
        final int loadId = ++mLoadId;
        mHandler.removeCallbacks(mTick);
        mSecond = startSeconds;
        mDuration = 0;
        setState(3);
        if (quality != null) {
            mHandler.post(() -> {
                for (AbstractYouTubePlayerListener l : listeners()) l.onPlaybackQualityChange(quality);
            });
        }
        final String base = baseUrl(getContext());
        new Thread(() -> {
            try {
                float duration = fetchDuration(base, videoId);
                mHandler.post(() -> onLoaded(loadId, duration));
            } catch (Exception e) {
                Log.w(TAG, "loadVideo " + videoId, e);
                // A 404 is reported with the YouTube IFrame API's not-found code, and any other
                // failure with its HTML5 player error code.
                int error = e instanceof FileNotFoundException ? ERROR_VIDEO_NOT_FOUND : ERROR_HTML5;
                mHandler.post(() -> {
                    if (loadId != mLoadId) return;
                    setState(-1);
                    for (AbstractYouTubePlayerListener l : listeners()) l.onError(error);
                });
            }
        }).start();
    }

    private void onLoaded(int loadId, float duration) {
        if (loadId != mLoadId) return;
        mDuration = duration;
        mSecond = Math.min(mSecond, duration);
        for (AbstractYouTubePlayerListener l : listeners()) {
            l.onVideoDuration(duration);
            l.onCurrentSecond(mSecond);
        }
        setState(1);
        mHandler.postDelayed(mTick, 1000);
    }

    @Override
    public void play() {
        if (mState != 2) return;
        setState(1);
        mHandler.postDelayed(mTick, 1000);
    }

    @Override
    public void pause() {
        if (mState != 1) return;
        mHandler.removeCallbacks(mTick);
        setState(2);
    }

    @Override
    public void stop() {
        mLoadId++;
        mHandler.removeCallbacks(mTick);
        if (mState != -1) setState(-1);
    }

    @Override
    public void seekTo(float seconds) {
        if (mDuration <= 0) return;
        mSecond = Math.max(0, Math.min(seconds, mDuration));
        for (AbstractYouTubePlayerListener l : listeners()) l.onCurrentSecond(mSecond);
        if (mState == 0 && mSecond < mDuration) {
            setState(1);
            mHandler.postDelayed(mTick, 1000);
        }
    }

    /**
     * The volume is ignored because nothing is played; the library hands it to the embedded
     * player.
     */
    @Override
    public void setVolume(int volume) {
    }

    @Override
    public int getCurrentState() {
        return mState;
    }

    void release() {
        mLoadId++;
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        mState = -1;
    }

    private void setState(int state) {
        mState = state;
        mHandler.post(() -> {
            for (AbstractYouTubePlayerListener l : listeners()) l.onStateChange(state);
        });
    }

    private List<AbstractYouTubePlayerListener> listeners() {
        return new ArrayList<>(mListeners);
    }

    private static String baseUrl(Context context) {
        String url = System.getProperty("gugu.base.url");
        if (url == null) {
            int id = context.getResources().getIdentifier("base_url", "string", context.getPackageName());
            url = id != 0 ? context.getString(id) : "http://localhost:8917/";
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private static float fetchDuration(String base, String videoId) throws Exception {
        URL url = new URL(base + "video/stream?id=" + URLEncoder.encode(videoId, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) throw new FileNotFoundException(url.toString());
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " " + url);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                return (float) new JSONObject(out.toString("UTF-8")).getDouble("duration");
            }
        } finally {
            connection.disconnect();
        }
    }
}
