/*
 * Creates an active media session in the constructor, runs its callbacks on the given handler, and
 * forwards each transport command to the IMusicService binder. The session shows current state
 * only when the owner calls updatePlaybackState and updateMetaData. Both read position or duration
 * from the binder in seconds and multiply by 1000 for the session. After release the session field
 * is null, and every method except getSessionToken returns early.
 */
package com.project.gugu.music.utils.player;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.project.gugu.music.IMusicService;
import com.project.gugu.music.service.database.collect.model.MusicEntity;

/**
 * The player's media session: its controls go to the service's binder, its state and metadata
 * come from it.
 */
public class MediaSessionManager {
    private static final String TAG = "MediaSessionManager";
    /**
     * The actions advertised in each playback state. Controllers offer buttons only for listed
     * actions, so a new command needs both a flag here and a callback override.
     */
    private static final long MEDIA_SESSION_ACTIONS = PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SEEK_TO;

    private final IMusicService mControl;
    private MediaSessionCompat mMediaSession;

    public MediaSessionManager(IMusicService control, Context context, Handler handler) {
        mControl = control;
        mMediaSession = new MediaSessionCompat(context, TAG);
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Callbacks run on the handler's thread, so their binder calls happen there as well.
        mMediaSession.setCallback(callback, handler);
        mMediaSession.setActive(true);
    }

    public MediaSessionCompat.Token getSessionToken() {
        return mMediaSession.getSessionToken();
    }

    public void updatePlaybackState() {
        if (mMediaSession == null) return;
        try {
            // Only playing or paused is reported, so a stopped player shows as paused. A position
            // of 90 seconds becomes 90000 ms, at playback speed 1.
            int state = mControl.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setActions(MEDIA_SESSION_ACTIONS)
                    .setState(state, mControl.getCurrentPosition() * 1000L, 1)
                    .build());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void updateMetaData(MusicEntity music) {
        if (mMediaSession == null) return;
        // A null track clears the metadata, so controllers stop showing the previous song.
        if (music == null) {
            mMediaSession.setMetadata(null);
            return;
        }
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, music.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, music.getChannelTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, music.getThumbnailURL());
        // A failed duration call only drops the duration; title, artist and art are still
        // published.
        try {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (long) (mControl.getDuration() * 1000));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mMediaSession.setMetadata(builder.build());
    }

    public void release() {
        if (mMediaSession == null) return;
        // Detaching the callback first stops commands arriving during teardown. Nulling the field
        // makes later updates return early instead of touching a released session.
        mMediaSession.setCallback(null);
        mMediaSession.setActive(false);
        mMediaSession.release();
        mMediaSession = null;
    }

    private final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            try {
                // Play goes through the play/pause toggle, guarded by isPlaying so that a play
                // request does not pause a running player.
                if (!mControl.isPlaying()) mControl.playPause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPause() {
            try {
                mControl.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSkipToNext() {
            try {
                mControl.next();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSkipToPrevious() {
            try {
                mControl.prev();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStop() {
            try {
                mControl.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSeekTo(long pos) {
            try {
                // Seek positions arrive in milliseconds and are truncated to whole seconds, so
                // 61999 ms seeks to 61 s.
                mControl.seekTo((int) (pos / 1000));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
}
