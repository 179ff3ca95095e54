// Stand-in for the old YouTube player library's AbstractYouTubePlayerListener. States: -1 unstarted,
// 0 ended, 1 playing, 2 paused, 3 buffering.
package com.pierfrancescosoffritti.youtubeplayer.player;

public abstract class AbstractYouTubePlayerListener {
    public void onReady() {
    }

    public void onStateChange(int state) {
    }

    public void onPlaybackQualityChange(String playbackQuality) {
    }

    public void onError(int error) {
    }

    public void onVideoDuration(float duration) {
    }

    public void onCurrentSecond(float second) {
    }
}
