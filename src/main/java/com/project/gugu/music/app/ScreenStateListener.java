package com.project.gugu.music.app;

/**
 * Screen state callbacks delivered by ScreenListener.
 */
public interface ScreenStateListener {
    void onScreenOn();

    void onScreenOff();

    void onUserPresent();
}
