/*
 * Builds one focus request for music playback, with this object as its listener, and reuses it for
 * both requesting and abandoning focus. Focus changes drive the player service directly, and
 * mResumeOnGain carries across a temporary loss whether playback was running.
 */
package com.project.gugu.music.utils.player;

import android.content.Context;
import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import com.project.gugu.music.ui.service.WindowPlayerService;

/**
 * Holds the audio focus while the player plays: pauses on a loss and resumes after a transient
 * loss.
 */
public class AudioReactor implements AudioManager.OnAudioFocusChangeListener {

    private final WindowPlayerService mPlayer;
    private final AudioManager mAudioManager;
    private final AudioFocusRequestCompat mRequest;
    /**
     * Set only on a transient loss, and only when the player was playing; cleared on any gain or
     * permanent loss.
     */
    private boolean mResumeOnGain = false;

    public AudioReactor(Context context, WindowPlayerService player) {
        mPlayer = player;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mRequest = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributesCompat.Builder()
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                        .build())
                .setOnAudioFocusChangeListener(this)
                .build();
    }

    public void requestAudioFocus() {
        AudioManagerCompat.requestAudioFocus(mAudioManager, mRequest);
    }

    public void abandonAudioFocus() {
        AudioManagerCompat.abandonAudioFocusRequest(mAudioManager, mRequest);
    }

    public void dispose() {
        abandonAudioFocus();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resumes only if the player is still paused, so a gain that arrives after the
                // user has pressed play does not call play again.
                if (mResumeOnGain && !mPlayer.isPlaying()) {
                    mPlayer.play();
                }
                mResumeOnGain = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Ducking is handled like a transient loss: playback pauses instead of lowering its
            // volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mResumeOnGain = mPlayer.isPlaying();
                mPlayer.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                mResumeOnGain = false;
                mPlayer.pause();
                break;
        }
    }
}
