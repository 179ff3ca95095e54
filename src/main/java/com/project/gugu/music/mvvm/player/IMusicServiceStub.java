/*
 * Exposes the player in WindowPlayerService to binder clients by implementing the IMusicService
 * stub and forwarding each call to that service. The service is held only through a weak
 * reference, and every forwarding method calls get() without a null check. These calls therefore
 * rely on the service still being reachable while clients use the binder. Most calls pass their
 * arguments and results through unchanged. The exceptions are the two queue-editing calls, which
 * do nothing, the pause query, which is derived, and the audio session id, which is fixed.
 */
package com.project.gugu.music.mvvm.player;

import android.os.RemoteException;

import com.project.gugu.music.IMusicService;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.ui.service.WindowPlayerService;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Stub implementation delegating to {@link WindowPlayerService}.
 */
public class IMusicServiceStub extends IMusicService.Stub {
    /**
     * A WeakReference does not keep the service from being garbage collected, so the stub's
     * lifetime does not extend the service's.
     */
    private final WeakReference<WindowPlayerService> mService;

    public IMusicServiceStub(WindowPlayerService service) {
        mService = new WeakReference<>(service);
    }

    @Override
    public void nextPlay(MusicEntity music) throws RemoteException {
        // Forwards to the service's nextPlay, whereas playMusic below forwards to the service's
        // single-item play overload.
        mService.get().nextPlay(music);
    }

    @Override
    public void playMusic(MusicEntity music) throws RemoteException {
        mService.get().play(music);
    }

    @Override
    public void playPlaylist(List<MusicEntity> musicList, int position, String parentKey, int type)
            throws RemoteException {
        // The list, start index, parentKey and type reach the service's play overload exactly as
        // received.
        mService.get().play(musicList, position, parentKey, type);
    }

    @Override
    public void play(int position) throws RemoteException {
        // Uses the service's play overload that takes only an index.
        mService.get().play(position);
    }

    @Override
    public void playPause() throws RemoteException {
        mService.get().playOrPause();
    }

    @Override
    public void pause() throws RemoteException {
        mService.get().pause();
    }

    @Override
    public void stop() throws RemoteException {
        mService.get().stopPlayer();
    }

    @Override
    public void prev() throws RemoteException {
        mService.get().prev();
    }

    @Override
    public void next() throws RemoteException {
        mService.get().next();
    }

    @Override
    public void removeFromQueue(int position) throws RemoteException {
        // not supported
    }

    @Override
    public void clearQueue() throws RemoteException {
        // not supported
    }

    @Override
    public void seekTo(int pos) throws RemoteException {
        mService.get().seekTo(pos);
    }

    @Override
    public int position() throws RemoteException {
        // Forwards getPlayPosition, which is a different service call from the getCurrentPosition
        // forwarded below.
        return mService.get().getPlayPosition();
    }

    @Override
    public float getDuration() throws RemoteException {
        return mService.get().getDuration();
    }

    @Override
    public int getCurrentPosition() throws RemoteException {
        // The cast narrows the service's value to the int that the interface returns.
        return (int) mService.get().getCurrentPosition();
    }

    @Override
    public boolean isPlaying() throws RemoteException {
        return mService.get().isPlaying();
    }

    @Override
    public boolean isPause() throws RemoteException {
        // Negates isPlaying, so any state that is not playing reports true here, whether paused or
        // not.
        return !mService.get().isPlaying();
    }

    @Override
    public int AudioSessionId() throws RemoteException {
        // Returns 0 on every call without asking the service.
        return 0; // no-op placeholder
    }

    @Override
    public int getCurMusicType() throws RemoteException {
        return mService.get().getCurMusicType();
    }

    @Override
    public int getPlayerState() throws RemoteException {
        return mService.get().getPlayerState();
    }

    @Override
    public int getWindowState() throws RemoteException {
        return mService.get().getCurWindowState();
    }

    @Override
    public void changeWindowState(int state) throws RemoteException {
        mService.get().changeWindowState(state);
    }

    @Override
    public void updateBottomPosY(int posY) throws RemoteException {
        mService.get().updateBottomPosY(posY);
    }

    @Override
    public void changeQuality(String videoId, float seconds) throws RemoteException {
        mService.get().changeQuality(videoId, seconds);
    }

    @Override
    public String getSongName() throws RemoteException {
        // The song name comes from the service's video title.
        return mService.get().getVideoTitle();
    }

    @Override
    public String getSongArtist() throws RemoteException {
        // The artist comes from the service's channel title.
        return mService.get().getChannelTitle();
    }

    @Override
    public MusicEntity getPlayingMusic() throws RemoteException {
        return mService.get().getPlayingMusic();
    }

    @Override
    public List<MusicEntity> getPlayQueue() throws RemoteException {
        return mService.get().getPlayQueue();
    }

    @Override
    public void resetFM() throws RemoteException {
        mService.get().resetFM();
    }

    @Override
    public void stopService() throws RemoteException {
        // Always passes true to the service's stopService.
        mService.get().stopService(true);
    }

    @Override
    public void forceForeground() throws RemoteException {
        mService.get().forceForeground();
    }

    @Override
    public void notifyLanguageChanged() throws RemoteException {
        mService.get().notifyLanguageChanged();
    }
}
