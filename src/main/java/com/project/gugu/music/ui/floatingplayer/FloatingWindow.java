/*
 * Runs one overlay window that hosts the player and switches it between six layouts: a bottom mini
 * bar, full and semi-full panels, a draggable floating popup, a full-screen mode and a lock-screen
 * mode. Most switches go through changeWindowState, which runs the exit routine for the current
 * layout and then the enter routine for the new one; each routine changes view visibility and the
 * shared WindowManager.LayoutParams, then calls updateViewLayout. Playback state, progress and
 * track info arrive through the OnVideoStateListener callbacks and refresh the controls. User
 * actions are passed to an OnFloatingWindowListener or to PlayManager. A second overlay window
 * holds the close target for the dragged popup, and the home-key receiver and EventBus
 * subscription are active only while the root view is attached.
 */
package com.project.gugu.music.ui.floatingplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.project.gugu.music.R;
import com.project.gugu.music.app.ForegroundCallbacks;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.player.PlayQueueAdapter;
import com.project.gugu.music.mvvm.player.PlayQueueManager;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.service.eventbus.events.MarginBottomUpdateEvent;
import com.project.gugu.music.ui.activity.LockScreenActivity;
import com.project.gugu.music.ui.activity.SettingActivity;
import com.project.gugu.music.ui.decoration.MyItemDecoration;
import com.project.gugu.music.ui.dialog.BaseBottomSheetDialog;
import com.project.gugu.music.ui.dialog.CollectDialog;
import com.project.gugu.music.ui.dialog.DownloadDialog;
import com.project.gugu.music.ui.dialog.LrcEditDialog;
import com.project.gugu.music.ui.interfaces.OnVideoStateListener;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.AnimUtils;
import com.project.gugu.music.utils.AppUtils;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.LanguageUtil;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.ToastUtils;
import com.rey.material.widget.Slider;
import com.wang.avi.AVLoadingIndicatorView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yuyakaido.android.rxmedialoader.util.PermissionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class is a View only so it can act as a context-bearing listener host; its own drawing is
 * unused and the visible UI is mRootView, which it adds to the WindowManager itself. It listens to
 * its own buttons, the player, the seek slider, touch drags and attach/detach of mRootView.
 */
public class FloatingWindow extends View implements
        View.OnClickListener,
        OnVideoStateListener,
        Slider.OnPositionChangeListener,
        View.OnTouchListener,
        View.OnAttachStateChangeListener {

    /**
     * Guards every diagnostic Log call in the window-state methods; because it is a compile-time
     * false constant those branches do nothing.
     */
    public static final boolean DEBUG = false;

    /**
     * Base flags for the player window. Other code adds or removes FLAG_NOT_FOCUSABLE and
     * FLAG_KEEP_SCREEN_ON on top of this set, and fullScreenEnter rebuilds the flags from this
     * value.
     */
    public static final int IDLE_WINDOW_FLAGS = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

    public static final String TAG = "FloatingWindow";
    /**
     * SharedPreferences keys that savePositionAndSize writes and initFloatWindow reads back, so
     * the popup reopens where it was last dropped.
     */
    private static final String POPUP_SAVED_X = "popup_saved_x";
    private static final String POPUP_SAVED_Y = "popup_saved_y";

    /**
     * Set by closeFloatingWindow and cleared when the close animation ends or is cancelled; while
     * true, repeated close requests and the position save on ACTION_UP are skipped.
     */
    private boolean isPopupClosing = false;
    private ImageView closeOverlayButton;
    private View closingOverlay;
    private View closeOverlayView;
    /**
     * The popup position captured at ACTION_DOWN. Drag moves add the raw-pointer delta to these
     * values instead of moving relative to the last event.
     */
    private int initialPopupX, initialPopupY;
    private boolean isMoving;
    /**
     * Popup size in pixels. updateScreenSize derives it from a dimension resource, and an
     * ACTION_DOWN on the player holder reloads it from params.
     */
    private float popupWidth, popupHeight;
    private float minimumHeight, minimumWidth;
    private float maximumHeight, maximumWidth;
    private GestureDetector popupGestureDetector;

    private WindowManager mWinManager;
    private View mRootView;
    private Context mContext;
    private float screenWidth, screenHeight;

    /**
     * -1 means no layout has been applied yet, so the first changeWindowState(WINDOW_BOTTOM) call
     * runs no exit routine and then enters the bottom layout.
     */
    private int curWindowState = -1;
    /**
     * Re-entrancy guard for changeWindowState. An enter or exit routine that asks for another
     * state during a switch is ignored.
     */
    private boolean switching = false;
    /**
     * Last value passed to onVideoState. onPositionChanged reads it to decide whether a user seek
     * should also toggle play/pause.
     */
    private int videoState = -1;
    /**
     * Index of the current track in the play queue, refreshed from PlayManager.position() in
     * onVideoInfo. The queue list uses it to highlight the row and to ignore taps on the track
     * that is already playing.
     */
    private int currentIndex = -1;

    private ImageView iv_lock_screen_last;
    private ImageView iv_lock_screen_play_pause;
    private ImageView iv_lock_screen_next;
    private TextView tv_lock_screen_title, tv_lock_screen_subTitle;
    private ImageView full_screen_iv_exit;
    private TextView full_screen_title;

    public YouTubePlayerView youTubePlayerView;
    public VideoView nativePlayerView;
    public LinearLayout bottom_panel;
    public ImageView bottom_btn_playPause;
    public TextView bottom_tv_title, bottom_tv_subTitle;
    public FrameLayout player_holder;
    public RelativeLayout lock_screen_layout;
    public ViewGroup cl_info_panel;
    public ViewGroup ll_bottom_bar;
    public ViewGroup rl_audio;
    public ImageView iv_blur; //高斯模糊
    public ImageView iv_cover; //展示封面
    public AVLoadingIndicatorView bottom_iv_loading;
    public AVLoadingIndicatorView full_iv_loading;
    public ImageView iv_player_thumb;
    public ViewGroup top_panel;
    public ViewGroup controller_layout;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public NowPlayingPagerAdapter pagerAdapter;

    private SwipeMenuRecyclerView playlistRecycleView;
    private PlayQueueAdapter playlistAdapter;
    /**
     * Shared with PlayQueueAdapter, which gets this same list instance. onPlayQueueChange refills
     * it in place and onClose empties it, so the list object must never be replaced.
     */
    private List<MusicEntity> playList = new ArrayList<>();

    /**
     * The single LayoutParams object for the player window. Every state routine mutates it and
     * then pushes it with updateViewLayout; window_flags is kept equal to its flags field.
     */
    private WindowManager.LayoutParams params;
    /**
     * Window layouts handled by changeWindowState and onWindowStateChange; the numeric values are
     * also passed to the listener's onWindowStateChange.
     */
    public static final int WINDOW_BOTTOM = 1;      //底部悬浮
    public static final int WINDOW_FULL = 2;        //全屏
    public static final int WINDOW_SEMI_FULL = 3;   //半屏
    public static final int WINDOW_FLOAT = 4;       //悬浮窗
    public static final int WINDOW_FULL_SCREEN = 5; //影院
    public static final int WINDOW_LOCK_SCREEN = 6; //锁屏

    public FloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The only constructor that builds the window. mContext, the repository and the WindowManager
     * must be set before initWindow, because it inflates with mContext and adds views through
     * mWinManager. The two XML constructors leave all of these null.
     */
    public FloatingWindow(Context mContext, WindowManager mWinManager) {
        super(mContext);
        this.mContext = mContext;
        this.repository = Injection.provideMyMusicRepository(mContext);
        this.mWinManager = mWinManager;
        initWindow();
    }

    /**
     * Inflates the player layout, wires every control, creates the close-overlay window, adds the
     * player window at the bottom of the screen, and finally enters WINDOW_BOTTOM. The attach
     * listener is registered before addView so that onViewAttachedToWindow fires for that first
     * attach.
     */
    private void initWindow() {
        mRootView = View.inflate(mContext, R.layout.layout_player_window, null);
        mRootView.addOnAttachStateChangeListener(this);
        ButterKnife.bind(this, mRootView);

        top_panel = mRootView.findViewById(R.id.rl_top_panel);
        bottom_panel = mRootView.findViewById(R.id.ll_bottom_panel);

        player_holder = mRootView.findViewById(R.id.video_player_holder);
        youTubePlayerView = mRootView.findViewById(R.id.youtube_player);
        nativePlayerView = mRootView.findViewById(R.id.native_player);
        cl_info_panel = mRootView.findViewById(R.id.cl_info_panel);
        controller_layout = mRootView.findViewById(R.id.controller_layout);
        lock_screen_layout = mRootView.findViewById(R.id.rl_locked_layout);

        ll_bottom_bar = mRootView.findViewById(R.id.ll_bottom_bar);
        bottom_btn_playPause = mRootView.findViewById(R.id.iv_bottom_playPause);
        bottom_iv_loading = mRootView.findViewById(R.id.iv_bottom_loading);
        bottom_tv_title = mRootView.findViewById(R.id.tv_bottom_title);
        bottom_tv_subTitle = mRootView.findViewById(R.id.tv_bottom_artist);
        bottom_panel.setOnClickListener(this);

        mRootView.findViewById(R.id.iv_bottom_playPause).setOnClickListener(this);
        btn_minumum_player = mRootView.findViewById(R.id.btn_minumum_player);
        btn_back_to_app = mRootView.findViewById(R.id.btn_back_to_app);
        btn_fullscreen = mRootView.findViewById(R.id.btn_fullscreen);
        btn_power_save = mRootView.findViewById(R.id.btn_power_save);
        btn_close_player = mRootView.findViewById(R.id.btn_close_player);

        btn_minumum_player.setOnClickListener(this);
        btn_back_to_app.setOnClickListener(this);
        btn_fullscreen.setOnClickListener(this);
        btn_power_save.setOnClickListener(this);
        btn_close_player.setOnClickListener(this);

        rl_audio = mRootView.findViewById(R.id.rl_audio);
        iv_blur = mRootView.findViewById(R.id.iv_blur);
        iv_cover = mRootView.findViewById(R.id.iv_cover);
        iv_player_thumb = mRootView.findViewById(R.id.iv_player_thumb);

        // Must run before the full-screen controls are looked up below, because it creates the tab
        // pages and slider that later layouts depend on.
        initFullWindow();

        full_screen_top_layout = mRootView.findViewById(R.id.full_screen_top_layout);
        full_screen_title = full_screen_top_layout.findViewById(R.id.full_screen_title);
        full_screen_iv_exit = controller_layout.findViewById(R.id.iv_full_screen_exit);
        full_screen_iv_exit.setOnClickListener(this);

        initLockScreenWindow();

        closingOverlay = mRootView.findViewById(R.id.closingOverlay);
        // Creates and adds the close-target window now, so that a drag of the floating popup can
        // show its button without adding a window mid-gesture.
        initPopupCloseOverlay();
        // The player holder starts as a drag handle. fullScreenEnter removes this listener and
        // fullScreenExit puts it back.
        player_holder.setOnTouchListener(this);

        //播放器
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;
        // The window is full width and wraps its content. TYPE_APPLICATION_OVERLAY is required on
        // API 26 and later, and TYPE_PHONE is used below that.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                IDLE_WINDOW_FLAGS,
                PixelFormat.TRANSLUCENT);
        // Bottom gravity anchors the mini bar; setBottomPanelPosY then lifts it by changing
        // params.y.
        params.gravity = Gravity.BOTTOM;
        mWinManager.addView(mRootView, params);

        // Focusable in touch mode so the bottom panel can receive key events once a state clears
        // FLAG_NOT_FOCUSABLE from the window.
        bottom_panel.setFocusableInTouchMode(true);
        // Handles Back and the volume keys for the overlay. Back acts only on key-up and steps the
        // layout down: full goes to bottom, semi-full goes to float, and full-screen exits. The
        // volume keys change the music stream on key-down and show the system volume UI.
        bottom_panel.setOnKeyListener((v, keyCode, event) -> {
            AudioManager manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getAction() == KeyEvent.ACTION_UP && !isAnimating) {
                        if (curWindowState == WINDOW_FULL) {
                            changeWindowState(WINDOW_BOTTOM);
                        } else if (curWindowState == WINDOW_SEMI_FULL) {
                            changeWindowState(WINDOW_FLOAT);
                        } else if (curWindowState == WINDOW_FULL_SCREEN) {
                            onExitFullScreen(false);
                        }
                    }
                    // Each branch returns true, so every key that reaches this listener is
                    // consumed, including Back in the bottom and float layouts, where it does
                    // nothing.
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        manager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        manager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                    return true;
                default:
                    break;

            }
            return true;
        });
        // Runs while curWindowState is still -1, so only bottomWindowEnter runs and the listener
        // sees oldState -1.
        changeWindowState(WINDOW_BOTTOM);
    }

    private View layout_play_queue;
    private ScrollView lrcView;
    private TextView tv_lrc, tv_no_lrc_text, tv_no_lrc_feedback;
    private ViewGroup ll_no_lrc;
    private AVLoadingIndicatorView avv_wrong_lrc, loadingIndicatorView;
    private ImageView iv_wrong_lrc;
    private LinearLayout full_screen_top_layout;
    private View btn_minumum_player, btn_back_to_app, btn_fullscreen, btn_power_save, btn_close_player;

    private ImageView full_iv_playMode, full_iv_play_like;
    private ImageView full_btn_playPause, full_btn_prev, full_btn_next;
    private Slider slider;
    private TextView textVideoDuration, textVideoCurrentTime;

    /**
     * Builds the two-page pager under the tabs (play queue and lyrics), the transport controls and
     * the queue list. Switching to the lyrics tab hides the controls and may start a lyrics load.
     */
    public void initFullWindow() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        tabLayout = mRootView.findViewById(R.id.tab);
        viewPager = mRootView.findViewById(R.id.pager);
        layout_play_queue = inflater.inflate(R.layout.layout_play_queue, null);

        // The lyrics page is a ScrollView holding the lyrics text plus a no-lyrics panel.
        // setupLyric later decides which of the two is visible.
        lrcView = (ScrollView) inflater.inflate(R.layout.layout_lrc, null);
        tv_lrc = lrcView.findViewById(R.id.tv_lrc);
        ll_no_lrc = lrcView.findViewById(R.id.ll_no_lrc);
        iv_wrong_lrc = lrcView.findViewById(R.id.iv_wrong_lrc);
        tv_no_lrc_text = ll_no_lrc.findViewById(R.id.tv_no_lrc_text);
        tv_no_lrc_feedback = ll_no_lrc.findViewById(R.id.tv_no_lrc_feedback);

        // 可下载时显示反馈按钮，否则显示编辑歌词
        if (AppConfig.getInstance().isDownloadable()) {
            tv_no_lrc_text.setText(mContext.getString(R.string.no_lrc_text));
            tv_no_lrc_feedback.setText(mContext.getString(R.string.no_lrc_feedback_btn));
        } else {
            tv_no_lrc_text.setText(mContext.getString(R.string.no_lrc_copyright));
            tv_no_lrc_feedback.setText(mContext.getString(R.string.edit_lrc));
        }

        // Both spinners stand in for a button while noLrcFeedback's request is running; the
        // spinner is chosen by which button started it.
        loadingIndicatorView = ll_no_lrc.findViewById(R.id.indicator);
        avv_wrong_lrc = lrcView.findViewById(R.id.avv_wrong_lrc);

        tv_no_lrc_feedback.setOnClickListener(this);
        iv_wrong_lrc.setOnClickListener(this);

        // Page order sets tab indexes: 0 is the queue and 1 is the lyrics. The tab listener,
        // onVideoInfo and notifyLanguageChanged all rely on these indexes.
        List<View> views = Arrays.asList(layout_play_queue, lrcView);

        List<String> titles = Arrays.asList(mContext.getString(R.string.player_playqueue),
                mContext.getString(R.string.player_lrc)
        );
        pagerAdapter = new NowPlayingPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);

        full_iv_play_like = mRootView.findViewById(R.id.iv_full_play_like);
        full_iv_playMode = controller_layout.findViewById(R.id.iv_full_play_mode);
        full_btn_playPause = controller_layout.findViewById(R.id.iv_full_play_pause);
        full_iv_loading = controller_layout.findViewById(R.id.iv_full_loading);
        full_btn_prev = controller_layout.findViewById(R.id.iv_full_play_last);
        full_btn_next = controller_layout.findViewById(R.id.iv_full_play_next);
        textVideoDuration = controller_layout.findViewById(R.id.video_duration);
        textVideoCurrentTime = controller_layout.findViewById(R.id.video_current_time);
        slider = mRootView.findViewById(R.id.slider);

        slider.setOnPositionChangeListener(this);
        slider.setOnTouchListener(this);

        full_iv_play_like.setOnClickListener(this);
        full_iv_playMode.setOnClickListener(this);
        full_btn_playPause.setOnClickListener(this);
        full_btn_prev.setOnClickListener(this);
        full_btn_next.setOnClickListener(this);

        playlistRecycleView = layout_play_queue.findViewById(R.id.playlist_recycler_view);
        playlistRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
        playlistRecycleView.addItemDecoration(new MyItemDecoration());

        // The adapter is bound to the shared playList instance, so it shows whatever
        // onPlayQueueChange copies into it.
        playlistAdapter = new PlayQueueAdapter(playList);
        playlistRecycleView.setAdapter(playlistAdapter);

        // Tapping the row that is already playing does nothing. Any other row refreshes the list
        // and asks PlayManager to play that position; the highlight moves when onVideoInfo reports
        // the new track.
        playlistAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (currentIndex == position) {
                return;
            }
            adapter.notifyDataSetChanged();
            PlayManager.play(position);
        });

        playlistAdapter.addChildClickViewIds(R.id.img_more);
        // The row's more button opens that row's right-hand swipe menu instead of needing a swipe.
        playlistAdapter.setOnItemChildClickListener((adapter, view, position) -> playlistRecycleView.smoothOpenRightMenu(position));

        // Tab 0 shows the transport controls. Any other tab hides them and, when needLoadLrc is
        // still true, asks the listener to load lyrics with a null argument. needLoadLrc is
        // cleared only once non-empty lyrics reach setupLyric, so a failed load is retried on the
        // next selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    controller_layout.setVisibility(View.VISIBLE);
                } else {
                    controller_layout.setVisibility(View.GONE);
                    if (mListener != null && needLoadLrc) {
                        mListener.onLoadLyrics(null);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Looks up the lock-screen title, subtitle and transport buttons, and routes their clicks
     * through onClick with the same play, previous and next handling as the full-panel buttons.
     */
    public void initLockScreenWindow() {
        tv_lock_screen_title = mRootView.findViewById(R.id.tv_lock_screen_title);
        tv_lock_screen_subTitle = mRootView.findViewById(R.id.tv_lock_screen_subTitle);
        iv_lock_screen_last = mRootView.findViewById(R.id.iv_lock_screen_last);
        iv_lock_screen_play_pause = mRootView.findViewById(R.id.iv_lock_screen_play_pause);
        iv_lock_screen_next = mRootView.findViewById(R.id.iv_lock_screen_next);
        iv_lock_screen_last.setOnClickListener(this);
        iv_lock_screen_play_pause.setOnClickListener(this);
        iv_lock_screen_next.setOnClickListener(this);
    }

    /**
     * Turns the window into the floating popup. The size comes from updateScreenSize, and the
     * position is the saved one or, the first time, the screen centre. For example, on a 1080×1920
     * screen with a 600 px wide popup (height 600 / (16/9) = 337.5), the defaults are x = 540 -
     * 300 = 240 and y = 960 - 168.75, which the int cast truncates to 791.
     */
    public void initFloatWindow() {
        if (DEBUG) {
            Log.w(TAG, "initFloatWindow:" + curWindowState);
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        updateScreenSize();
        params.width = (int) popupWidth;
        params.height = (int) popupHeight;
        // Top-start gravity makes params.x and params.y absolute offsets from the top-left corner,
        // which the drag code in onTouch assumes.
        params.gravity = Gravity.TOP | Gravity.START;
        int centerX = (int) (screenWidth / 2f - popupWidth / 2f);
        int centerY = (int) (screenHeight / 2f - popupHeight / 2f);
        params.x = sharedPreferences.getInt(POPUP_SAVED_X, centerX);
        params.y = sharedPreferences.getInt(POPUP_SAVED_Y, centerY);
        mWinManager.updateViewLayout(mRootView, params);
    }

    /**
     * Builds the full-screen close-target window. It is not touchable and not focusable, so it
     * never takes input from the player or from apps behind it. Its button stays hidden until a
     * popup drag starts.
     */
    private void initPopupCloseOverlay() {
        closeOverlayView = View.inflate(mContext, R.layout.player_popup_close_overlay, null);
        closeOverlayButton = closeOverlayView.findViewById(R.id.closeButton);
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams closeOverlayLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        closeOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        closeOverlayLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        closeOverlayButton.setVisibility(View.GONE);
        mWinManager.addView(closeOverlayView, closeOverlayLayoutParams);
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Re-wraps mContext with the current locale and retitles both tabs; only these two tab labels
     * are refreshed here.
     */
    public void notifyLanguageChanged() {
        mContext = LanguageUtil.attachBaseContext(mContext);
        TabLayout.Tab queueTab = tabLayout.getTabAt(0);
        TabLayout.Tab lrcTab = tabLayout.getTabAt(1);
        if (queueTab != null) {
            queueTab.setText(mContext.getString(R.string.player_playqueue));
        }
        if (lrcTab != null) {
            lrcTab.setText(mContext.getString(R.string.player_lrc));
        }
    }

    private boolean isAnimating = false;

    /**
     * Routes every control click by view id. The bottom panel opens the full panel from the mini
     * bar, or toggles the controls in full-screen. The minimise button steps full to bottom and
     * semi-full to float. Back-to-app also drops semi-full to bottom. The two lyrics buttons offer
     * edit and correction actions that depend on whether downloads are enabled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bottom_panel:
                if (curWindowState == WINDOW_BOTTOM) {
                    changeWindowState(WINDOW_FULL);
                } else if (curWindowState == WINDOW_FULL_SCREEN) {
                    toggleControls();
                }
                break;
            case R.id.iv_bottom_playPause:
            case R.id.iv_full_play_pause:
            case R.id.iv_lock_screen_play_pause:
                if (mListener != null) {
                    mListener.onPlayOrPause();
                }
                break;
            case R.id.iv_full_screen_exit:
                onExitFullScreen(false);
                break;
            case R.id.video_player_holder:
                toggleControls();
                break;
            case R.id.btn_minumum_player:
                if (curWindowState == WINDOW_FULL) {
                    changeWindowState(WINDOW_BOTTOM);
                } else if (curWindowState == WINDOW_SEMI_FULL) {
                    changeWindowState(WINDOW_FLOAT);
                }
                break;
            case R.id.btn_back_to_app:
                if (mListener != null) {
                    mListener.onBackHome();
                }
                if (curWindowState == WINDOW_SEMI_FULL) {
                    changeWindowState(WINDOW_BOTTOM);
                }
                break;
            case R.id.btn_fullscreen:
                changeWindowState(WINDOW_FULL_SCREEN);
                break;
            case R.id.btn_close_player:
                onClose(false);
                break;
            case R.id.btn_power_save:
                changeWindowState(WINDOW_LOCK_SCREEN);
                break;
            case R.id.iv_lock_screen_last:
            case R.id.iv_full_play_last:
                if (mListener != null) {
                    mListener.onPlayLast();
                }
                break;
            case R.id.iv_full_play_like:
                appendToFavorites();
                break;
            case R.id.iv_full_play_mode:
                // The second argument is true here and false in setupPlayMode. The same icon
                // update is used both for a click and for the initial draw when the panel opens.
                PlayQueueManager.getInstance().updatePlayMode(full_iv_playMode,  true);
                break;
            case R.id.iv_lock_screen_next:
            case R.id.iv_full_play_next:
                if (mListener != null) {
                    mListener.onPlayNext();
                }
                break;
            case R.id.iv_wrong_lrc: // 编辑/纠错歌词
                if (AppConfig.getInstance().isDownloadable()) {
                    // With downloads enabled, the sheet offers both the correction and edit rows;
                    // otherwise it offers only the edit row. The data-saving and power rows are
                    // off in both cases.
                    showBottomSheet(false, false, true, true);
                } else {
                    showBottomSheet(false, false, false, true);
                }
                break;
            case R.id.tv_no_lrc_feedback:
                noLrcFeedback(false);  // 编辑歌词/找不到歌词反馈
                break;
        }
    }

    private MusicEntity currentItem = null;

    /**
     * Runs the delayed auto-hide of the full-screen controls. Every hide request first clears it,
     * so only one hide is pending at a time.
     */
    private final Handler controlsVisibilityHandler = new Handler();

    /**
     * Registration is tied to mRootView being attached to the window. onClose removes the view,
     * which triggers the matching unregistration below. Receiver errors are swallowed so that a
     * failed register or unregister cannot break attach or detach.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        if (mHomeListenerReceiver != null) {
            try {
                getContext().registerReceiver(mHomeListenerReceiver, mHomeFilter);
            } catch (Exception ignore) {
            }
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (mHomeListenerReceiver != null) {
            try {
                getContext().unregisterReceiver(mHomeListenerReceiver);
            } catch (Exception ignore) {
            }
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system broadcasts when the user presses
     * Home or opens Recents. The reason extra is used to tell these two apart from other dialog
     * dismissals.
     */
    private IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private BroadcastReceiver mHomeListenerReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                if (reason != null && (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)
                        || reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS))) {

                    // Full-screen leaves straight to the floating popup, while lock-screen
                    // relaunches LockScreenActivity. Any other layout becomes the floating popup
                    // only in semi-full, or when the app is in the foreground and became
                    // foreground more than 1000 ms ago. For example, Home pressed 400 ms after
                    // returning to the app leaves the mini bar where it is.
                    if (curWindowState == WINDOW_FULL_SCREEN) {
                        onExitFullScreen(true);
                    } else if (curWindowState == FloatingWindow.WINDOW_LOCK_SCREEN) {
                        blockHomeKeyAction();
                    } else {
                        long exitDuration = System.currentTimeMillis() - MyApplication.getInstance().becameForegroundTime;
                        if (DEBUG) {
                            Log.e("changeWindowState", "WINDOW_FLOAT 2:" + exitDuration);
                        }
                        if ((!MyApplication.getInstance().isBackground() && exitDuration > 1000) || curWindowState == FloatingWindow.WINDOW_SEMI_FULL) {
                            if (DEBUG) {
                                Log.e("changeWindowState", "WINDOW_FLOAT 2");
                            }
                            // Resetting the timestamp to 0 makes the next exitDuration equal to
                            // the current epoch milliseconds, which is far above 1000, so a later
                            // Home press passes the timing test.
                            MyApplication.getInstance().becameForegroundTime = 0L;
                            changeWindowState(FloatingWindow.WINDOW_FLOAT);

                        }
                    }
                }
            }
        }
    };

    /**
     * Maps the player state to the play/pause icons and loading spinners in the bottom bar, the
     * full panel and the lock screen. It also switches FLAG_KEEP_SCREEN_ON on while state 1 is
     * reported and off for states 0, 2 and 5.
     */
    @Override
    public void onVideoState(int state) {
        videoState = state;
        // States 0, 2 and 5 share the stopped look. View and window changes are posted so this
        // callback may arrive off the main thread.
        switch (state) {
            case 0:
            case 2:
            case 5:
                bottom_iv_loading.post(() -> {
                    // 停止播放时取消屏幕常亮
                    updateWindowFlags(window_flags & ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    bottom_btn_playPause.setImageResource(R.mipmap.icon_play);
                    bottom_btn_playPause.setVisibility(View.VISIBLE);
                    bottom_iv_loading.setVisibility(View.GONE);

                    full_btn_playPause.setImageResource(R.mipmap.icon_play);
                    full_btn_playPause.setVisibility(View.VISIBLE);
                    full_iv_loading.setVisibility(View.GONE);
                    iv_lock_screen_play_pause.setImageResource(R.mipmap.icon_play);
                });
                break;
            // The only state that adds FLAG_KEEP_SCREEN_ON; it is ORed into the current
            // window_flags so other flag bits are kept.
            case 1:
                bottom_iv_loading.post(() -> {
                    // 播放时保持屏幕常亮
                    updateWindowFlags(window_flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    bottom_btn_playPause.setImageResource(R.mipmap.icon_pause);
                    bottom_btn_playPause.setVisibility(View.VISIBLE);
                    bottom_iv_loading.setVisibility(View.GONE);

                    full_btn_playPause.setImageResource(R.mipmap.icon_pause);
                    full_btn_playPause.setVisibility(View.VISIBLE);
                    full_iv_loading.setVisibility(View.GONE);
                    iv_lock_screen_play_pause.setImageResource(R.mipmap.icon_pause);
                });
                break;
            // Shows the spinners in place of the play buttons but leaves the icons and the
            // lock-screen button untouched.
            case 3:
                bottom_iv_loading.post(() -> {
                    bottom_btn_playPause.setVisibility(View.INVISIBLE);
                    bottom_iv_loading.setVisibility(View.VISIBLE);

                    full_btn_playPause.setVisibility(View.INVISIBLE);
                    full_iv_loading.setVisibility(View.VISIBLE);
                });
                break;
            // Any other state value, including -1, shows the spinners and resets the icons to
            // play.
            default:
                bottom_iv_loading.post(() -> {
                    bottom_btn_playPause.setImageResource(R.mipmap.icon_play);
                    bottom_btn_playPause.setVisibility(View.INVISIBLE);
                    bottom_iv_loading.setVisibility(View.VISIBLE);

                    full_btn_playPause.setImageResource(R.mipmap.icon_play);
                    full_btn_playPause.setVisibility(View.INVISIBLE);
                    full_iv_loading.setVisibility(View.VISIBLE);
                    iv_lock_screen_play_pause.setImageResource(R.mipmap.icon_play);
                });
                break;
        }
    }

    private boolean isSliding = false;
    private float currentSecond = 0;
    private float videoDuration = 0;

    /**
     * Mirrors playback progress on the slider and time labels. It stores the latest position and
     * duration for seeking and quality changes, and does nothing while the slider is missing or
     * GONE.
     */
    @Override
    public void onProgressUpdate(long currentSecond, long videoDuration) {
        if (slider == null || slider.getVisibility() == View.GONE) {
            return;
        }
        this.videoDuration = videoDuration;
        this.currentSecond = currentSecond;
        // The fraction is what the slider takes. For example, 30 s into a 120 s track gives 0.25.
        // A zero duration does not throw in float division but gives a non-numeric position.
        float newProgress = ((float) currentSecond) / videoDuration;
        // While the user holds the slider, isSliding is true and the automatic position update is
        // skipped so the thumb does not jump under the finger; the time labels still update.
        slider.post(() -> {
            if (!isSliding)
                slider.setPosition(newProgress, false);
        });

        textVideoDuration.post(() -> textVideoDuration.setText(CommonUtil.floatToTime(videoDuration)));
        textVideoCurrentTime.post(() -> textVideoCurrentTime.setText(CommonUtil.floatToTime(currentSecond)));

    }

    /**
     * True while lyrics for the current track have not been delivered. onVideoInfo sets it for
     * each new track, and setupLyric clears it only for non-empty lyrics.
     */
    private boolean needLoadLrc = true;

    /**
     * Applies a new track to the window: it records the track and its queue index, marks lyrics as
     * unloaded, refreshes titles, favourite state and the queue highlight. Repeated info for an
     * equal entity, or a null one, is ignored.
     */
    @Override
    public void onVideoInfo(MusicEntity music) {
        if (music != null && !music.equals(currentItem)) {
            if (DEBUG) {
                Log.d(TAG, "onVideoInfo:" + music.getTitle());
            }
            currentItem = music;
            currentIndex = PlayManager.position();
            needLoadLrc = true;
            // Lyrics are fetched straight away only when the lyrics tab is showing; otherwise the
            // tab listener fetches them when that tab is selected.
            if (tabLayout.getSelectedTabPosition() == 1 && mListener != null) {
                mListener.onLoadLyrics(null);
            }
            // update ui
            String title = currentItem.getTitle();
            String subTitle = currentItem.getChannelTitle();
            bottom_tv_title.post(() -> bottom_tv_title.setText(title));
            bottom_tv_subTitle.post(() -> bottom_tv_subTitle.setText(subTitle));

            checkIsFavorite();

            // List updates are wrapped because a scroll or menu close on the recycler can throw
            // while it is laid out or detached. The failure is reported to Crashlytics and does
            // not stop the title updates below.
            try {
                playlistRecycleView.smoothCloseMenu();
                playlistRecycleView.smoothScrollToPosition(currentIndex);
                playlistAdapter.setCurrentPosition(currentIndex);
                playlistAdapter.notifyDataSetChanged();
            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
            // Only the layout currently on screen gets its extra title fields updated here;
            // fullScreenEnter and lockScreenEnter fill them when they are entered.
            if (curWindowState == WINDOW_FULL_SCREEN) {
                full_screen_title.setText(currentItem.getTitle());
            } else if (curWindowState == WINDOW_LOCK_SCREEN) {
                tv_lock_screen_title.setText(currentItem.getTitle());
                tv_lock_screen_subTitle.setText(currentItem.getChannelTitle());
            }
        }
    }

    /**
     * Clears the thumbnail and shows the empty placeholder either for free audio or when the
     * caller asks for it.
     */
    public void setDefaultThumb(boolean show) {
        iv_player_thumb.setImageBitmap(null);
        iv_player_thumb.setVisibility(mIsFreeAudio || show ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies loaded cover art. It always tints the root background from the image; for free audio
     * it also fills the blurred backdrop, the cover and the thumbnail.
     */
    public void onResourceReady(Bitmap resource) {
        setBackgroundColor(resource, mRootView);
        iv_player_thumb.setVisibility(mIsFreeAudio ? View.VISIBLE : View.GONE);
        if (mIsFreeAudio) {
            Bitmap blurBitmap = AppUtils.blurBitmap(getContext(), resource, 15);
            iv_blur.setImageBitmap(blurBitmap);
            iv_cover.setImageBitmap(resource);
            iv_player_thumb.setImageBitmap(resource);
        }
    }

    /**
     * Takes the image's dark muted swatch, found asynchronously by Palette, and applies it to the
     * view's background. If the image yields no such swatch, the background stays as it is.
     */
    private void setBackgroundColor(Bitmap bitmap, View view) {
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch swatch = palette.getDarkMutedSwatch();
                if (swatch == null) return;
                Drawable drawable = view.getBackground();
                // A solid background is animated from its current colour to the swatch over 800
                // ms. ArgbEvaluator is needed because a plain int animation would step through the
                // packed colour values as numbers instead of blending channels.
                if (drawable instanceof ColorDrawable) {
                    int colorFrom = ((ColorDrawable) drawable).getColor();
                    ValueAnimator colorAnimator = ObjectAnimator.ofInt(view, "backgroundColor",
                            colorFrom, swatch.getRgb());
                    colorAnimator.setDuration(800);
                    colorAnimator.setEvaluator(new ArgbEvaluator());
                    colorAnimator.start();
                } else if (drawable instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        int[] colors = gradientDrawable.getColors();
                        if (colors != null && colors.length > 0)
                            colors[0] = swatch.getRgb();
                        GradientDrawable newDrawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
                        view.setBackground(newDrawable);
                    } else {
                        // 两个颜色渐变, 方向是 top_right到bottom_left
                        int[] colors = new int[]{
                                swatch.getRgb(),
                                0xff154254
                        };
                        GradientDrawable newDrawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
                        view.setBackground(newDrawable);
                    }
                }
            }
        });
    }

    /**
     * Moves the bottom-anchored window up by y pixels; with BOTTOM gravity, params.y counts from
     * the bottom edge.
     */
    public void setBottomPanelPosY(int y) {
        params.y = y;
        mWinManager.updateViewLayout(mRootView, params);
    }

    /**
     * The single place where the flag set changes with a guard. It records the flags in
     * window_flags so the next OR or AND starts from what the window actually has.
     */
    public void updateWindowFlags(int flags) {
        if (params == null || mWinManager == null)
            return;
        window_flags = flags;
        params.flags = flags;
        mWinManager.updateViewLayout(mRootView, params);
    }

    /**
     * Shadow copy of params.flags. The state routines derive new flags from it, so direct writes
     * to params.flags must also update this field.
     */
    private int window_flags = IDLE_WINDOW_FLAGS;

    public int getCurWindowState() {
        return curWindowState;
    }

    /**
     * Entry point for most layout changes. Requests for the current state, or made while another
     * switch is running, are dropped. curWindowState is updated only after the exit and enter
     * routines run, so those routines still see the previous state.
     */
    public void changeWindowState(int newState) {
        if (curWindowState == newState || switching) {
            Log.d("", "无需切换窗口形态或者正在切换中...");
            return;
        }
        switching = true;
        onWindowStateChange(newState);
        curWindowState = newState;
        switching = false;
    }

    /**
     * Runs the exit routine for curWindowState (the old layout) and then the enter routine for
     * newState. Full and semi-full share both routines. Because curWindowState is not yet updated,
     * the listener receives (old, new), and fullWindowEnter can tell whether it came from the
     * floating popup.
     */
    public void onWindowStateChange(int newState) {
        Log.d(TAG, "newState:" + newState);
        switch (curWindowState) {
            case WINDOW_BOTTOM:
                bottomWindowExit();
                break;
            case WINDOW_FULL:
            case WINDOW_SEMI_FULL:
                fullWindowExit();
                break;
            case WINDOW_FLOAT:
                floatWindowExit();
                break;
            case WINDOW_FULL_SCREEN:
                fullScreenExit();
                break;
            case WINDOW_LOCK_SCREEN:
                lockScreenExit();
                break;
        }

        switch (newState) {
            case WINDOW_BOTTOM:
                bottomWindowEnter();
                break;
            case WINDOW_FULL:
            case WINDOW_SEMI_FULL:
                fullWindowEnter();
                break;
            case WINDOW_FLOAT:
                floatingWindowEnter();
                break;
            case WINDOW_FULL_SCREEN:
                fullScreenEnter();
                break;
            case WINDOW_LOCK_SCREEN:
                lockScreenEnter();
                break;
        }
        if (mListener != null) {
            mListener.onWindowStateChange(curWindowState, newState);
        }
    }

    /**
     * Copies the current play queue into the list instance shared with the adapter and redraws it.
     */
    public void onPlayQueueChange() {
        playList.clear();
        playList.addAll(PlayManager.getPlayQueue());
        playlistAdapter.notifyDataSetChanged();
    }

    /**
     * Shows only the mini bar. Above the main activity it is lifted by the bottom-bar height, and
     * everywhere else it sits at the screen bottom. The window is made non-focusable so touches
     * and keys outside the bar reach the app below.
     */
    public void bottomWindowEnter() {
        if (DEBUG) {
            Log.w(TAG, "bottomWindowEnter:" + curWindowState);
        }
        if (ForegroundCallbacks.get().isMainActivity()) { // 在首页底部
            int bottomBarHeight = getResources().getDimensionPixelOffset(R.dimen.bottom_title_bar_height);
            setBottomPanelPosY(bottomBarHeight);
        } else {
            setBottomPanelPosY(0);
        }

        // The sticky event lets screens that subscribe later still learn that the mini bar now
        // takes space at the bottom; bottomWindowExit posts false.
        EventBus.getDefault().postSticky(new MarginBottomUpdateEvent(true));
        updateWindowFlags(window_flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        top_panel.setVisibility(View.GONE);
        rl_audio.setVisibility(View.GONE);
        ll_bottom_bar.setVisibility(View.VISIBLE);
        cl_info_panel.setVisibility(View.GONE);
        controller_layout.setVisibility(View.GONE);

        // The title colour is changed here only when downloads are disabled, picked by the
        // bb_enable setting.
        if (!AppConfig.getInstance().isDownloadable()) {
            if (AppConfig.getInstance().isBb_enable()) {
                bottom_tv_title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            } else {
                bottom_tv_title.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
            }
        }
    }

    /**
     * Returns the window to the screen bottom, lets it take focus again and tells subscribers the
     * mini bar no longer takes space. XOR flips FLAG_NOT_FOCUSABLE, which bottomWindowEnter set,
     * so on this path the flag is cleared.
     */
    public void bottomWindowExit() {
        if (DEBUG) {
            Log.w(TAG, "bottomWindowExit:" + curWindowState);
        }
        setBottomPanelPosY(0);
        updateWindowFlags(window_flags ^ WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        EventBus.getDefault().postSticky(new MarginBottomUpdateEvent(false));
    }

    /**
     * Shows the full or semi-full panel: top panel, info and pager on the queue tab, transport
     * controls, and the audio artwork only for free audio. The seek slider and the YouTube player
     * UI are enabled only while this panel is shown.
     */
    public void fullWindowEnter() {
        // 初始化播放模式
        setupPlayMode();

        top_panel.setVisibility(View.VISIBLE);
        ll_bottom_bar.setVisibility(View.GONE);
        rl_audio.setVisibility(mIsFreeAudio ? View.VISIBLE : View.GONE);
        cl_info_panel.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(0);
        controller_layout.setVisibility(View.VISIBLE);

        btn_power_save.setVisibility(View.VISIBLE);
        full_screen_iv_exit.setVisibility(View.GONE);

        // curWindowState still holds the previous layout here. Coming from the floating popup (the
        // semi-full path), the panel offers back-to-app and close buttons; coming from the mini
        // bar it does not.
        if (curWindowState == WINDOW_FLOAT) {
            btn_back_to_app.setVisibility(View.VISIBLE);
            btn_close_player.setVisibility(View.VISIBLE);
        } else {
            btn_back_to_app.setVisibility(View.GONE);
            btn_close_player.setVisibility(View.GONE);
        }
        slider.setEnabled(true);
        if (youTubePlayerView != null) {
            youTubePlayerView.getPlayerUIController().enableUI(true);
        }

        playlistRecycleView.smoothCloseMenu();
        playlistAdapter.setCurrentPosition(currentIndex);
        playlistAdapter.notifyDataSetChanged();
    }

    /**
     * Disables seeking and the YouTube player's own controls when leaving the full panel;
     * fullWindowEnter and fullScreenEnter turn them back on.
     */
    public void fullWindowExit() {
        slider.setEnabled(false);
        if (youTubePlayerView != null) {
            youTubePlayerView.getPlayerUIController().enableUI(false);
        }
    }

    /**
     * Prepares the popup layout: the window becomes non-focusable, all panels are hidden, and
     * initFloatWindow sizes and places it. If the float-window setting is off, the whole root is
     * hidden instead, and isSurfaceTextureAvailable then reports false.
     */
    public void floatingWindowEnter() {
        if (DEBUG) {
            Log.w(TAG, "floatingWindowEnter:" + curWindowState);
        }

        updateWindowFlags(window_flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean floatWindowEnabled = sharedPreferences.getBoolean(SettingActivity.KEY_FLOAT_WINDOW, true);
        if (!floatWindowEnabled) {
            mRootView.setVisibility(GONE);
        }

        top_panel.setVisibility(View.GONE);
        ll_bottom_bar.setVisibility(View.GONE);
        cl_info_panel.setVisibility(View.GONE);
        controller_layout.setVisibility(View.GONE);
        initFloatWindow();
    }

    /**
     * Undoes the popup: root shown again, FLAG_NOT_FOCUSABLE flipped off (floatingWindowEnter ORed
     * it in), and the window restored to full width at the screen bottom. It writes params.flags
     * directly, so window_flags is updated first to keep the two equal.
     */
    public void floatWindowExit() {
        if (DEBUG) {
            Log.w(TAG, "floatWindowExit:" + curWindowState);
        }
        mRootView.setVisibility(View.VISIBLE);
        window_flags ^= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags = window_flags;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        mWinManager.updateViewLayout(mRootView, params);
    }

    /**
     * Leaves full-screen without going through changeWindowState. After a 200 ms delay it runs the
     * full-screen exit and either the popup or the full-panel enter routine, and sets
     * curWindowState itself. The listener hears onExitFullScreen but no onWindowStateChange, and
     * the switching guard is not set during the delay.
     */
    public void onExitFullScreen(boolean exitToFloat) {
        if (mListener != null) {
            mListener.onExitFullScreen();
        }
        bottom_panel.postDelayed(() -> {
            fullScreenExit();
            if (exitToFloat) {
                floatingWindowEnter();
                curWindowState = WINDOW_FLOAT;
            } else {
                fullWindowEnter();
                curWindowState = WINDOW_FULL;
            }
        }, 200);
    }

    /**
     * Enters full-screen: the player holder stops acting as a drag handle and, after a 300 ms
     * delay, the panels are hidden, the controls are flashed, and the panel and window both fill
     * the screen. The window flags are rebuilt from the idle set plus keep-screen-on, which drops
     * any FLAG_NOT_FOCUSABLE left by earlier layouts.
     */
    public void fullScreenEnter() {
        if (DEBUG) {
            Log.w(TAG, "fullScreenEnter:" + curWindowState);
        }
        slider.setEnabled(true);
        if (currentItem != null) {
            full_screen_title.setText(currentItem.getTitle());
        }
        player_holder.setOnTouchListener(null);

        bottom_panel.postDelayed(() -> {
            top_panel.setVisibility(View.GONE);
            ll_bottom_bar.setVisibility(View.GONE);
            cl_info_panel.setVisibility(View.GONE);
            btn_power_save.setVisibility(View.GONE);
            full_screen_iv_exit.setVisibility(View.VISIBLE);

            showControlsThenHide();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_panel.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottom_panel.setLayoutParams(lp);
            window_flags = IDLE_WINDOW_FLAGS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            params.flags = window_flags;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            mWinManager.updateViewLayout(mRootView, params);
        }, 300);
    }

    /**
     * Restores the non-full-screen frame: slider disabled, title bar hidden, drag handling put
     * back, pending auto-hide cancelled, controls shown at once (duration 0), and panel and window
     * back to full width, wrap height and bottom gravity.
     */
    public void fullScreenExit() {
        if (DEBUG) {
            Log.w(TAG, "fullScreenExit:" + curWindowState);
        }
        slider.setEnabled(false);
        full_screen_top_layout.setVisibility(View.GONE);

        player_holder.setOnTouchListener(this);

        // Without this, a hide queued by showControlsThenHide could fire after leaving full-screen
        // and hide the controls of the full panel.
        controlsVisibilityHandler.removeCallbacksAndMessages(null);
        AnimUtils.animateView(controller_layout, true, 0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_panel.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        bottom_panel.setLayoutParams(lp);

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        mWinManager.updateViewLayout(mRootView, params);
    }

    /**
     * Shows only the lock-screen layout and makes it draggable. The bottom panel is inset by 10%
     * of the screen width on each side and twice that at the top; for example, a 1080 px wide
     * screen gives 108 px side margins and a 216 px top margin.
     */
    public void lockScreenEnter() {
        top_panel.setVisibility(View.GONE);
        ll_bottom_bar.setVisibility(View.GONE);
        cl_info_panel.setVisibility(View.GONE);
        controller_layout.setVisibility(View.GONE);
        lock_screen_layout.setVisibility(View.VISIBLE);
        lock_screen_layout.setOnTouchListener(this);

        if (currentItem != null) {
            tv_lock_screen_title.setText(currentItem.getTitle());
            tv_lock_screen_subTitle.setText(currentItem.getChannelTitle());
        }

        updateScreenSize();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_panel.getLayoutParams();
        int margin = (int) (screenWidth * 0.1);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.topMargin = margin * 2;
        bottom_panel.setLayoutParams(lp);
    }

    /**
     * Sends five PendingIntents that each start LockScreenActivity in a new task. A cancelled
     * PendingIntent only logs its stack trace, and the loop continues.
     */
    public void blockHomeKeyAction() {
        for (int i = 0; i < 5; i++) {
            Intent intent = new Intent(mContext, LockScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves lock-screen: hides and detaches the lock layout, posts event type 10, clears the
     * margins lockScreenEnter added, restores the window to full width at the bottom, and marks
     * the main activity as current in ForegroundCallbacks.
     */
    public void lockScreenExit() {
        lock_screen_layout.setVisibility(View.GONE);
        lock_screen_layout.setOnTouchListener(null);
        EventBus.getDefault().post(new EventBusEvent(10));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_panel.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.topMargin = 0;
        bottom_panel.setLayoutParams(lp);

        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        mWinManager.updateViewLayout(mRootView, params);
        ForegroundCallbacks.get().setMainActivity(true);
    }

    // 影院模式下切换控制栏的显示/隐藏
    private void toggleControls() {
        if (full_screen_top_layout.getVisibility() == View.VISIBLE) {
            hideControls(100, 100);
        } else {
            showControlsThenHide();
        }
    }

    /**
     * Fades the title bar and controls in over 300 ms. When the controls finish appearing, a hide
     * is scheduled for 2000 ms later with a 300 ms fade, so untouched controls disappear about 2.3
     * s after appearing.
     */
    public void showControlsThenHide() {
        AnimUtils.animateView(full_screen_top_layout, true, 300);
        AnimUtils.animateView(controller_layout, true, 300, 0, () -> hideControls(300, 2000));
    }

    /**
     * Drops any pending hide before scheduling this one, so rapid taps leave exactly one hide
     * queued with the latest delay.
     */
    public void hideControls(long duration, long delay) {
        controlsVisibilityHandler.removeCallbacksAndMessages(null);
        controlsVisibilityHandler.postDelayed(hideControlsHandler(duration), delay);
    }

    /**
     * Builds the runnable for hideControls, which fades out both the full-screen title bar and the
     * controls over the given duration.
     */
    private Runnable hideControlsHandler(long duration) {
        return () -> {
            AnimUtils.animateView(full_screen_top_layout, false, duration);
            AnimUtils.animateView(controller_layout, false, duration);
        };
    }

    /**
     * Only user drags seek. The target is the fraction times the last reported duration; for
     * example, 0.5 of a 200 s track seeks to 100. The current-time label updates at once instead
     * of waiting for the next progress callback.
     */
    @Override
    public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
        if (fromUser) {
            PlayManager.seekTo((int) (videoDuration * newPos));
            textVideoCurrentTime.setText(CommonUtil.floatToTime(newPos * videoDuration));
            // If the last reported state was 2, play/pause is also sent after the seek.
            if (videoState == 2) {
                if (mListener != null) {
                    mListener.onPlayOrPause();
                }
            }
        }
    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN; moves and the tap test on ACTION_UP compare
     * against them.
     */
    private float xDownInScreen, yDownInScreen;

    /**
     * Shared touch handler for three views. The slider returns false so it keeps its own handling,
     * and only the sliding flag is tracked. The player holder drags the popup and treats a short
     * tap as a request to expand. The lock layout is swiped horizontally to leave lock-screen.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.slider) {
                isSliding = true;
                return false;
            } else if (v.getId() == R.id.video_player_holder) {
                // Before a drag, the stored position is clamped inside the close overlay's size,
                // which is the full screen because that window matches the parent.
                checkPopupPositionBounds(closeOverlayView.getWidth(), closeOverlayView.getHeight());
                initialPopupX = params.x;
                initialPopupY = params.y;
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                // params.width and height hold the real pixel size only in the popup layout; in
                // other layouts they are MATCH_PARENT or WRAP_CONTENT, but the move branch returns
                // early outside WINDOW_FLOAT.
                popupWidth = params.width;
                popupHeight = params.height;
            } else if (v.getId() == R.id.rl_locked_layout) {
                initialPopupX = params.x;
                initialPopupY = params.y;
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (v.getId() == R.id.slider) {
                isSliding = true;
                return false;
            } else if (v.getId() == R.id.video_player_holder) {
                // Outside the popup the holder swallows moves without dragging. This return skips
                // performClick at the end of the method.
                if (curWindowState != WINDOW_FLOAT) return true;
                // The close target fades in once, at the first move of a drag.
                if (!isMoving) {
                    AnimUtils.animateView(closeOverlayButton, true, 200);
                }
                isMoving = true;
                float xDelta = (int) (event.getRawX() - xDownInScreen);
                float newX = (int) (initialPopupX + xDelta);
                float yDelta = (int) (event.getRawY() - yDownInScreen);
                float newY = (int) (initialPopupY + yDelta);
                // The new position is clamped so the popup stays fully on screen. For example,
                // with a 1080 px screen and a 600 px popup, x stays within 0 to 480.
                if (newX > screenWidth - popupWidth) {
                    newX = (int) (screenWidth - popupWidth);
                } else if (newX < 0) {
                    newX = 0;
                }
                if (newY > screenHeight - popupHeight) {
                    newY = (int) (screenHeight - popupHeight);
                } else if (newY < 0) {
                    newY = 0;
                }
                params.x = (int) newX;
                params.y = (int) newY;
                // The dimmed closing overlay fades in as the pointer enters the close radius and
                // vanishes at once when it leaves, showing that releasing here will close the
                // popup.
                if (isInsideClosingRadius(event)) {
                    if (closingOverlay.getVisibility() == View.GONE) AnimUtils.animateView(closingOverlay, true, 250);
                } else {
                    if (closingOverlay.getVisibility() == View.VISIBLE) {
                        AnimUtils.animateView(closingOverlay, false, 0);
                    }
                }
                mWinManager.updateViewLayout(mRootView, params);
            } else if (v.getId() == R.id.rl_locked_layout) {
                // The lock layout follows the finger horizontally only in lock-screen; y stays 0.
                if (curWindowState != WINDOW_LOCK_SCREEN) return true;
                int xDelta = (int) (event.getRawX() - xDownInScreen); // 右->左 负，左->右正
                // This condition holds whenever initialPopupX is 0 or more, and in that case a
                // leftward drag is pinned to 0, so only rightward swipes move the panel.
                if (screenWidth - initialPopupX <= screenWidth && xDelta < 0) {
                    xDelta = 0;
                }
                params.x = xDelta;
                params.y = 0;
                mWinManager.updateViewLayout(mRootView, params);
                // A swipe further than 70% of the screen width unlocks. For example, on a 1080 px
                // screen a drag beyond 756 px switches to the mini bar.
                if (xDelta > screenWidth * 0.7) {
                    changeWindowState(WINDOW_BOTTOM);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.slider) {
                isSliding = false;
                return false;
            } else if (v.getId() == R.id.video_player_holder) {
                // Releasing the drag closes the popup if the pointer is inside the close radius;
                // otherwise both overlays are hidden and the position is saved. Both the hide and
                // the save are skipped once closing has begun.
                if (curWindowState != WINDOW_FLOAT) return true;
                if (isMoving) {
                    isMoving = false;
                    if (isInsideClosingRadius(event)) {
                        closeFloatingWindow();
                    } else {
                        AnimUtils.animateView(closingOverlay, false, 0);
                        if (!isPopupClosing) AnimUtils.animateView(closeOverlayButton, false, 200);
                    }
                    if (!isPopupClosing) savePositionAndSize();
                }
                // A release within 10 px of the press on both axes counts as a tap and expands the
                // popup to semi-full. This test runs after the drag handling, so a drag that ends
                // near its start also expands.
                float xDiff = event.getRawX() - xDownInScreen;
                float yDiff = event.getRawY() - yDownInScreen;
                if (Math.abs(xDiff) <= 10 && Math.abs(yDiff) <= 10) { // 切换窗口样式
                    changeWindowState(WINDOW_SEMI_FULL);
                }
            } else if (v.getId() == R.id.rl_locked_layout) {
                // The lock layout snaps back to x 0 on release if the swipe did not reach the
                // unlock distance.
                params.x = 0;
                params.y = 0;
                mWinManager.updateViewLayout(mRootView, params);
            }
        }
        // Calls performClick so click-based accessibility still works on these views; the event is
        // then consumed.
        v.performClick();
        return true;
    }

    /**
     * Event type 9 makes the window re-read the current track's favourite state from the
     * repository; other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        if (event.getEventType() == 9) {
            checkIsFavorite();
        }
    }

    /**
     * Tears the window down: both overlay windows are removed only if still attached, the shared
     * queue list is emptied, the listener is told to stop the service and is then dropped, and
     * open dialogs are destroyed. Removing mRootView detaches it, which unregisters the receiver
     * and EventBus.
     */
    public void onClose(boolean animated) {
        if (mRootView.getParent() != null) {
            mWinManager.removeView(mRootView);
        }
        if (closeOverlayView.getParent() != null) {
            mWinManager.removeView(closeOverlayView);
        }
        if (playList != null) {
            playList.clear();
        }
        // The listener is cleared after it is notified, so a second onClose removes nothing and
        // sends no second close request.
        if (mListener != null) {
            mListener.onCloseService(animated);
            mListener = null;
        }
        destroyDialog();
    }

    /**
     * Starts the animated close once; calls made while the animation is running return at once.
     */
    public void closeFloatingWindow() {
        if (isPopupClosing) {
            return;
        }
        isPopupClosing = true;
        animateOverlayAndFinishService();
    }

    /**
     * Slides the close button off the bottom of its window over 400 ms with an anticipate curve.
     * Both end and cancel lead to onClose(true), so the window is closed even if the animation is
     * interrupted.
     */
    private void animateOverlayAndFinishService() {
        // Distance from the button's current top to the bottom of its root view, which moves it
        // just out of sight.
        int targetTranslationY = (int) (closeOverlayButton.getRootView().getHeight() - closeOverlayButton.getY());

        // Removing the listener before cancelling any running animation keeps a cancel callback
        // from an older listener from firing.
        closeOverlayButton.animate().setListener(null).cancel();
        closeOverlayButton.animate()
                .setInterpolator(new AnticipateInterpolator())
                .translationY(targetTranslationY)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        end();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        end();
                    }

                    private void end() {
                        isPopupClosing = false;
                        onClose(true);
                    }
                }).start();
    }

    /**
     * Flags set by setupPlayerView from the music type; they decide the like button, artwork
     * visibility and which swipe actions the queue offers.
     */
    private boolean mIsLocalPlay = false;
    private boolean mIsFreeAudio = false;
    private boolean isFavorite = false;

    /**
     * Reconfigures the player UI for a music type. Local and free-audio tracks hide the like
     * button, local tracks never offer download, and free audio gets an empty swipe menu. The
     * adapter is removed while the swipe menu creator and listener are replaced, then set again.
     */
    public void setupPlayerView(int musicType) {
        // 音乐类型：0 为本地音乐，2/4 为免费音频
        mIsLocalPlay = musicType == 0;
        mIsFreeAudio = musicType == 4 || musicType == 2;
        boolean hideMenu = mIsLocalPlay || mIsFreeAudio;
        full_iv_play_like.setVisibility(hideMenu ? View.GONE : View.VISIBLE);
        // 本地音乐不支持下载
        boolean enableDownload = AppConfig.getInstance().isDownloadable() && !mIsLocalPlay;
        playlistRecycleView.setAdapter(null);
        // 免费不支持左滑
        if (!mIsFreeAudio) {
            playlistRecycleView.setSwipeMenuCreator(playlistAdapter.getSwipeMenuCreator(getContext(), false, enableDownload));
            playlistRecycleView.setSwipeMenuItemClickListener(menuBridge -> {
                // Only right-side menus are handled. The menu is closed whatever
                // was pressed.
                if (menuBridge.getDirection() == SwipeMenuRecyclerView.RIGHT_DIRECTION) { // 右侧菜单
                    int adapterPosition = menuBridge.getAdapterPosition(); // 当前操作歌曲所在位置
                    // The entity is read from the shared playList at click time using the adapter
                    // position, so it reflects the queue as it is when the menu is pressed.
                    MusicEntity entity = playList.get(adapterPosition);
                    switch (menuBridge.getPosition()) { // 右侧按钮的索引：0>收藏，1>下载
                        case 0:
                            if (mIsFreeAudio) {
                                downloadFreeAudio(entity);
                            } else {
                                showCollectDialog(entity);
                            }
                            break;
                        case 1:
                            showDownloadDialog(entity);
                            break;
                        default:
                            break;
                    }
                }
                menuBridge.closeMenu();
            });
        } else {
            // An empty creator gives free-audio rows no swipe actions.
            playlistRecycleView.setSwipeMenuCreator((swipeLeftMenu, swipeRightMenu, viewType) -> {

            });
        }
        playlistRecycleView.setAdapter(playlistAdapter);
    }

    /**
     * Shows lyrics or the no-lyrics panel. Empty or null text shows the panel and hides the
     * correction button. Non-empty text scrolls back to the top, shows the text, and marks lyrics
     * as loaded so the tab listener stops reloading them.
     */
    public void setupLyric(String lrc) {
        if (TextUtils.isEmpty(lrc)) {
            tv_lrc.setText("");
            tv_lrc.setVisibility(View.GONE);
            ll_no_lrc.setVisibility(View.VISIBLE);
            iv_wrong_lrc.setVisibility(View.GONE);
        } else {
            needLoadLrc = false;
            lrcView.scrollTo(0, 0);
            tv_lrc.setVisibility(View.VISIBLE);
            ll_no_lrc.setVisibility(View.GONE);
            iv_wrong_lrc.setVisibility(View.VISIBLE);
            tv_lrc.setText(lrc);
        }
    }

    private void setupPlayMode() {
        PlayQueueManager.getInstance().updatePlayMode(full_iv_playMode, false);
    }

    /**
     * Callbacks the window's owner implements. The window makes no decisions about playback or
     * service lifetime itself and only forwards user actions and layout changes here.
     * onFavoriteClicked and onShuffleClicked are never called from this class.
     */
    public interface OnFloatingWindowListener {
        void onCloseService(boolean animated);

        void onBackHome();

        void onExitFullScreen();

        void onPlayOrPause();

        void onFavoriteClicked();

        void onShuffleClicked();

        void onPlayLast();

        void onPlayNext();

        void onLoadLyrics(String lyrics);

        void onWindowStateChange(int oldState, int newState);
    }

    private OnFloatingWindowListener mListener;

    public void setOnFloatingWindowListener(OnFloatingWindowListener listener) {
        this.mListener = listener;
    }

    /**
     * Serves the pre-built queue and lyrics views as pager pages. Pages are added and removed from
     * the container, never recreated, so each view keeps its state. The page count comes from the
     * titles list, so the two lists must be the same length.
     */
    static class NowPlayingPagerAdapter extends PagerAdapter {
        private List<View> views;
        private List<String> titles;
        protected WeakReference<FloatingWindow> ref;

        NowPlayingPagerAdapter(List<View> views, List<String> titles) {
            this.views = views;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * The popup hides the whole root when the float-window setting is off; callers treat that as
     * having no visible player surface.
     */
    public boolean isSurfaceTextureAvailable() {
        return mRootView.getVisibility() != GONE;
    }

    /**
     * Builds the player bottom sheet. Each flag shows one row (data saving, power saving, lyrics
     * correction, lyrics edit) and hides it when false. Every shown row dismisses the sheet before
     * running its action.
     */
    private void showBottomSheet(boolean isReverse, boolean openTimer, boolean wrongLrc, boolean editLrc) {
        BaseBottomSheetDialog dialog = new BaseBottomSheetDialog(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_player, null);
        LinearLayout menuSaveData = view.findViewById(R.id.menu_save_data);
        TextView tvSaveData = menuSaveData.findViewById(R.id.tv_save_data);
        LinearLayout menuSavePower = view.findViewById(R.id.menu_save_power);
        LinearLayout menuWrongLrc = view.findViewById(R.id.menu_wrong_lrc);
        LinearLayout menuEditLrc = view.findViewById(R.id.menu_edit_lrc);


        if (isReverse) {
            // The saved value is captured when the sheet is built; the row label shows it, and the
            // click passes it to saveData, which stores the opposite.
            boolean saveData = PrefsUtils.getBoolean("save_data", false);
            if (saveData) {
                tvSaveData.setText(String.format("%s（On）", mContext.getString(R.string.save_data)));
            } else {
                tvSaveData.setText(String.format("%s（Off）", mContext.getString(R.string.save_data)));
            }
            menuSaveData.setOnClickListener(v -> {
                dialog.dismiss();
                saveData(saveData);
            });

        } else {
            menuSaveData.setVisibility(View.GONE);
        }

        if (openTimer) { // 省电
            menuSavePower.setOnClickListener(v -> {
                dialog.dismiss();
                changeWindowState(WINDOW_LOCK_SCREEN);
            });
        } else {
            menuSavePower.setVisibility(View.GONE);
        }

        if (wrongLrc) { // 纠错
            menuWrongLrc.setOnClickListener(v -> {
                dialog.dismiss();
                noLrcFeedback(true);
            });
        } else {
            menuWrongLrc.setVisibility(View.GONE);
        }
        if (editLrc) { // 编辑
            menuEditLrc.setOnClickListener(v -> {
                dialog.dismiss();
                showLrcEditDialog();
            });
        } else {
            menuEditLrc.setVisibility(View.GONE);
        }

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Flips the save_data preference from the value shown in the sheet and asks PlayManager to
     * reload the current track at the last reported position, so the change takes effect at once.
     */
    private void saveData(boolean enableSaveData) {
        if (enableSaveData) {
            PrefsUtils.putBoolean("save_data", false);
        } else {
            PrefsUtils.putBoolean("save_data", true);
        }
        if (currentItem != null) {
            PlayManager.changeQuality(currentItem.getVideoId(), currentSecond);
        }
    }

    /**
     * Stores the popup's top-left corner for initFloatWindow to restore.
     */
    private void savePositionAndSize() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        sharedPreferences.edit().putInt(POPUP_SAVED_X, params.x).apply();
        sharedPreferences.edit().putInt(POPUP_SAVED_Y, params.y).apply();
    }

    /**
     * The release or move is near enough to close when it lies within the closing radius of the
     * close button's centre.
     */
    private boolean isInsideClosingRadius(MotionEvent event) {
        return (distanceFromCloseButton(event) <= getClosingRadius());
    }

    /**
     * Half the button width, computed in integer division, enlarged by 20%. For example, a 101 px
     * wide button gives 50 × 1.2 = 60 px.
     */
    private float getClosingRadius() {
        return closeOverlayButton.getWidth() / 2 * 1.2f;
    }

    /**
     * Straight-line distance in pixels between the close button's centre and the touch. The button
     * centre is in close-overlay coordinates, which match the screen because that window fills the
     * screen from the top-left. The touch point is the popup's window offset plus the touch
     * position inside the holder.
     */
    private int distanceFromCloseButton(MotionEvent event) {
        int closeOverlayButtonX = closeOverlayButton.getLeft() + closeOverlayButton.getWidth() / 2;
        int closeOverlayButtonY = closeOverlayButton.getTop() + closeOverlayButton.getHeight() / 2;

        // event.getX is relative to the touched holder view, so this assumes the holder sits at
        // the popup's top-left corner.
        float touchX = params.x + event.getX();
        float touchY = params.y + event.getY();

        return (int) Math.sqrt(Math.pow(closeOverlayButtonX - touchX, 2) + Math.pow((closeOverlayButtonY - touchY), 2));
    }

    /**
     * Clamps the stored popup position into a box of the given size, checking x before y. It
     * returns after the first change, so when x is corrected y is not checked in the same call;
     * the boolean is ignored by its caller.
     */
    private boolean checkPopupPositionBounds(float boundaryWidth, float boundaryHeight) {
        if (params.x < 0) {
            params.x = 0;
            return true;
        } else if (params.x > boundaryWidth - params.width) {
            params.x = (int) (boundaryWidth - params.width);
            return true;
        }
        if (params.y < 0) {
            params.y = 0;
            return true;
        } else if (params.y > boundaryHeight - params.height) {
            params.y = (int) (boundaryHeight - params.height);
            return true;
        }
        return false;
    }

    /**
     * Height for a 16:9 frame of the given width; for example, 320 px wide gives 180 px.
     */
    private float getMinimumVideoHeight(float width) {
        return width / (VIDEO_ASPECT_RATIO);
    }

    private static final float VIDEO_ASPECT_RATIO = 16.0f / 9.0f;
    private DownloadDialog downloadDialog;
    private CollectDialog appendDialog;
    private MyMusicRepository repository;

    /**
     * Reads the current display size, which changes with rotation, and derives the default and
     * minimum popup sizes at 16:9. The maximum size is the full screen.
     */
    private void updateScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        mWinManager.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        popupWidth = getResources().getDimension(R.dimen.popup_default_width);
        popupHeight = getMinimumVideoHeight(popupWidth);
        minimumWidth = getResources().getDimension(R.dimen.popup_minimum_width);
        minimumHeight = getMinimumVideoHeight(minimumWidth);
        maximumWidth = screenWidth;
        maximumHeight = screenHeight;
    }

    /**
     * Asks the repository whether the current track is a favourite and updates the like icon on
     * the main thread. Each call uses its own CompositeDisposable, which disposes itself on result
     * or error; with no current track nothing is queried.
     */
    public void checkIsFavorite() {
        if (currentItem == null) {
            return;
        }
        CompositeDisposable disposable = new CompositeDisposable();
        disposable.add(repository.checkIsFavorite(currentItem.getVideoId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isFavorite -> {
                    FloatingWindow.this.isFavorite = isFavorite;
                    updateFavoriteStatus();
                    disposable.dispose();
                }, (Throwable throwable) -> disposable.dispose()));
    }

    /**
     * Sends the current track to the repository's favourites call and shows the favourite state it
     * returns. It disposes itself on result or error, like checkIsFavorite.
     */
    public void appendToFavorites() {
        if (currentItem == null) {
            return;
        }
        CompositeDisposable disposable = new CompositeDisposable();
        disposable.add(repository.appendToFavorites(currentItem).observeOn(AndroidSchedulers.mainThread())
                .subscribe(isFavorite -> {
                    FloatingWindow.this.isFavorite = isFavorite;
                    updateFavoriteStatus();
                    disposable.dispose();
                }, (Throwable throwable) -> disposable.dispose()));
    }

    /**
     * Picks the filled or outline heart and its tint from isFavorite, posting the change to the
     * view's thread so it is safe from any caller.
     */
    public void updateFavoriteStatus() {
        int image = isFavorite ? R.mipmap.icon_like_choose : R.mipmap.icon_like_default;
        int color = isFavorite ? R.color.color_like : R.color.white;
        full_iv_play_like.post(() -> {
            full_iv_play_like.setImageResource(image);
            full_iv_play_like.setColorFilter(getResources().getColor(color));
        });
    }

    /**
     * Destroys the cached collect and download dialogs and drops them, so the next use creates
     * fresh ones; onClose calls this during teardown.
     */
    public void destroyDialog() {
        if (appendDialog != null) {
            appendDialog.destroy();
            appendDialog = null;
        }
        if (downloadDialog != null) {
            downloadDialog.destroy();
            downloadDialog = null;
        }
    }

    /**
     * Reuses one collect dialog, built on the application context, and loads it with the chosen
     * track before showing it.
     */
    private void showCollectDialog(MusicEntity entity) {
        if (appendDialog == null) {
            appendDialog = new CollectDialog(mContext.getApplicationContext());
        }
        appendDialog.setInfo(entity);
        appendDialog.show();
    }

    private void showDownloadDialog(MusicEntity entity) {
        // Once the count of downloads in the ad cycle reaches the rewarded-ad limit (for example,
        // limit 5 and count 5 leaves 0), the full panel tries to show the reward dialog. If the
        // dialog shows, the player shrinks to the mini bar and the download stops here; in other
        // layouts the download continues.
        int downloadedCount = PrefsUtils.getInt("ad_downloaded_count", 0);
        // 触发激励广告
        if (AppConfig.getRewardedAd().getDownloadLimit() - downloadedCount <= 0) {
            // 当前页面是播放器全屏
            if (curWindowState == FloatingWindow.WINDOW_FULL) {
                boolean show = AdHelper.getInstance().showRewardAdDialog();
                if (show) { // 缩小播放器
                    changeWindowState(FloatingWindow.WINDOW_BOTTOM);
                    return;
                }
            }
        }
        Context context = getContext();
        // 拦截版权受限的频道
        if (logDownloadEvent(entity)) {
            if (curWindowState == WINDOW_FULL) {
                changeWindowState(FloatingWindow.WINDOW_BOTTOM);
            } else if (curWindowState == WINDOW_SEMI_FULL) {
                changeWindowState(FloatingWindow.WINDOW_FLOAT);
            }
            ToastUtils.show(context, context.getString(R.string.toast_copyright_restrictions));
            return;
        }
        // Without storage permission the player drops to the mini bar and event type 14 is posted.
        // Tracks that already have a file path get no dialog.
        if (PermissionUtil.hasStoragePermission(getContext())) { // 存储权限
            if (entity.getFilePath() != null)
                return;
            if (downloadDialog == null) {
                downloadDialog = new DownloadDialog(mContext.getApplicationContext(), false);
            }
            downloadDialog.setInfo(entity);
            downloadDialog.show();
        } else { // 没有读写权限
            changeWindowState(FloatingWindow.WINDOW_BOTTOM);
            EventBus.getDefault().post(new EventBusEvent(14));
        }

    }

    //记录下载事件，返回该频道是否在版权黑名单中
    public boolean logDownloadEvent(MusicEntity entity) {
        // Logging is switched on by the lowest bit of event_statistics; for example, 3 logs and 2
        // does not. When it is off, the blacklist is not checked either, so the method returns
        // false and the download goes ahead.
        if ( (AppConfig.getInstance().getEvent_statistics() & 1) == 0) {
            return false;
        }
        String channelTitle = entity.getChannelTitle();
        List<String> blacklist = AppConfig.getInstance().getChannel_blacklist();
        // The channel counts as blacklisted only when its title is non-empty and listed exactly,
        // since List.contains uses equals.
        boolean copyright = !TextUtils.isEmpty(channelTitle) && blacklist != null && blacklist.contains(channelTitle);
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("videoId", entity.getVideoId());
        String eventName;
        // Blacklisted downloads are logged as event_copyright with only the video id; other
        // downloads are logged as event_download and also send the channel title.
        if (copyright) {
            eventName = "event_copyright";
        } else {
            eventParams.put("channelTitle", channelTitle);
            eventName = "event_download";
        }
        // The event is fire-and-forget: the method returns the blacklist result before the request
        // finishes, and the disposable is disposed on the first result or error.
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        Disposable disposable = repository.getRemoteDataSource().logEvent(eventName, eventParams)
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> compositeDisposable.dispose(), throwable -> {
                    throwable.printStackTrace();
                    compositeDisposable.dispose();
                });
        compositeDisposable.add(disposable);
        return copyright;
    }

    /**
     * Queues a direct download for a free-audio track. Tracks without a download URL are skipped.
     * The file extension is taken from the text after the last dot in the URL; for example,
     * ".../song.mp3" gives "mp3", and a URL with no dot after position 0 gives an empty extension.
     */
    private void downloadFreeAudio(MusicEntity entity) {
        String url = entity.getDownloadUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int lastDot = url.lastIndexOf('.');
        String postfix = lastDot > 0 ? url.substring(lastDot + 1) : "";
        DownloadInfoModel info = new DownloadInfoModel(postfix,
                "", "",
                entity.getDownloadUrl(), "",
                entity.getThumbnailURL(),
                entity.getVideoId(),
                entity.getTitle(),
                entity.getChannelTitle());
        // Type 4 matches one of the two free-audio values that setupPlayerView checks.
        info.setMusicType(4); // 免费音频
        DownloadHelper.getInstance().download(info, true);
    }

    // 反馈找不到歌词/编辑歌词
    private void noLrcFeedback(boolean wrongLrc) {
        // When downloads are enabled, this sends a no-lyrics or wrong-lyrics report to the API,
        // swapping the pressed button for its spinner until the request succeeds or fails.
        // Otherwise it opens the lyrics editor. Nothing happens without a current track.
        if (currentItem == null)
            return;
        if (AppConfig.getInstance().isDownloadable()) { // 发送反馈
            if (wrongLrc) {
                iv_wrong_lrc.setVisibility(View.GONE);
                avv_wrong_lrc.setVisibility(View.VISIBLE);
            } else {
                tv_no_lrc_feedback.setVisibility(View.GONE);
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            // The request runs on the io scheduler and its result is handled on the main thread.
            // Success and failure both restore the button, but only success shows the confirmation
            // dialog; the disposable disposes itself either way.
            CompositeDisposable compositeDisposable = new CompositeDisposable();
            Disposable disposable = MyApplication.getApiService()
                    .noLrcFeedback(currentItem.getVideoId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        showNoLrcFeedbackDialog();
                        if (wrongLrc) {
                            iv_wrong_lrc.setVisibility(View.VISIBLE);
                            avv_wrong_lrc.setVisibility(View.GONE);
                        } else {
                            tv_no_lrc_feedback.setVisibility(View.VISIBLE);
                            loadingIndicatorView.setVisibility(View.GONE);
                        }
                        compositeDisposable.dispose();
                    }, throwable -> {
                        throwable.printStackTrace();
                        if (wrongLrc) {
                            iv_wrong_lrc.setVisibility(View.VISIBLE);
                            avv_wrong_lrc.setVisibility(View.GONE);
                        } else {
                            tv_no_lrc_feedback.setVisibility(View.VISIBLE);
                            loadingIndicatorView.setVisibility(View.GONE);
                        }
                        compositeDisposable.dispose();
                    });
            compositeDisposable.add(disposable);
        } else { // 打开编辑界面
            showLrcEditDialog();
        }
    }

    /**
     * The confirmation dialog is built on the application context, which has no activity window,
     * so its window type is set to an overlay type before it is shown.
     */
    private void showNoLrcFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getApplicationContext());
        builder.setMessage(R.string.no_lrc_feedback_msg).setNegativeButton(R.string.common_ok, null);
        AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        alertDialog.show();
    }

    // 自己编辑
    private void showLrcEditDialog() {
        // Opens the lyrics editor with the current track's title, channel, video id and the lyrics
        // text now shown.
        if (currentItem == null) {
            return;
        }
        // When only the no-lyrics panel is showing, setupLyric has set this text to empty, so the
        // editor opens blank.
        String lyrics = tv_lrc.getText() != null ? tv_lrc.getText().toString() : "";
        LrcEditDialog editDialog = new LrcEditDialog(mContext.getApplicationContext(),
                currentItem.getTitle(),
                currentItem.getChannelTitle(),
                lyrics,
                currentItem.getVideoId());
        // Confirmed lyrics go back through onLoadLyrics with the edited text, whereas the tab and
        // track-change paths pass null.
        editDialog.setOnConfirmListener((title, lrc) -> {
            if (mListener != null)
                mListener.onLoadLyrics(lrc);
        });
        editDialog.show();
    }
}
