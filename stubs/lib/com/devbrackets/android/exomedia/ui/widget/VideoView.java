// Stand-in for ExoMedia 4's VideoView: decodes and shows nothing, but plays a local file or an http
// URL as a clock: the length is the item's size in bytes (the file's, or the URL's Content-Length)
// at its format's bit rate (kbit/s: webm 160, mp4 500, other audio 128); it reports prepared,
// ExoPlayer states to the AnalyticsListener, a position that advances while playing, and completion
// at the end; a missing file or an HTTP error goes to the OnErrorListener.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.core.listener.ExoPlayerListener;
import com.devbrackets.android.exomedia.core.listener.MetadataListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private AnalyticsListener mAnalyticsListener;
    private ExoPlayerListener mSeekListener;
    private boolean mPrepared;
    private boolean mPlayWhenReady;
    private boolean mPlaying;
    private long mDurationMs;
    // Position at the last start, pause or seek; while playing the time since mStartedAt is added.
    private long mPositionMs;
    private long mStartedAt;
    // Bumped by every new source, stop and release, so a late answer for an older source is dropped.
    private int mLoadId;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) return;
            long position = getCurrentPosition();
            if (mDurationMs > 0 && position >= mDurationMs) {
                complete();
            } else {
                mHandler.postDelayed(this, mDurationMs > 0 ? Math.min(1000, mDurationMs - position) : 1000);
            }
        }
    };

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Ignores the listener, so no ID3 metadata is ever reported, while the real VideoView passes
     * it to the player to receive ID3 metadata.
     */
    public void setId3MetadataListener(MetadataListener listener) {
    }

    public void setAnalyticsListener(AnalyticsListener listener) {
        mAnalyticsListener = listener;
    }

    public void setOnSeekCompletionListener(ExoPlayerListener listener) {
        mSeekListener = listener;
    }

    public void setVideoURI(Uri uri) {
        final int loadId = ++mLoadId;
        halt();
        mPrepared = false;
        mPositionMs = 0;
        mDurationMs = 0;
        report(Player.STATE_BUFFERING);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            mHandler.post(() -> {
                if (path == null || !new File(path).isFile()) {
                    onLoadFailed(loadId, new FileNotFoundException(String.valueOf(path)));
                } else {
                    // The duration comes from the file size, not from the media as in the real
                    // player: a 1,000,000-byte .webm gives 1,000,000 * 8 / 160 = 50,000 ms.
                    onLoaded(loadId, new File(path).length() * 8 / bitRate(path));
                }
            });
        } else {
            String url = uri.toString();
            new Thread(() -> {
                try {
                    long duration = remoteDuration(url);
                    mHandler.post(() -> onLoaded(loadId, duration));
                } catch (IOException e) {
                    mHandler.post(() -> onLoadFailed(loadId, e));
                }
            }).start();
        }
    }

    /** The URL's Content-Length at its format's bit rate; an HTTP error fails the load. */
    private static long remoteDuration(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " " + url);
            // With no Content-Length, getContentLengthLong gives -1, which is clamped to 0, so the
            // duration is 0 and the clock runs on without ever completing.
            return Math.max(0, connection.getContentLengthLong()) * 8 / bitRate(Uri.parse(url).getPath());
        } finally {
            connection.disconnect();
        }
    }

    /** kbit/s, so that bytes * 8 / bitRate is milliseconds. */
    private static int bitRate(String path) {
        return path == null ? 128 : path.endsWith(".webm") ? 160 : path.endsWith(".mp4") ? 500 : 128;
    }

    private void onLoaded(int loadId, long durationMs) {
        if (loadId != mLoadId) return;
        mPrepared = true;
        mDurationMs = durationMs;
        if (mOnPreparedListener != null) mOnPreparedListener.onPrepared();
        if (mPlaying) return;
        if (mPlayWhenReady) {
            start();
        } else {
            report(Player.STATE_READY);
        }
    }

    private void onLoadFailed(int loadId, Exception e) {
        if (loadId != mLoadId) return;
        report(Player.STATE_IDLE);
        if (mOnErrorListener != null) mOnErrorListener.onError(e);
    }

    public void start() {
        mPlayWhenReady = true;
        if (!mPrepared || mPlaying) return;
        if (mDurationMs > 0 && mPositionMs >= mDurationMs) mPositionMs = 0;
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        report(Player.STATE_READY);
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void pause() {
        mPlayWhenReady = false;
        if (!mPlaying) return;
        halt();
        report(Player.STATE_READY);
    }

    public void seekTo(long milliSeconds) {
        long position = Math.max(0, milliSeconds);
        mPositionMs = mDurationMs > 0 ? Math.min(position, mDurationMs) : position;
        mStartedAt = SystemClock.uptimeMillis();
        if (mPlaying) {
            mHandler.removeCallbacks(mTick);
            mHandler.post(mTick);
        }
        mHandler.post(() -> {
            if (mAnalyticsListener != null) mAnalyticsListener.onSeekProcessed(eventTime());
            if (mSeekListener != null) mSeekListener.onSeekComplete();
        });
    }

    public void stopPlayback() {
        mLoadId++;
        halt();
        mPrepared = false;
        mPlayWhenReady = false;
        mPositionMs = 0;
        mDurationMs = 0;
        report(Player.STATE_IDLE);
    }

    /**
     * Only stops the clock and drops queued messages, since there are no player resources to free
     * as the real release does.
     */
    public void release() {
        mLoadId++;
        halt();
        mPrepared = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getCurrentPosition() {
        if (!mPlaying) return mPositionMs;
        long position = mPositionMs + SystemClock.uptimeMillis() - mStartedAt;
        return mDurationMs > 0 ? Math.min(position, mDurationMs) : position;
    }

    public long getDuration() {
        return mDurationMs;
    }

    /**
     * The volume is ignored and true is always returned, while the real VideoView applies it and
     * reports whether that worked.
     */
    public boolean setVolume(float volume) {
        return true;
    }

    public int getBufferPercentage() {
        // Jumps from 0 to 100 once prepared instead of following the buffering as the real
        // VideoView does.
        return mPrepared ? 100 : 0;
    }

    private void complete() {
        halt();
        mPositionMs = mDurationMs;
        report(Player.STATE_ENDED);
        if (mOnCompletionListener != null) mOnCompletionListener.onCompletion();
    }

    /** Stops the clock, keeping the position reached. */
    private void halt() {
        if (mPlaying) mPositionMs = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
    }

    private void report(int playbackState) {
        final boolean playWhenReady = mPlayWhenReady;
        mHandler.post(() -> {
            if (mAnalyticsListener != null) {
                mAnalyticsListener.onPlayerStateChanged(eventTime(), playWhenReady, playbackState);
            }
        });
    }

    private AnalyticsListener.EventTime eventTime() {
        long position = getCurrentPosition();
        return new AnalyticsListener.EventTime(SystemClock.elapsedRealtime(), Timeline.EMPTY, 0, null,
                position, Timeline.EMPTY, 0, null, position, 0);
    }
}
