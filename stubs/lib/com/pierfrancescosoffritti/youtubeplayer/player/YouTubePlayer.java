// Stand-in for the old YouTube player library's YouTubePlayer (this copy also has stop(),
// setVolume(int) and loadVideo with a quality).
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void loadVideo(String videoId, float startSeconds, String quality);

    void play();

    void pause();

    void stop();

    void seekTo(float seconds);

    void setVolume(int volume);

    int getCurrentState();

    boolean addListener(AbstractYouTubePlayerListener listener);
}
