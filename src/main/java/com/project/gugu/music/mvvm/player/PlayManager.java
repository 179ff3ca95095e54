/*
 * Gives static access to the music player service. bindToService binds WindowPlayerService and
 * records a ServiceBinder for the new binding. When the connection comes up, that binder stores
 * the IMusicService proxy in the static field every other method reads. Each command checks the
 * field, forwards the call and prints any RemoteException; the queries then return -1, false or an
 * empty list. The field is cleared when the service disconnects or when the last recorded binding
 * is unbound, so calls made before connection or after unbinding do nothing.
 */
package com.project.gugu.music.mvvm.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.project.gugu.music.IMusicService;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.ui.service.WindowPlayerService;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Static entry to the bound {@link WindowPlayerService}. Every call answers a safe default while
 * the service is not bound.
 */
public class PlayManager {

    /**
     * Written only by the ServiceBinder callbacks and by unbindFromService; null means "not
     * connected" for every method below.
     */
    private static IMusicService mService = null;
    /**
     * Keys are the ContextWrapper objects made in bindToService, held weakly. Whether the map is
     * empty decides when mService is cleared.
     */
    private static final WeakHashMap<Context, ServiceBinder> mConnectionMap = new WeakHashMap<>();

    /**
     * Handle returned by bindToService; unbindFromService uses the wrapped context as the key into
     * mConnectionMap.
     */
    public static final class ServiceToken {
        final ContextWrapper mWrappedContext;

        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    private static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The raw IBinder becomes the AIDL proxy before the caller's callback runs, so that
            // callback can already use the PlayManager methods.
            mService = IMusicService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The caller's callback runs while mService is still set; it is nulled afterwards.
            if (mCallback != null) {
                mCallback.onServiceDisconnected(name);
            }
            mService = null;
        }
    }

    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        // A fresh wrapper per call gives each binding its own map key, even when the same Context
        // binds twice.
        ContextWrapper contextWrapper = new ContextWrapper(context);
        ServiceBinder binder = new ServiceBinder(callback);
        Intent intent = new Intent(contextWrapper, WindowPlayerService.class);
        // The binding is recorded and a token returned only when bindService reports success;
        // otherwise nothing is stored and the caller gets null.
        if (contextWrapper.bindService(intent, binder, Context.BIND_AUTO_CREATE)) {
            mConnectionMap.put(contextWrapper, binder);
            return new ServiceToken(contextWrapper);
        }
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            return;
        }
        ContextWrapper contextWrapper = token.mWrappedContext;
        // Removing before unbinding means a second call with the same token finds no binder and
        // returns without unbinding again.
        ServiceBinder binder = mConnectionMap.remove(contextWrapper);
        if (binder == null) {
            return;
        }
        contextWrapper.unbindService(binder);
        // Other bindings may still be live, so the proxy is dropped only when none remain.
        if (mConnectionMap.isEmpty()) {
            mService = null;
        }
    }

    public static void play(int position, ArrayList<MusicEntity> list, String title, int type) {
        try {
            if (mService != null) mService.playPlaylist(list, position, title, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void playOnline(MusicEntity music) {
        try {
            if (mService != null) mService.playMusic(music);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void play(int position) {
        try {
            if (mService != null) mService.play(position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void playPause() {
        try {
            if (mService != null) mService.playPause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void seekTo(int seconds) {
        try {
            if (mService != null) mService.seekTo(seconds);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static int position() {
        try {
            if (mService != null) return mService.position();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static List<MusicEntity> getPlayQueue() {
        try {
            if (mService != null) {
                // A null queue from the service is replaced by the empty list below, so callers
                // never receive null.
                List<MusicEntity> queue = mService.getPlayQueue();
                if (queue != null) return queue;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static int getPlayerState() {
        try {
            if (mService != null) return mService.getPlayerState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int getWindowState() {
        try {
            if (mService != null) return mService.getWindowState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void changeWindowState(int state) {
        try {
            if (mService != null) mService.changeWindowState(state);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static boolean isPlaying() {
        try {
            if (mService != null) return mService.isPlaying();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getCurMusicType() {
        try {
            if (mService != null) return mService.getCurMusicType();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void resetFM() {
        try {
            if (mService != null) mService.resetFM();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void stopService() {
        try {
            if (mService != null) mService.stopService();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void updateBottomPosY(int posY) {
        try {
            if (mService != null) mService.updateBottomPosY(posY);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void changeQuality(String videoId, float seconds) {
        try {
            if (mService != null) mService.changeQuality(videoId, seconds);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
