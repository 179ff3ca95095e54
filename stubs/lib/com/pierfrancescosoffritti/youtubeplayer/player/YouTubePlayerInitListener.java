// Stand-in for the old YouTube player library's YouTubePlayerInitListener (this copy also has onInitFailed).
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer youTubePlayer);

    void onInitFailed(YouTubePlayer youTubePlayer);
}
