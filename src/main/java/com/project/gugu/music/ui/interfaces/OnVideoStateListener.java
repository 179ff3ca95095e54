/*
 * Callback for player state: track details, a numeric state code, and progress against duration.
 */
package com.project.gugu.music.ui.interfaces;

import com.project.gugu.music.service.database.collect.model.MusicEntity;

public interface OnVideoStateListener {

    void onVideoInfo(MusicEntity info);

    void onVideoState(int stateCode);

    void onProgressUpdate(long currentProgress, long duration);
}
