/*
 * A callback pair for an ad load that either succeeds or fails.
 */
package com.project.gugu.music.ui.interfaces;

public interface OnAdListener {
    void onAdLoaded();

    void onAdFailedToLoad();
}
