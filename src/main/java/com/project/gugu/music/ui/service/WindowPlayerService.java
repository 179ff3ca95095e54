/*
 * Runs a background service that plays a queue of music entries, either through an ExoMedia
 * VideoView for types 0, 2 and 4 or through an embedded YouTube player for other types, both
 * hosted in a FloatingWindow overlay. Binder calls through the stub returned by onBind,
 * start-command intents and notification broadcasts all lead into play, pause, prev and next,
 * which move mPlayingPos through mPlayQueue and load the entry in playCurrentAndNext. Player
 * callbacks become a shared videoState code that goes to the static OnVideoStateListener list,
 * sticky EventBus events and the media session, and each state change rebuilds the foreground
 * notification. A 500 ms timer reports progress while playing, and stopService tears everything
 * down, optionally killing the whole process.
 */
package com.project.gugu.music.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;
import com.devbrackets.android.exomedia.core.listener.ExoPlayerListener;
import com.devbrackets.android.exomedia.core.listener.MetadataListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.WebViewYouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.project.gugu.music.R;
import com.project.gugu.music.app.ForegroundCallbacks;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.player.IMusicServiceStub;
import com.project.gugu.music.mvvm.player.PlayQueueManager;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.service.eventbus.events.PlayerStateChangeEvent;
import com.project.gugu.music.service.presenter.HistoryPlayPresenter;
import com.project.gugu.music.ui.activity.FullScreenPlayerActivity;
import com.project.gugu.music.ui.activity.LockScreenActivity;
import com.project.gugu.music.ui.activity.MainActivity;
import com.project.gugu.music.ui.floatingplayer.FloatingWindow;
import com.project.gugu.music.ui.interfaces.OnVideoStateListener;
import com.project.gugu.music.utils.LanguageUtil;
import com.project.gugu.music.utils.LockManager;
import com.project.gugu.music.utils.LyricUtil;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.player.AudioReactor;
import com.project.gugu.music.utils.player.MediaSessionManager;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 支持播放视频、音乐的一个播放器，具备悬浮窗功能。
 */
public class WindowPlayerService extends Service implements FloatingWindow.OnFloatingWindowListener, OnPreparedListener, OnErrorListener, MetadataListener {
  public static final String TAG = "WindowPlayerService";

  /**
   * Compile-time switch: while it is false, every log call guarded by it is skipped, though
   * unguarded Log.e calls still run.
   */
  public static final boolean DEBUG = false;
  public static final String NOTIFICATION_NAME = "com.freemusic.offline.us";

  /**
   * One id serves startForeground, notify and cancel, and is also the request code of every
   * notification button broadcast.
   */
  private static final int NOTIFICATION_ID = 291;
  /**
   * An intent whose action equals SERVICE_CMD carries its command name in the CMD_NAME extra, and
   * handleCommandIntent compares that extra against the CMD_ constants.
   */
  public static final String SERVICE_CMD = "cmd_service";
  public static final String CMD_NAME = "name";
  public static final String CMD_TOGGLE_PAUSE = "toggle_pause";
  public static final String CMD_STOP = "stop";
  public static final String CMD_PAUSE = "pause";
  public static final String CMD_PLAY = "play";
  public static final String CMD_PREVIOUS = "previous";
  public static final String CMD_REWIND = "reward";
  public static final String CMD_FORWARD = "forward";
  public static final String CMD_NEXT = "next";
  public static final String FROM_MEDIA_BUTTON = "media";


  /**
   * Start id of the latest onStartCommand, handed to stopSelf; it stays -1 if the service was only
   * bound.
   */
  private int mServiceStartId = -1;
  boolean mServiceInUse = false;
  protected AudioReactor audioReactor;

  /**
   * The service's own list: setPlayQueue copies entries into it, and play(song) and nextPlay
   * insert into it directly.
   */
  private List<MusicEntity> mPlayQueue = new ArrayList<>();
  public MusicEntity mPlayingMusic = null;
  /**
   * Index into mPlayQueue of the current entry; -1 means nothing has been selected yet.
   */
  private int mPlayingPos = -1;
  private String mPlaylistId = "default";
  /**
   * Selects the player: 0, 2 and 4 use the native player (0 for local files, 2 and 4 for download
   * URLs), and any other value, including the default 1, uses the YouTube player.
   */
  private int mCurMusicType = 1;
  /**
   * Player state shared by both players in the YouTube numbering; -1 means idle or released.
   */
  private int videoState = -1;
  /**
   * Set while youTubePlayerView.initialize is in flight, so playCurrentAndNext neither starts a
   * second initialization nor loads a video before the player exists.
   */
  private boolean isInitingYouTubeView = false;
  /**
   * Both values are in seconds: the YouTube callbacks set them directly, and for the native player
   * getDuration and getCurrentPosition recompute them from milliseconds on each read.
   */
  private long videoDuration = 0;
  private long mCurrentPosition = 0;
  /**
   * Static, so every service instance shares the listeners, and they stay registered until
   * removeListener is called.
   */
  private static List<OnVideoStateListener> mListeners = new ArrayList<>();

  /**
   * Created when the instance is built and disposed only in stopService; every 500 ms on the main
   * thread it pushes progress to listeners, but only while videoState is 1 (playing).
   */
  private Disposable disposable = Observable.interval(500, TimeUnit.MILLISECONDS)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(aLong -> {
        if (videoState == 1) {
          onProgressUpdate();
        }
      });

  private WindowManager windowManager;
  private FloatingWindow floatingWindow;
  private VideoView mNativePlayer;
  private YouTubePlayer mYouTubePlayer;
  private YouTubePlayerView youTubePlayerView;
  private LockManager lockManager;
  private MediaSessionManager mediaSessionManager;
  private HistoryPlayPresenter mHistoryPlayPresenter;
  private IntentFilter mIntentFilter = null;
  private BroadcastReceiver mBroadcastReceiver = null;
  /**
   * The binder given to clients; it holds this service, and the media session manager is built
   * around it too.
   */
  private IMusicServiceStub mBindStub = new IMusicServiceStub(this);

  private NotificationCompat.Action playPauseAction;
  private Notification mNotification;
  private NotificationCompat.Builder mNotificationBuilder;
  private NotificationManager notificationManager;
  /**
   * Gate for HeadsetReceiver: set only when the MediaStyle notification is built, and cleared by
   * cancelNotification.
   */
  private boolean isRunningForeground = false;


  /**
   * Sets the theme before anything else uses this context, then builds players' helpers, the
   * notification manager and the receivers, and creates the history presenter last.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    setTheme(R.style.MyAppTheme);
    initConfig();

    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    initBroadcastReceiver();
    mHistoryPlayPresenter = new HistoryPlayPresenter(this);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // The base context is wrapped by LanguageUtil before the service reads any resource, so
    // strings come from the context it returns.
    super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
  }

  private void initConfig() {
    PlayQueueManager.getInstance().getPlayMode();
    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    lockManager = new LockManager(this);
    audioReactor = new AudioReactor(this, this);
    initMediaSessionManager();
  }

  /**
   * Always a full reset: stopService(true) ends by finishing the activity stack and killing the
   * process.
   */
  private void releaseServiceUiAndStop() {
    stopService(true);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    mServiceStartId = startId;
    mServiceInUse = true;
    if (intent != null) {
      String action = intent.getAction();
      // The shutdown action skips command handling and shuts down at once; releaseServiceUiAndStop
      // never returns normally because the process is killed.
      if ("com.freemusic.offline.us.shutdown".equals(action)) {
        if (DEBUG) Log.e(TAG, "即将关闭音乐播放器");
        releaseServiceUiAndStop();
        return START_NOT_STICKY;
      }
      handleCommandIntent(intent);
    }
    // START_NOT_STICKY: if the system kills the service, it is not recreated until a new start
    // request arrives.
    return START_NOT_STICKY;
  }

  /**
   * Order matters: players and window are released first, the remaining listeners get the final -1
   * state, then the audio focus, timer and locks are dropped and the notification is removed
   * before stopSelf. With reset true, all activities are finished and the process is killed, so
   * nothing after this call runs.
   */
  public void stopService(boolean reset) {
    videoState = -1;
    if (youTubePlayerView != null) {
      // The WebView player is detached from its parent and emptied before release, and the field
      // and init flag are cleared so a later setupPlayer picks a fresh view from a new window.
      WebViewYouTubePlayer youTubePlayer = youTubePlayerView.getYouTubePlayer();
      ViewGroup parent = (ViewGroup) youTubePlayer.getParent();
      if (parent != null) {
        parent.removeView(youTubePlayer);
      }
      youTubePlayer.removeAllViews();

      youTubePlayerView.release();
      youTubePlayerView = null;
      mYouTubePlayer = null;
      isInitingYouTubeView = false;
    }

    if (mNativePlayer != null) {
      mNativePlayer.release();
      mNativePlayer = null;
    }
    if (floatingWindow != null) {
      // The window is unregistered before the -1 broadcast below, so only the other listeners hear
      // it and the closing window gets onClose instead.
      removeListener(floatingWindow);
      floatingWindow.setOnFloatingWindowListener(null);
      floatingWindow.onClose(true);
      floatingWindow = null;

    }
    for (int i = 0; i < mListeners.size(); i++) {
      mListeners.get(i).onVideoState(videoState);
    }
    if (audioReactor != null) audioReactor.dispose();
    if (disposable != null) disposable.dispose();
    if (lockManager != null) lockManager.releaseWifiAndCpu();
    cancelNotification();
    stopSelf(mServiceStartId);
    if (reset) {
      ForegroundCallbacks.get().finishActivityStack();
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(0);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBindStub;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    if (DEBUG) Log.d(TAG, "onUnbind");
    mServiceInUse = false;
    releaseServiceUiAndStop();
    return super.onUnbind(intent);
  }

  /**
   * On API 26+ a service started with startForegroundService must call startForeground soon after,
   * so a fresh notification is built and posted straight away.
   */
  public void forceForeground() {
    ContextCompat.startForegroundService(this, new Intent(this, WindowPlayerService.class));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      resetNotification();
      startForeground(NOTIFICATION_ID, mNotificationBuilder.build());
    }
  }

  /**
   * Duplicates are rejected by equals, so registering the same listener twice still yields one
   * callback per event.
   */
  public static void addListener(OnVideoStateListener listener) {
    if (!mListeners.contains(listener)) {
      mListeners.add(listener);
    }
  }

  public static void removeListener(OnVideoStateListener listener) {
    mListeners.remove(listener);
  }

  @Override
  public void onPlayOrPause() {
    playOrPause();
  }

  @Override
  public void onPlayLast() {
    prev();
  }

  @Override
  public void onPlayNext() {
    next();
  }

  @Override
  public void onShuffleClicked() {
  }

  @Override
  public void onLoadLyrics(String lyrics) {
    if (mPlayingMusic == null) return;
    // An empty argument loads lyrics for the current track; any other text is the edited lyrics
    // of the current track and is shown as it is.
    if (TextUtils.isEmpty(lyrics)) {
      checkLyric(mPlayingMusic.getVideoId());
    } else {
      setupLyric(lyrics);
    }
  }

  @Override
  public void onFavoriteClicked() {
  }

  @Override
  public void onWindowStateChange(int oldState, int newState) {
    // Leaving the lock screen clears the locked flag. Entering it sets the flag and opens the
    // lock screen activity; entering full screen opens the full-screen player.
    if (oldState == FloatingWindow.WINDOW_LOCK_SCREEN) {
      MyApplication.getInstance().setLocked(false);
    }
    if (newState == FloatingWindow.WINDOW_FULL_SCREEN) {
      Intent resultIntent = new Intent(this, FullScreenPlayerActivity.class);
      resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Activities are started from the service through a PendingIntent with
      // FLAG_ACTIVITY_NEW_TASK, since a service has no task of its own.
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
      try {
        pendingIntent.send();
      } catch (PendingIntent.CanceledException e) {
        e.printStackTrace();
      }
    } else if (newState == FloatingWindow.WINDOW_LOCK_SCREEN) {
      // The lock screen intent below is sent five times in a row, each with request code 0.
      MyApplication.getInstance().setLocked(true);
      for (int i = 0; i < 5; i++) {
        Intent resultIntent = new Intent(this, LockScreenActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
        try {
          pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onBackHome() {
    Intent resultIntent = new Intent(this, MainActivity.class);
    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
    try {
      pendingIntent.send();
    } catch (PendingIntent.CanceledException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCloseService(boolean reset) {
    stopService(reset);
  }

  @Override
  public void onExitFullScreen() {
    EventBus.getDefault().post(new EventBusEvent(11));
  }

  /**
   * Wires the current player type into the floating window. A window is created on first use,
   * which forces isReset to true so listeners get attached at least once; with isReset false on an
   * existing window, only the view layout for mCurMusicType is refreshed.
   */
  private void setupPlayer(boolean isReset) {
    if (floatingWindow == null) {
      floatingWindow = new FloatingWindow(this, windowManager);
      floatingWindow.setOnFloatingWindowListener(this);
      addListener(floatingWindow);
      notifyPlayQueueChanged();
      isReset = true;
    }
    if (mNativePlayer == null) {
      // Both player views belong to the floating window, so the service keeps references only and
      // gets new ones once stopService clears them.
      mNativePlayer = floatingWindow.nativePlayerView;
    }
    if (youTubePlayerView == null) {
      youTubePlayerView = floatingWindow.youTubePlayerView;
    }
    if (!isReset) return;
    if (useNativePlayer()) {
      if (mNativePlayer != null) {
        mNativePlayer.setOnPreparedListener(this);
        mNativePlayer.setOnErrorListener(this);
        mNativePlayer.setId3MetadataListener(this);
        // Completion sets 0 (ended) before onCompleted, so playOrPause and listeners see the ended
        // state while the next entry is chosen.
        mNativePlayer.setOnCompletionListener(new OnCompletionListener() {
          @Override
          public void onCompletion() {
            videoState = 0;
            onCompleted();
          }
        });
        mNativePlayer.setAnalyticsListener(new AnalyticsListener() {
          @Override
          public void onTimelineChanged(EventTime eventTime, int reason) {
            if (mNativePlayer == null) return;
            if (DEBUG) Log.d(TAG, "onTimelineChanged:" + reason);
          }

          @Override
          public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
            if (mNativePlayer == null) return;
            if (DEBUG) Log.d(TAG, "onPlayerStateChanged:" + playbackState);
            switch (playbackState) {
              // ExoPlayer states are translated into the numbering the YouTube listener reports (0
              // ended, 1 playing, 2 paused, 3 buffering), so listeners and playOrPause see one
              // scheme. ExoPlayer's STATE_ENDED is not handled here; completion arrives
              // through the OnCompletionListener, which sets 0.
              case Player.STATE_BUFFERING:
                videoState = 3;
                onBuffering();
                break;
              case Player.STATE_IDLE:
                videoState = -1;
                break;
              case Player.STATE_READY:
                if (playWhenReady) {
                  videoState = 1;
                  onPlaying();
                } else {
                  videoState = 2;
                  onPaused();
                }
                break;
            }
            for (int i = 0; i < mListeners.size(); i++) {
              mListeners.get(i).onVideoState(videoState);
            }
            // Sticky posting keeps the last state on the bus, so subscribers that register later
            // still receive it.
            EventBus.getDefault().postSticky(new PlayerStateChangeEvent(videoState));
            if (mediaSessionManager != null) {
              mediaSessionManager.updatePlaybackState();
            }
          }

          @Override
          public void onSeekProcessed(EventTime eventTime) {
            if (mNativePlayer == null) return;
            if (DEBUG) Log.d(TAG, "onTimelineChanged:" + eventTime);
          }

        });
        mNativePlayer.setOnSeekCompletionListener(new ExoPlayerListener() {
          @Override
          public void onStateChanged(boolean playWhenReady, int playbackState) {
            if (mNativePlayer == null) return;
            if (DEBUG) Log.d(TAG, "onStateChanged:" + playbackState);
          }

          @Override
          public void onError(ExoMediaPlayer exoMediaPlayer, Exception e) {
            if (mNativePlayer == null) return;
            if (DEBUG) Log.d(TAG, "onError:" + e.getMessage());
          }

          @Override
          public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelRatio) {
            if (mNativePlayer == null) return;
            if (DEBUG) Log.d(TAG, "onVideoSizeChanged[" + width + "," + height + "]");
          }

          @Override
          public void onSeekComplete() {
            if (mNativePlayer == null) return;
            if (DEBUG) Log.d(TAG, "onSeekComplete");
          }
        });

        mNativePlayer.setVisibility(View.VISIBLE);
      }
      if (youTubePlayerView != null) {
        youTubePlayerView.setVisibility(View.INVISIBLE);
      }

    } else {
      // For YouTube playback the native player loses its prepared, error, metadata and seek
      // listeners and is stopped and hidden, so its callbacks can't change videoState.
      if (youTubePlayerView != null) {
        youTubePlayerView.setVisibility(View.VISIBLE);
      }
      if (mNativePlayer != null) {
        mNativePlayer.setOnPreparedListener(null);
        mNativePlayer.setOnErrorListener(null);
        mNativePlayer.setId3MetadataListener(null);
        mNativePlayer.setOnSeekCompletionListener(null);
        mNativePlayer.stopPlayback();
        mNativePlayer.setVisibility(View.INVISIBLE);
      }
    }

    // Runs on every path, so the window layout always matches mCurMusicType after a type switch.
    floatingWindow.setupPlayerView(mCurMusicType);
  }

  /**
   * Each call builds a new builder from the current title, channel, thumbnail and play state;
   * nothing from the previous notification is reused.
   */
  private void resetNotification() {
    mNotificationBuilder = createNotification();
  }

  /**
   * Builds one of two notification types. On API 21+ (except the devices flagged below) it is a
   * MediaStyle notification tied to the media session, with previous, play/pause, next and close
   * buttons. Otherwise a RemoteViews layout holds the same four controls, and clicking the whole
   * layout opens MainActivity.
   */
  private NotificationCompat.Builder createNotification() {
    Intent intent = new Intent(this, MainActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    // The custom layout is forced on API 21 and 22 when the manufacturer matches, and is also used
    // on any device below API 21.
    boolean useCustomLayout = (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
        || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
        && Build.MANUFACTURER.equalsIgnoreCase("HUAWEI");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !useCustomLayout) {
      NotificationCompat.Builder notificationBuilder;
      // The icon shows the state at build time, which is why onPlaying, onPaused and onBuffering
      // all rebuild the notification.
      int drawableId = isPlaying() ? R.drawable.baseline_pause_white_24 : R.drawable.baseline_play_arrow_white_24;

      notificationBuilder = new NotificationCompat.Builder(this, initChannelId())
          .setSmallIcon(R.drawable.ic_track_white_24dp)
          .setContentIntent(pendingIntent)
          .setContentTitle(getVideoTitle())
          .setContentText(getChannelTitle())
          .setLargeIcon(currentThumbnail)
          .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
          .addAction(R.drawable.ic_skip_previous, "",
              retrievePlaybackAction("action.notification.PLAY_PREVIOUS"))
          .addAction(drawableId, "",
              retrievePlaybackAction("action.notification.PLAY_PAUSE"))
          .addAction(R.drawable.ic_skip_next, "",
              retrievePlaybackAction("action.notification.PLAY_NEXT"))
          .addAction(R.drawable.baseline_close_white_24, "",
              retrievePlaybackAction("action.notification.CLOSE"))
          .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this,
              PlaybackState.ACTION_STOP));
      isRunningForeground = true;
      notificationBuilder
          .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
              .setMediaSession(mediaSessionManager.getSessionToken())
              .setShowActionsInCompactView(0, 1, 2, 3));
      return notificationBuilder;
    }

    // RemoteViews resolves the layout from the package named here, the one that holds
    // R.layout.notification_layout. NOTIFICATION_NAME is the channel id.
    RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_layout);
    int drawableId = isPlaying() ? R.mipmap.icon_pause : R.mipmap.icon_play;
    views.setTextViewText(R.id.text_title, getVideoTitle());
    views.setTextViewText(R.id.text_channel_title, getChannelTitle());
    views.setImageViewBitmap(R.id.img_cover, getThumbnail());
    views.setImageViewResource(R.id.notificationPlayPause, drawableId);
    views.setOnClickPendingIntent(R.id.notificationPlayPause, retrievePlaybackAction("action.notification.PLAY_PAUSE"));
    views.setOnClickPendingIntent(R.id.notificationFRewind, retrievePlaybackAction("action.notification.PLAY_PREVIOUS"));
    views.setOnClickPendingIntent(R.id.notificationFForward, retrievePlaybackAction("action.notification.PLAY_NEXT"));
    views.setOnClickPendingIntent(R.id.notificationStop, retrievePlaybackAction("action.notification.CLOSE"));
    views.setOnClickPendingIntent(R.id.notice, pendingIntent);
    return new NotificationCompat.Builder(this, initChannelId())
        .setOngoing(true)
        .setSmallIcon(R.drawable.ic_track_white_24dp)
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setPriority(Notification.PRIORITY_MAX)
        .setContent(views);
  }

  /**
   * On API 26+ the channel is created with low importance on every call; creating a channel with
   * an existing id does not add a second one. The fixed id is returned either way.
   */
  private String initChannelId() {
    String channelName = getString(R.string.app_name);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(NOTIFICATION_NAME, channelName, NotificationManager.IMPORTANCE_LOW);
      notificationManager.createNotificationChannel(channel);
    }
    return NOTIFICATION_NAME;
  }

  private PendingIntent retrievePlaybackAction(String action) {
    Intent intent = new Intent(action);
    intent.setPackage(getPackageName());
    // All four actions share request code NOTIFICATION_ID. The PendingIntents stay distinct
    // because their action strings differ. setPackage keeps the broadcast inside this app.
    return PendingIntent.getBroadcast(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Only on API 21+; below that mediaSessionManager stays null, and every use outside the API 21+
   * notification branch checks for null.
   */
  public void initMediaSessionManager() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Handler handler = new Handler(Looper.getMainLooper());
      mediaSessionManager = new MediaSessionManager(mBindStub, this, handler);
    }
  }

  /**
   * create notification
   */
  private void updateNotification(boolean resetSrc, Bitmap thumbnail) {
    // Each call rebuilds the notification and calls startForeground with the same id, which keeps
    // the service in the foreground and replaces the shown notification.
    resetNotification();
    startForeground(NOTIFICATION_ID, mNotificationBuilder.build());
    notificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
  }

  private void cancelNotification() {
    // stopForeground(true) removes the foreground notification, and the explicit cancel covers one
    // posted by notify; the media session is released too.
    stopForeground(true);
    if (notificationManager != null) notificationManager.cancel(NOTIFICATION_ID);
    if (mediaSessionManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      mediaSessionManager.release();
    }
    isRunningForeground = false;
  }

  /**
   * init broadcast
   */
  private void initBroadcastReceiver() {
    mIntentFilter = new IntentFilter();
    mIntentFilter.addAction("action.notification.CLOSE");
    mIntentFilter.addAction("action.notification.PLAY_PAUSE");
    mIntentFilter.addAction("action.notification.PLAY_PREVIOUS");
    mIntentFilter.addAction("action.notification.PLAY_NEXT");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      mIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
    } else {
      mIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
    }
    mBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        onBroadcastReceived(intent);
      }
    };
    mHeadsetReceiver = new HeadsetReceiver();
    registerReceiver(mHeadsetReceiver, mIntentFilter);
    registerReceiver(mBroadcastReceiver, mIntentFilter);
  }

  private void onBroadcastReceived(Intent intent) {
    if (intent == null) return;
    // An intent with a "state" extra, such as the wired headset plug broadcast, only has that
    // value logged; 1 is read as plugged in.
    if (intent.hasExtra("state")) {
      Bundle bundle = intent.getExtras();
      boolean pluggedIn = false;
      if (bundle != null) {
        pluggedIn = bundle.getInt("state") == 1;
      }
      Log.e(TAG, "耳机插入状态 ：" + pluggedIn);
    }
    if (intent.getAction() == null) return;
    String action = intent.getAction();
    switch (action) {
      case "action.notification.CLOSE":
        stopService(true);
        break;
      case "action.notification.PLAY_PAUSE":
        // Play/pause is ignored while the screen is off unless isBb_enable is set; prev and next
        // apply the same check inside themselves.
        if (!MyApplication.getInstance().isScreenOff
            || (MyApplication.getInstance().isScreenOff && AppConfig.getInstance().isBb_enable())) {
          playOrPause();
        }
        break;
      case "action.notification.PLAY_PREVIOUS":
        prev();
        break;
      case "action.notification.PLAY_NEXT":
        next();
        break;
    }
  }

  private Bitmap currentThumbnail;

  /**
   * Glide loads the cover asynchronously. When it arrives, it becomes the notification's large
   * icon through updateNotification and is handed to the window; on failure, only audio entries
   * switch the window to its default thumbnail, and the notification keeps the previous bitmap.
   */
  private void initThumbnail(final String thumbnailUrl) {
    if (DEBUG) Log.d(TAG, "Thumbnail - initThumbnail() called");
    Glide.with(this).asBitmap().load(thumbnailUrl).into(new SimpleTarget<Bitmap>() {
      @Override
      public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        currentThumbnail = resource;
        if (mNativePlayer != null && mPlayingMusic != null && useNativePlayer()) {
          mPlayingMusic.getFilePath();
        }
        if (floatingWindow != null) {
          floatingWindow.onResourceReady(resource);
        }
        updateNotification(false, resource);
      }

      @Override
      public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (floatingWindow != null && isAudio()) {
          floatingWindow.setDefaultThumb(true);
        }
      }
    });
  }

  /**
   * Looks up lyrics for one track. When downloads are allowed, it fetches "lyrics/" plus the id,
   * drops an empty body and caches the text through LyricUtil.saveLyric. Any remote failure,
   * including the forced error when downloads are not allowed, falls back to the local lyric file.
   * A non-empty result goes to the window, and errors send null.
   */
  private void checkLyric(String videoId) {
    if (TextUtils.isEmpty(videoId)) {
      FirebaseCrashlytics.getInstance().log("没有匹配的歌词");
      return;
    }
    String url = "lyrics/" + videoId;
    Maybe<String> local = LyricUtil.getLocalLyricFile(videoId);
    Maybe<String> remote;
    if (AppConfig.getInstance().isDownloadable()) {
      remote = MyApplication.getApiService().downloadLyricFile(url)
          .firstElement().map(ResponseBody::string)
          .filter(s -> !TextUtils.isEmpty(s))
          .doOnSuccess(lyrics -> {
            LyricUtil.saveLyric(lyrics, videoId, true);
          });
    } else {
      remote = Maybe.error(new Throwable("无权限下载版权歌词"));
    }

    // Each lookup owns its CompositeDisposable and disposes it after the first result or error, so
    // an abandoned lookup only ends when its source ends.
    CompositeDisposable disposable = new CompositeDisposable();
    disposable.add(remote.onErrorResumeNext(local)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            lyrics -> {
              if (!TextUtils.isEmpty(lyrics)) {
                setupLyric(lyrics);
              } else setupLyric(null);
              disposable.dispose();
            }, throwable -> {
              setupLyric(null);
              throwable.printStackTrace();
              disposable.dispose();
            }
        ));
  }

  private void setupLyric(String lyrics) {
    if (floatingWindow != null) {
      floatingWindow.setupLyric(lyrics);
    }
  }

  public void handleCommandIntent(Intent intent) {
    if (DEBUG) Log.d(TAG, "handleIntent() called with: intent = [" + intent + "]");
    final String action = intent.getAction();
    // The command extra is read only for SERVICE_CMD intents; notification action strings are also
    // matched directly, so both forms reach the same branches.
    final String command = SERVICE_CMD.equals(action) ? intent.getStringExtra(CMD_NAME) : null;
    // Reduces to: screen on, or isBb_enable set. Only play and toggle are gated here; next and
    // prev gate themselves, and pause and stop always run.
    boolean playControlEnabled = !MyApplication.getInstance().isScreenOff
        || (MyApplication.getInstance().isScreenOff && AppConfig.getInstance().isBb_enable());
    if (CMD_NEXT.equals(command) || "action.notification.PLAY_NEXT".equals(action)) {
      next();
    } else if (CMD_PREVIOUS.equals(command) || "action.notification.PLAY_PREVIOUS".equals(action)) {
      prev();
    } else if (CMD_TOGGLE_PAUSE.equals(command) || "action.notification.PLAY_PAUSE".equals(action)) {
      if (playControlEnabled) {
        playOrPause();
      }
    } else if (CMD_PLAY.equals(command)) {
      if (playControlEnabled) {
        play();
      }
    } else if (CMD_PAUSE.equals(command)) {
      pause();
    } else if (CMD_STOP.equals(command)) {
      // Stop pauses and rewinds to 0 before the full shutdown, which also kills the process.
      pause();
      seekTo(0);
      releaseServiceUiAndStop();
    } else if ("action.notification.CLOSE".equals(action)) {
      stopService(true);
    }
  }

  public void onBuffering() {
    updateNotification(true, null);
  }

  /**
   * Wi-Fi and CPU locks are held only between onPlaying and the next onPaused, onCompleted or
   * stopService.
   */
  public void onPlaying() {
    updateNotification(true, null);
    lockManager.acquireWifiAndCpu();
  }

  public void onPaused() {
    updateNotification(true, null);
    lockManager.releaseWifiAndCpu();
  }

  public void onCompleted() {
    updateNotification(true, null);
    lockManager.releaseWifiAndCpu();
    // In any other play mode, playback halts after the notification update.
    int playMode = PlayQueueManager.getInstance().getPlayMode();
    // Repeat replays the same entry, because mPlayingPos is not moved. Loop and random both go
    // through next(), which leaves the order to PlayQueueManager.
    if (playMode == PlayQueueManager.PLAY_MODE_LOOP) {
      next();
    } else if (playMode == PlayQueueManager.PLAY_MODE_REPEAT) {
      playCurrentAndNext();
    } else if (playMode == PlayQueueManager.PLAY_MODE_RANDOM) {
      next();
    }
  }

  @Override
  public void onPrepared() {
    if (mNativePlayer == null) return;
    if (DEBUG) Log.d(TAG, "onPrepared:" + mNativePlayer.getBufferPercentage());
    mNativePlayer.start();
    onProgressUpdate();
  }

  @Override
  public boolean onError(Exception e) {
    // A native player error skips to the next entry, which is itself skipped while the screen is
    // off and isBb_enable is unset.
    if (useNativePlayer()) {
      next();
    }
    return false;
  }

  @Override
  public void onMetadata(Metadata metadata) {
    if (mNativePlayer == null) return;
    if (DEBUG) Log.d(TAG, "onMetadata:" + mNativePlayer.getBufferPercentage());
  }

  /**
   * Positions and durations are passed in seconds, since both getters convert native milliseconds.
   */
  public void onProgressUpdate() {
    for (int i = 0; i < mListeners.size(); i++) {
      mListeners.get(i).onProgressUpdate(getCurrentPosition(), getDuration());
    }
  }

  public void playCurrentAndNext() {
    playCurrentAndNext(false);
  }

  /**
   * Loads the entry at mPlayingPos into the right player, then requests audio focus, updates the
   * media session metadata and records the entry in history. An out-of-range position, including
   * -1 or any index in an empty queue, returns before anything changes.
   */
  public void playCurrentAndNext(boolean isReset) {
    if (mPlayingPos >= mPlayQueue.size() || mPlayingPos < 0) return;
    setupPlayer(isReset);
    // mPlayingMusic is always taken from the queue here, so callers only have to set mPlayingPos.
    mPlayingMusic = mPlayQueue.get(mPlayingPos);
    initThumbnail(mPlayingMusic.getThumbnailURL());
    for (int i = 0; i < mListeners.size(); i++) {
      mListeners.get(i).onVideoInfo(mPlayingMusic);
    }

    if (useNativePlayer()) {
      Log.e(TAG, "setVideoURI" + mPlayingMusic.getFilePath());
      if (isFreeAudio()) {
        mNativePlayer.setVideoURI(Uri.parse(mPlayingMusic.getDownloadUrl()));
      } else {
        mNativePlayer.setVideoURI(Uri.parse("file://" + mPlayingMusic.getFilePath()));
      }
      mNativePlayer.start();
    } else {
      // The first YouTube request only starts initialization and loads nothing now; onReady later
      // loads whatever mPlayingPos points to, so a track chosen during init is still played.
      if (mYouTubePlayer == null && !isInitingYouTubeView) {
        isInitingYouTubeView = true;
        youTubePlayerView.initialize(new YouTubePlayerInitListener() {
          @Override
          public void onInitSuccess(YouTubePlayer initializedYouTubePlayer) {
            Log.d(TAG, "onInitSuccess: ");
            mYouTubePlayer = initializedYouTubePlayer;
            isInitingYouTubeView = false;
            initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
              @Override
              public void onReady() {
                // Reads mPlayQueue and mPlayingPos at ready time rather than capturing the entry,
                // so the latest selection wins.
                if (useNativePlayer() || mYouTubePlayer == null) return;
                mYouTubePlayer.loadVideo(mPlayQueue.get(mPlayingPos).getVideoId(), 0);
              }

              @Override
              public void onStateChange(int state) {
                super.onStateChange(state);
                if (useNativePlayer()) return;
                // The YouTube state number is stored as is, since videoState uses the same
                // encoding.
                videoState = state;
                if (mediaSessionManager != null) {
                  mediaSessionManager.updatePlaybackState();
                }
                EventBus.getDefault().postSticky(new PlayerStateChangeEvent(state));
                for (int i = 0; i < mListeners.size(); i++) {
                  mListeners.get(i).onVideoState(state);
                }
                switch (state) {
                  case 0:
                    onCompleted();
                    break;
                  case 2:
                    onPaused();
                    break;
                  case 1:
                    onPlaying();
                    break;
                  case 3:
                    onBuffering();
                    break;
                }
              }

              @Override
              public void onVideoDuration(float duration) {
                super.onVideoDuration(duration);
                if (useNativePlayer()) return;
                // The YouTube player reports float seconds; the cast drops the fraction, for
                // example 212.7 becomes 212.
                videoDuration = (long) duration;
              }

              @Override
              public void onCurrentSecond(float second) {
                super.onCurrentSecond(second);
                if (useNativePlayer()) return;
                mCurrentPosition = (long) second;
              }

              @Override
              public void onPlaybackQualityChange(String playbackQuality) {
                super.onPlaybackQualityChange(playbackQuality);
                if (DEBUG) Log.d(TAG, "onPlaybackQualityChange:" + playbackQuality);
              }

              @Override
              public void onError(int error) {
                if (useNativePlayer()) return;
                // A YouTube error skips to the next entry, the same as a native error.
                next();
              }
            });
          }

          @Override
          public void onInitFailed(YouTubePlayer initializedYouTubePlayer) {
            isInitingYouTubeView = false;
          }
        }, true);
      }

      // With an initialized player, the current video is stopped and the new id is loaded from
      // second 0; during initialization this is skipped, and onReady does the load.
      if (mYouTubePlayer != null && !isInitingYouTubeView) {
        mYouTubePlayer.stop();
        mYouTubePlayer.loadVideo(mPlayQueue.get(mPlayingPos).getVideoId(), 0);
      }
    }
    if (audioReactor != null) {
      audioReactor.requestAudioFocus();
    }
    if (mediaSessionManager != null) {
      mediaSessionManager.updateMetaData(mPlayingMusic);
    }
    mHistoryPlayPresenter.addHistory(mPlayingMusic);
  }

  public void prev() {
    // Synchronized on the service, so the position update, stop and reload run as one step when
    // calls come from different threads. The new index comes from PlayQueueManager using the queue
    // size and current index.
    synchronized (this) {
      if (MyApplication.getInstance().isScreenOff && !AppConfig.getInstance().isBb_enable()) {
        return;
      }
      mPlayingPos = PlayQueueManager.getInstance().getPreviousPosition(mPlayQueue.size(), mPlayingPos);
      if (DEBUG) Log.d(TAG, "prev: " + mPlayingPos);
      stopPlayer();
      playCurrentAndNext();
    }
  }

  public void next() {
    synchronized (this) {
      if (MyApplication.getInstance().isScreenOff && !AppConfig.getInstance().isBb_enable()) {
        return;
      }
      mPlayingPos = PlayQueueManager.getInstance().getNextPosition(mPlayQueue.size(), mPlayingPos);
      if (DEBUG) Log.d(TAG, "next: " + mPlayingPos);
      stopPlayer();
      playCurrentAndNext();
    }
  }

  /**
   * The argument is in seconds: the native player takes milliseconds, so 90 becomes 90000, while
   * the YouTube player takes 90 as is.
   */
  public void seekTo(int seconds) {
    if (useNativePlayer() && mNativePlayer != null) {
      mNativePlayer.seekTo(seconds * 1000);
    } else if (mYouTubePlayer != null) {
      mYouTubePlayer.seekTo(seconds);
    }
  }

  /**
   * Chooses by videoState: -1 or 5 loads the current entry from scratch, 1 pauses and gives up
   * audio focus, and 2 resumes and takes focus back. Any other state, such as 0 (ended) or 3
   * (buffering), leaves playback untouched.
   */
  public void playOrPause() {
    switch (videoState) {
      case -1:
      case 5:
        playCurrentAndNext();
        break;
      case 1:
        pause();
        if (audioReactor != null) {
          audioReactor.abandonAudioFocus();
        }
        break;
      case 2:
        play();
        if (audioReactor != null) {
          audioReactor.requestAudioFocus();
        }
        break;
    }
  }

  /**
   * The native player is queried directly; for YouTube the cached videoState decides, so buffering
   * (3) counts as not playing.
   */
  public boolean isPlaying() {
    if (useNativePlayer() && mNativePlayer != null) {
      return mNativePlayer.isPlaying();
    } else if (mYouTubePlayer != null) {
      return videoState == 1;
    }
    return false;
  }

  /**
   * Returns the live list, not a copy: changes made by callers alter the queue the service plays
   * from.
   */
  public List<MusicEntity> getPlayQueue() {
    return mPlayQueue;
  }

  public int getPlayPosition() {
    // -1 (nothing selected) is reported as 0, so callers always get a usable index.
    return mPlayingPos >= 0 ? mPlayingPos : 0;
  }

  public long getCurrentPosition() {
    if (useNativePlayer() && mNativePlayer != null) {
      // Milliseconds are cut to whole seconds, for example 125400 ms gives 125.
      mCurrentPosition = mNativePlayer.getCurrentPosition() / 1000;
    }
    return mCurrentPosition;
  }

  public long getDuration() {
    if (useNativePlayer() && mNativePlayer != null) {
      videoDuration = mNativePlayer.getDuration() / 1000;
    }
    return videoDuration;
  }

  public int getPlayerState() {
    return videoState;
  }

  public int getCurWindowState() {
    // -1 means no floating window exists.
    if (floatingWindow != null) return floatingWindow.getCurWindowState();
    return -1;
  }

  public void changeWindowState(int windowState) {
    if (floatingWindow != null) {
      floatingWindow.changeWindowState(windowState);
    }
  }

  /**
   * Starts the entry at position from a given list, replacing the queue only when needed. Same
   * list id, same position and same size means the request is dropped as already playing, for
   * example id "a", position 3 and 10 songs twice in a row. A null id or a size change always
   * replaces the queue, and a type change also resets the player in playCurrentAndNext.
   */
  public void play(List<MusicEntity> songs, int position, String listId, int type) {
    if (songs.size() <= position || position < 0) return;
    if (listId != null && listId.equals(mPlaylistId)
        && position == mPlayingPos
        && mPlayQueue.size() == songs.size()) {
      return;
    }
    boolean isNeedReset = (type != mCurMusicType);

    boolean playlistChanged = (listId == null || !listId.equals(mPlaylistId)
        || mPlayQueue.size() == 0 || mPlayQueue.size() != songs.size());
    if (isNeedReset || playlistChanged) {
      setPlayQueue(songs);
      mPlaylistId = listId;
      mCurMusicType = type;
    }
    mPlayingPos = position;
    stopPlayer();
    playCurrentAndNext(isNeedReset);
  }

  public void play(MusicEntity song) {
    if (song == null) return;
    int type = song.getType();
    // Any entry with a local file path is played as type 0 (local, native) whatever its own type
    // says.
    if (!TextUtils.isEmpty(song.getFilePath())) {
      type = 0;
    }
    boolean isNeedReset = (type != mCurMusicType);
    // A type change empties the queue, because one queue only ever holds entries of a single
    // player type.
    if (isNeedReset) {
      mPlayQueue.clear();
      mCurMusicType = type;
    }
    int position = mPlayingPos;
    // The song is inserted at the current index and takes it over, pushing the old entry one down;
    // for example, with mPlayingPos 2 in five entries, it lands at 2 and the old third entry moves
    // to 3. In an empty queue it becomes entry 0.
    if (position != -1 && mPlayQueue.size() != 0) {
      if (position < mPlayQueue.size()) {
        mPlayQueue.add(position, song);
      } else {
        mPlayQueue.add(mPlayQueue.size(), song);
      }
    } else {
      mPlayQueue.add(song);
      mPlayingPos = 0;
    }
    notifyPlayQueueChanged();
    mPlayingMusic = song;
    playCurrentAndNext(isNeedReset);
  }

  /**
   * Queues a song directly after the current one without interrupting playback; for example, with
   * mPlayingPos 2 it goes to index 3. A type change clears the queue first.
   */
  public void nextPlay(MusicEntity song) {
    if (song == null) return;
    int type = song.getType();
    if (!TextUtils.isEmpty(song.getFilePath())) {
      type = 0;
    }
    boolean isNeedReset = (type != mCurMusicType);
    if (isNeedReset) {
      mPlayQueue.clear();
    }
    if (mPlayQueue.size() == 0) {
      // An empty queue, including one just cleared by a type switch, starts the song at once
      // instead of queuing it. play(song) sets the new type, so it sees the switch and resets
      // the player.
      play(song);
    } else {
      if (mPlayingPos < mPlayQueue.size()) {
        mPlayQueue.add(mPlayingPos + 1, song);
        notifyPlayQueueChanged();
      }
    }
  }

  public void play(int position) {
    // An index past the end, or -1, is handed to PlayQueueManager to pick a position; a result of
    // -1 means nothing plays.
    if (position >= mPlayQueue.size() || position == -1) {
      mPlayingPos = PlayQueueManager.getInstance().getNextPosition(mPlayQueue.size(), position);
    } else {
      mPlayingPos = position;
    }
    if (mPlayingPos == -1) return;
    playCurrentAndNext();
  }

  /**
   * Resumes a paused player; if the native player is already playing, or the YouTube state is
   * anything but 2 (paused), the current entry is reloaded from the start instead.
   */
  public void play() {
    if (useNativePlayer() && mNativePlayer != null) {
      if (!mNativePlayer.isPlaying()) {
        mNativePlayer.start();
      } else {
        playCurrentAndNext();
      }
    } else if (mYouTubePlayer != null) {
      if (mYouTubePlayer.getCurrentState() == 2) {
        mYouTubePlayer.play();
      } else {
        playCurrentAndNext();
      }
    }
  }

  public void pause() {
    if (useNativePlayer() && mNativePlayer != null) {
      mNativePlayer.pause();
    } else if (mYouTubePlayer != null) {
      mYouTubePlayer.pause();
    }
  }

  /**
   * The YouTube player is stopped whenever it exists, regardless of type, while the native player
   * is stopped only when it is the active one.
   */
  public void stopPlayer() {
    if (mYouTubePlayer != null) {
      mYouTubePlayer.stop();
    }
    if (useNativePlayer() && mNativePlayer != null) {
      mNativePlayer.stopPlayback();
    }
  }

  public void setVolume(int volume) {
    if (useNativePlayer() && mNativePlayer != null) {
      mNativePlayer.setVolume(volume);
    } else if (mYouTubePlayer != null) {
      mYouTubePlayer.setVolume(volume);
    }
  }

  public void changeQuality(String videoId, float seconds) {
    if (mYouTubePlayer != null) {
      // With the "save_data" preference on, the video is reloaded at the "small" quality,
      // otherwise at "auto", resuming from the given second.
      String quality = PrefsUtils.getBoolean("save_data", false) ? "small" : "auto";
      mYouTubePlayer.loadVideo(videoId, seconds, quality);
    }
  }

  public void updateBottomPosY(int y) {
    // The bottom panel offset applies only in the bottom-bar window state.
    if (floatingWindow != null
        && floatingWindow.getCurWindowState() == FloatingWindow.WINDOW_BOTTOM) {
      floatingWindow.setBottomPanelPosY(y);
    }
  }

  @Override
  public void onDestroy() {
    if (DEBUG) Log.e(TAG, "onDestroy() method called");
    super.onDestroy();
    // Both receivers are unregistered before stopService(true), which kills the process, so they
    // are not left registered.
    if (mBroadcastReceiver != null) {
      unregisterReceiver(mBroadcastReceiver);
    }
    if (mHeadsetReceiver != null) {
      unregisterReceiver(mHeadsetReceiver);
    }
    stopService(true);
  }

  HeadsetReceiver mHeadsetReceiver;
  /**
   * Pauses playback when audio output is lost, but only while isRunningForeground is set. Wired
   * output becoming noisy always pauses a playing track; for a Bluetooth change, the adapter's
   * overall headset profile state is checked, and playback pauses only once no headset remains
   * connected.
   */
  private class HeadsetReceiver extends BroadcastReceiver {
    final BluetoothAdapter bluetoothAdapter;

    public HeadsetReceiver() {
      // Adds its actions to the shared filter from the constructor, which is why it must be built
      // before initBroadcastReceiver registers that filter.
      mIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
      mIntentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
      // getDefaultAdapter returns null on devices without Bluetooth, so the Bluetooth branch
      // checks for it.
      bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (!isRunningForeground) {
        return;
      }
      String action = intent.getAction();
      switch (action) {
        case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
          Log.e(TAG, "有线耳机插拔状态改变");
          if (isPlaying()) {
            pause();
          }
          break;
        case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
          Log.e(TAG, "蓝牙耳机插拔状态改变");
          if (bluetoothAdapter != null) {
            int state = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            if (state == BluetoothProfile.STATE_DISCONNECTED && isPlaying()) {
              pause();
            }
          }
          break;
      }
    }
  }

  public boolean useNativePlayer() {
    // Types 0, 2 and 4 play in the native player; everything else, including the default 1, goes
    // to the YouTube player.
    return mCurMusicType == 0
        || mCurMusicType == 4
        || mCurMusicType == 2;
  }

  public boolean isFreeAudio() {
    return mCurMusicType == 4
        || mCurMusicType == 2;
  }

  /**
   * Free-audio types always count as audio; otherwise the local file extension decides, for
   * example a path ending in ".mp3" counts and one ending in ".mp4" does not, and with no path the
   * answer is false.
   */
  public boolean isAudio() {
    if (isFreeAudio()) return true;
    if (mPlayingMusic != null) {
      String url = mPlayingMusic.getFilePath();
      if (!TextUtils.isEmpty(url)) {
        return url.endsWith(".m4a")
            || url.endsWith(".webm")
            || url.endsWith(".mp3");
      }
    }
    return false;
  }

  public boolean isLocal() {
    return mCurMusicType == 0;
  }

  public String getVideoTitle() {
    return mPlayingMusic != null ? mPlayingMusic.getTitle() : getString(R.string.unknown_content);
  }

  public String getChannelTitle() {
    return mPlayingMusic != null ? mPlayingMusic.getChannelTitle() : getString(R.string.unknown_content);
  }

  public Bitmap getThumbnail() {
    // Until a Glide load succeeds, the bundled square icon is decoded again on each call.
    if (currentThumbnail == null) {
      return BitmapFactory.decodeResource(getResources(), R.mipmap.icon_squre);
    }
    return currentThumbnail;
  }

  /**
   * Copies the entries into the service's own list, tells the window, and rebuilds
   * PlayQueueManager's order list for the new size, so prev, next and random order follow the new
   * queue.
   */
  public void setPlayQueue(List<MusicEntity> newQueue) {
    mPlayQueue.clear();
    mPlayQueue.addAll(newQueue);
    notifyPlayQueueChanged();
    PlayQueueManager.getInstance().initOrderList(newQueue.size());
  }

  public void notifyPlayQueueChanged() {
    if (floatingWindow != null) {
      floatingWindow.onPlayQueueChange();
    }
  }

  public void resetFM() {

  }

  public void notifyLanguageChanged() {
    if (floatingWindow != null) {
      floatingWindow.notifyLanguageChanged();
    }
  }

  public MusicEntity getPlayingMusic() {
    return mPlayingMusic;
  }

  public int getCurMusicType() {
    return mCurMusicType;
  }
}
