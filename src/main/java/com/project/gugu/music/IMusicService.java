/*
 * Defines the playback control contract between the UI and the player service: queue setup,
 * transport commands, state queries and floating-window controls. Stub registers itself under a
 * fixed descriptor in its constructor, so asInterface can recover the same object through
 * queryLocalInterface. A binder with no local interface under that descriptor yields null rather
 * than a proxy. Every method declares RemoteException, as the IInterface pattern expects.
 */
package com.project.gugu.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.project.gugu.music.service.database.collect.model.MusicEntity;

import java.util.List;

/**
 * The player service's binder interface. The service runs in the app's process, so the stub is
 * handed out as is and calls are made on it directly.
 */
public interface IMusicService extends IInterface {

    abstract class Stub extends Binder implements IMusicService {
        private static final String DESCRIPTOR = "com.project.gugu.music.IMusicService";

        public Stub() {
            // Without this registration queryLocalInterface would find nothing and asInterface
            // would return null.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMusicService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMusicService) {
                return (IMusicService) iin;
            }
            // There is no proxy path, so a binder that holds no local interface under this
            // descriptor gives null.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void nextPlay(MusicEntity music) throws RemoteException;

    void playMusic(MusicEntity music) throws RemoteException;

    /**
     * position indexes into musicList; parentKey and type are passed to the service as they stand.
     */
    void playPlaylist(List<MusicEntity> musicList, int position, String parentKey, int type) throws RemoteException;

    void play(int position) throws RemoteException;

    void playPause() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void prev() throws RemoteException;

    void next() throws RemoteException;

    void removeFromQueue(int position) throws RemoteException;

    void clearQueue() throws RemoteException;

    void seekTo(int pos) throws RemoteException;

    int position() throws RemoteException;

    float getDuration() throws RemoteException;

    int getCurrentPosition() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isPause() throws RemoteException;

    int AudioSessionId() throws RemoteException;

    int getCurMusicType() throws RemoteException;

    int getPlayerState() throws RemoteException;

    int getWindowState() throws RemoteException;

    void changeWindowState(int state) throws RemoteException;

    void updateBottomPosY(int posY) throws RemoteException;

    void changeQuality(String size, float frameRatio) throws RemoteException;

    String getSongName() throws RemoteException;

    String getSongArtist() throws RemoteException;

    MusicEntity getPlayingMusic() throws RemoteException;

    List<MusicEntity> getPlayQueue() throws RemoteException;

    void resetFM() throws RemoteException;

    void stopService() throws RemoteException;

    void forceForeground() throws RemoteException;

    void notifyLanguageChanged() throws RemoteException;
}
