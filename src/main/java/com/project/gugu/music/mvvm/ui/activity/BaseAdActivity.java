/*
 * Base activity that wraps each subclass's screen in a shared frame and manages a banner ad inside
 * it. The frame holds a status-bar spacer, an optional title bar, a content area and an ad
 * container. onCreate sets the base layout and window flags, then initContentView puts the
 * subclass content into the content area. While started, the activity listens on the default
 * EventBus: events can hide the banner, start a storage permission check, change the content's
 * bottom margin or pass on player state. initTopBanner builds an InMobi or AdMob banner from app
 * config, and showBanner and hideBanner animate the container height.
 */
package com.project.gugu.music.mvvm.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.service.eventbus.events.MarginBottomUpdateEvent;
import com.project.gugu.music.service.eventbus.events.PlayerStateChangeEvent;
import com.project.gugu.music.ui.floatingplayer.FloatingWindow;
import com.project.gugu.music.ui.receiver.HomeWatcherReceiver;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.LanguageUtil;
import com.project.gugu.music.utils.ScreenUtil;
import com.yuyakaido.android.rxmedialoader.util.PermissionUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseAdActivity extends AppCompatActivity implements View.OnClickListener, HomeWatcherReceiver.HomeWatcherListener, EasyPermissions.PermissionCallbacks, ServiceConnection {
    /**
     * Mirrors the application-wide flag and gates every log call in this class.
     */
    public static final boolean DEBUG = MyApplication.DEBUG;
    /**
     * Adds the identity hash so logs from two live instances of the same activity class can be
     * told apart.
     */
    protected String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    protected View mView;
    protected View mLayoutView;
    private ViewGroup mContentLayout;
    protected View mStatusView;
    private ViewGroup mContentView;
    private View backButton;
    private TextView tvTitle;
    //home键事件监听
    protected static HomeWatcherReceiver mHomeKeyReceiver;
    /**
     * Read only by initWindowParameter, which onCreate runs, so a subclass must call
     * setLightStatusBar before super.onCreate for it to take effect.
     */
    private boolean mIsLight;
    /**
     * Hosts the banner view; showBanner and hideBanner animate its height, and the AdMob path also
     * sets it directly.
     */
    private ViewGroup ad_container;


    /**
     * Layout resource inflated into the content area when getContentView returns null.
     */
    protected abstract int getLayoutId();


    /**
     * A subclass may return a ready-made view here; the default null makes initContentView inflate
     * getLayoutId instead.
     */
    protected View getContentView() {
        return null;
    }

    /**
     * homeKey点击事件监听
     *
     * @param context
     * @param listener
     */
    protected static void registerHomeKeyReceiver(Context context, HomeWatcherReceiver.HomeWatcherListener listener) {
        // The home key is detected through the broadcast the system sends when it closes system
        // dialogs.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        try {
            // One receiver is kept in a static field and shared by every instance; each call
            // replaces its listener, so only the most recently registered listener gets home-key
            // callbacks. Exceptions are printed and swallowed.
            if (mHomeKeyReceiver == null) {
                mHomeKeyReceiver = new HomeWatcherReceiver();
            }
            mHomeKeyReceiver.setHomeWatcherListener(listener);
            context.registerReceiver(mHomeKeyReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消homeKey点击事件监听
     *
     * @param context
     */
    protected static void unregisterHomeKeyReceiver(Context context) {
        try {
            // Clearing the static field makes a later register create a fresh receiver. If
            // unregisterReceiver throws, the listener and the field are both left set, because the
            // exception skips those steps.
            if (mHomeKeyReceiver != null) {
                context.unregisterReceiver(mHomeKeyReceiver);
                mHomeKeyReceiver.setHomeWatcherListener(null);
                mHomeKeyReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this has to come before
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        // The base layout must be in place before initContentView, which looks up its container
        // views by id.
        setContentView(R.layout.activity_base);
        initWindowParameter();
        initContentView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop. Registering replays the latest sticky events, so the bottom margin
        // and player state are reapplied on every start.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdMobBanner exists only after initTopBanner took the AdMob path; the InMobi banner is
        // not paused or resumed here.
        if ( mAdMobBanner != null) {
            mAdMobBanner.resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The bottom position is sent to PlayManager each time the window regains focus; the
            // base value is 0 unless a subclass overrides getBottomPosY.
            PlayManager.updateBottomPosY(getBottomPosY());
        }
    }


    @Override
    public void onPause() {

        if (mAdMobBanner != null) {
            mAdMobBanner.pause();
        }
        super.onPause();
    }

    /**
     * Subclasses override this to give PlayManager their bottom edge; the default is 0.
     */
    public int getBottomPosY() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) Log.d(TAG, "onDestroy() called");
        if (backButton != null) {
            backButton.setOnClickListener(null);
        }

        // Each banner is detached from its parent, has its listener cleared, is destroyed and
        // nulled before super.onDestroy, so no ad callback reaches the finished activity.
        if (mAdMobBanner != null) {
            mAdMobBanner.removeAllViews();
            ViewParent viewParent = mAdMobBanner.getParent();
            if (viewParent != null) {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(mAdMobBanner);
            }
            mAdMobBanner.setAdListener(null);
            mAdMobBanner.destroy();
            mAdMobBanner = null;
        }

        if (mInMobiBanner != null) {
            mInMobiBanner.removeAllViews();
            ViewParent viewParent = mInMobiBanner.getParent();
            if (viewParent != null) {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(mInMobiBanner);
            }
            mInMobiBanner.setListener(null);
            mInMobiBanner.destroy();
            mInMobiBanner = null;
        }

        super.onDestroy();
    }

    protected void attachBaseContext(Context context) {
        // Wraps the context through LanguageUtil so resources resolve with the language the app
        // selected.
        super.attachBaseContext(LanguageUtil.attachBaseContext(context));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @return 截取按键事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key finishes the activity, and the default key handling still runs
        // afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only img_back is handled; initContentView registers this listener on it.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHomeKeyEventListener(String reason) {
        // The reason string is ignored, so any close-system-dialogs broadcast triggers the switch.
        switchToFloatWindow();
    }

    public void switchToFloatWindow() {
        // Only the bottom window is changed to the floating one. Every other state is left
        // unchanged.
        if (PlayManager.getWindowState() == FloatingWindow.WINDOW_BOTTOM) {
            PlayManager.changeWindowState(FloatingWindow.WINDOW_FLOAT);
        }
    }

    public void initContentView() {
        //初始化内容fragmentLayout
        mContentView = findViewById(R.id.content_view);
        //默认状态栏view
        mStatusView = findViewById(R.id.status_bar);
        //活动内容layout
        mContentLayout = findViewById(R.id.content_layout);
        //广告容器
        ad_container = findViewById(R.id.fl_ad_container);
        mView = new View(this);
        //如果这时mLayoutView还为null的话，则调用getLayoutId()
        if (mLayoutView == null) {
            // Only runs when a subclass has not set mLayoutView earlier. A failure is recorded to
            // Crashlytics instead of crashing.
            try {
                mLayoutView = getContentView();
                if (mLayoutView == null) {
                    // Inflated without a parent, so the root's layout_* attributes are not
                    // applied; addView then gives it the container's default params at index 0,
                    // beneath any other children.
                    mLayoutView = LayoutInflater.from(this).inflate(getLayoutId(), null);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        //将内容view加入content中的FrameLayout中
        mContentView.addView(mLayoutView, 0);
        // The lookup runs after the content view is added, so these views may come from the base
        // layout or the subclass layout; the null checks let a layout leave them out.
        backButton = findViewById(R.id.img_back);
        tvTitle = findViewById(R.id.tv_title);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        // Runs last because it needs mStatusView, found above.
        setStatusBarColor();
    }

    /**
     * Does nothing when the layout has no tv_title.
     */
    public void setActivityTitle(int id) {
        if (tvTitle != null) {
            tvTitle.setText(id);
        }
    }

    public void setActivityTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    protected void initWindowParameter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Layout-fullscreen plus stable lets content draw under the status bar, which is why
            // mStatusView is sized as a spacer. The light-icon flag is added only when mIsLight is
            // set and the platform is M or later.
            getWindow().getDecorView().setSystemUiVisibility(mIsLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no status bar colour API, so a translucent status bar is requested
            // instead.
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
    }

    public void hideStatusBar() {
        // Depends on mStatusView, so it only works after initContentView has run.
        mStatusView.setVisibility(View.GONE);
    }

    public void showStatusBar() {
        mStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置是否使用浅色状态栏，在initWindowParameter()中生效
     */
    public void setLightStatusBar(boolean isLight) {
        mIsLight = isLight;
    }

    /**
     * 设置沉浸式状态栏
     */
    public void setStatusBarColor() {
        // The spacer is given exactly the status bar height and the theme's windowBackground, so
        // content starts below the bar while the bar shows the window colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //直接获取状态栏的高度来设置statusView的高度
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight(this));
            TypedValue background = new TypedValue();
            getTheme().resolveAttribute(R.attr.windowBackground, background, true);
            mStatusView.setBackgroundResource(background.resourceId);
            mStatusView.setLayoutParams(params);
            mStatusView.setVisibility(View.VISIBLE);
        }
        setStatusBarContentColor();
    }

    protected void setStatusBarContentColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs after initWindowParameter and replaces the whole visibility value, so on M and
            // later these flags (dark status icons, fullscreen layout) are the ones in effect.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    protected void setMargins(View v, int l, int t, int r, int b) {
        // Views whose params carry no margins are left unchanged.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        // Event type 1 hides the banner and type 14 runs the storage permission check; other types
        // are ignored. Both subscribers here take EventBusEvent, so a plain post reaches both;
        // sticky = true only adds replay of the last sticky event on registration.
        if (DEBUG) Log.d(TAG, "onEventMainThread" + event.getEventType());
        int eventType = event.getEventType();
        switch (eventType) {
            case 1:
                hideBanner();
                break;
            case 14:
                checkStoragePermission();
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventSticky(EventBusEvent event) {
        if (DEBUG) Log.d(TAG, "onEventSticky");
        if (event instanceof MarginBottomUpdateEvent) {
            if (((MarginBottomUpdateEvent) event).isShowed()) {
                // When the bottom layout is shown, the content gets a bottom margin of
                // bottom_layout_height so it sits above that layout; otherwise the margin goes
                // back to 0.
                int height = getResources().getDimensionPixelOffset(R.dimen.bottom_layout_height);
                setMargins(mContentView, 0, 0, 0, height);
            } else {
                setMargins(mContentView, 0, 0, 0, 0);
            }
        } else if (event instanceof PlayerStateChangeEvent) {
            int playerState = ((PlayerStateChangeEvent) event).getPlayerState();
            // A state equal to the last one handled is skipped, so sticky replays on each onStart
            // do not toggle the banner again.
            if (curPlayerState != playerState) {
                onPlayerStateChange(playerState);
            }
        }
    }

    /**
     * Starts at -1 so the first replayed player state normally reaches onPlayerStateChange.
     */
    private int curPlayerState = -1;

    /**
     * The state is stored and passed to AdHelper every time. The banner is toggled only in strict
     * mode: state 1 hides it and any other state shows it.
     */
    public void onPlayerStateChange(int playerState) {
        curPlayerState = playerState;
        //设置播放器状态
        AdHelper.getInstance().setPlayerState(playerState);
        if (!AdHelper.isStrictMode()) {
            return;
        }
        if (playerState == 1) {
            //播放状态
            hideBanner();
        } else {
            showBanner();
        }
    }

    /**
     * Posts a non-sticky event; this activity receives it too while registered, between onStart
     * and onStop.
     */
    public void postEventBus(int eventType) {
        EventBus.getDefault().post(new EventBusEvent(eventType));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (DEBUG) Log.d(TAG, "onServiceConnected:" + name);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (DEBUG) Log.d(TAG, "onServiceDisconnected:" + name);
    }

    /**
     * Set by initTopBanner and checked by showBanner, so passing false there also blocks every
     * later showBanner call.
     */
    private boolean isBannerVisible = true;

    /**
     * Nothing is created when isShow is false or ads are disabled. Config type 3 builds an InMobi
     * banner, and its unit string must parse as a long or a NumberFormatException is thrown. Any
     * other type builds an AdMob adaptive banner. Calling this twice adds a second banner to the
     * container.
     */
    public void initTopBanner(boolean isShow) {
        isBannerVisible = isShow;
        AppConfig.AdConfigBean.AdBannerBean bannerAd = AppConfig.getBannerAd();
        int type = bannerAd.getType();
        String unit_default = bannerAd.getUnit_default();
        boolean isAdEnable = AdHelper.getInstance().isAdEnable();
        if (isShow && isAdEnable) {
            if (type == 3) {
                Display defaultDisplay = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                defaultDisplay.getMetrics(outMetrics);
                // 50 dp in pixels. At density 2.75, 50 * 2.75 = 137 px.
                int bannerHeight = (int) (50 * outMetrics.density);
                // Configure properties of ad request like width and height
                RelativeLayout.LayoutParams bannerParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
                // Create the banner ad
                mInMobiBanner = new InMobiBanner(this, Long.parseLong(unit_default));
                // Enable auto-refresh for banner
                mInMobiBanner.setEnableAutoRefresh(true);
                // The InMobi path leaves the container height as it is; showBanner grows it once
                // the ad loads.
                mInMobiBanner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
                ad_container.addView(mInMobiBanner, bannerParams);
                mInMobiBanner.setListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                        super.onAdLoadSucceeded(inMobiBanner);
                        // The container only expands after a successful load; a failed load just
                        // logs.
                        showBanner();
                        if (DEBUG) Log.e(TAG, "onAdLoadSucceeded:");
                    }

                    @Override
                    public void onAdLoadFailed(InMobiBanner inMobiBanner,
                                               InMobiAdRequestStatus inMobiAdRequestStatus) {
                        super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
                        if (DEBUG)
                            Log.e(TAG, "onAdLoadFailed:" + inMobiAdRequestStatus.getMessage());
                    }
                });
                mInMobiBanner.load();
            } else {
                Display defaultDisplay = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                defaultDisplay.getMetrics(outMetrics);
                // The adaptive size takes width in dp. For example, 1080 px at density 2.75 gives
                // 392 dp, and the SDK's dp height times density gives the pixel height applied to
                // the container.
                float widthPixels = outMetrics.widthPixels;
                float density = outMetrics.density;
                AdSize currentOrientationBannerAdSizeWithWidth =
                        AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, (int) (widthPixels / density));
                int adHeight = (int) (currentOrientationBannerAdSizeWithWidth.getHeight() * density);
                ViewGroup.LayoutParams layoutParams = ad_container.getLayoutParams();
                layoutParams.height = adHeight;
                ad_container.setLayoutParams(layoutParams);
                mAdMobBanner = new AdView(this);
                mAdMobBanner.setAdSize(currentOrientationBannerAdSizeWithWidth);
                mAdMobBanner.setAdUnitId(unit_default);
                ad_container.addView(mAdMobBanner);
                ad_container.requestLayout();
                // The request comes from AdHelper; the listener is attached right after on the
                // same thread, before any callback can run.
                mAdMobBanner.loadAd(AdHelper.getAdRequest());
                mAdMobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (DEBUG) Log.d(TAG, "top_banner[onAdLoaded]");
                        super.onAdLoaded();
                        showBanner();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // The response id falls back to an empty string when no response info
                        // exists; both the opened and the clicked callbacks report to AdHelper
                        // with "admob" and 1.
                        String responseId = "";
                        if (mAdMobBanner.getResponseInfo() != null) {
                            responseId = mAdMobBanner.getResponseInfo().getResponseId();
                        }
                        AdHelper.getInstance().adStatistics("admob", 1, responseId);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        String responseId = "";
                        if (mAdMobBanner.getResponseInfo() != null) {
                            responseId = mAdMobBanner.getResponseInfo().getResponseId();
                        }
                        AdHelper.getInstance().adStatistics("admob", 1, responseId);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        if (DEBUG) Log.e(TAG, "onAdFailedToLoad:" + loadAdError.toString());
                    }
                });
            }
        }
    }

    private InMobiBanner mInMobiBanner;
    private AdView mAdMobBanner;

    /**
     * Computes the same adaptive AdMob size as initTopBanner and showBanner: screen width in dp
     * for the current orientation.
     */
    private AdSize getAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, (int) (widthPixels / density));
    }

    /**
     * 展示广告
     */
    public void showBanner() {
        // Shows only when ads are enabled, initTopBanner allowed the banner, AdHelper.shouldShowAd
        // passes and no height animation is running.
        if (AdHelper.getInstance().isAdEnable() && isBannerVisible) {
            if (AdHelper.shouldShowAd()) {
                if (isAdViewAnimating) return;
                try {
                    Display defaultDisplay = getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    defaultDisplay.getMetrics(outMetrics);
                    float widthPixels = outMetrics.widthPixels;
                    float density = outMetrics.density;
                    int adWidth = (int) (widthPixels / density);
                    AdSize adSize = AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
                    int adHeight = (int) (adSize.getHeight() * density);
                    // Animates from the current container height to the adaptive banner height.
                    // For example, 0 px to a 50 dp banner at density 2 runs 0 to 100 px, with the
                    // default animator duration.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(ad_container.getHeight(), adHeight);
                    ViewGroup.LayoutParams layoutParams = ad_container.getLayoutParams();
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            isAdViewAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAdViewAnimating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            isAdViewAnimating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    valueAnimator.addUpdateListener(animation -> {
                        layoutParams.height = (Integer) animation.getAnimatedValue();
                        ad_container.setLayoutParams(layoutParams);
                        ad_container.requestLayout();
                    });
                    valueAnimator.start();
                } catch (Exception e) {
                    // Any failure while sizing or animating is recorded to Crashlytics and the
                    // banner stays as it is.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    /**
     * Shared by showBanner and hideBanner; it is set at animation start and cleared on end or
     * cancel, so neither method starts a new animation while one is running.
     */
    private boolean isAdViewAnimating = false;
    private boolean isAdLoaded01 = false;
    private boolean isAdLoaded02 = false;

    /**
     * Unlike showBanner, this does not check whether ads are enabled. The banner view stays
     * attached and keeps loading; only the container collapses to height 0.
     */
    public void hideBanner() {
        if (isAdViewAnimating) return;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(ad_container.getHeight(), 0);
        ViewGroup.LayoutParams layoutParams = ad_container.getLayoutParams();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAdViewAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAdViewAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAdViewAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.addUpdateListener(animation -> {
            layoutParams.height = (Integer) animation.getAnimatedValue();
            ad_container.setLayoutParams(layoutParams);
            ad_container.requestLayout();
        });
        valueAnimator.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions lets it call onPermissionsGranted or
        // onPermissionsDenied and rerun any method annotated with @AfterPermissionGranted for the
        // same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (DEBUG) Log.w(TAG, "onPermissionsGranted: " + requestCode);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (DEBUG) Log.w(TAG, "onPermissionsDenied: " + requestCode);
        // Any denial opens the dialog that sends the user to the app's system settings.
        new AppSettingsDialog.Builder(this).build().show();
    }

    /**
     * With request code 100, EasyPermissions calls this again once the permission is granted. It
     * returns true at once if storage access is already held; otherwise it requests
     * WRITE_EXTERNAL_STORAGE with the storage_permission rationale and returns false.
     */
    @AfterPermissionGranted(100)
    public boolean checkStoragePermission() {
        if (PermissionUtil.hasStoragePermission(this)) {
            // Have permission, do the thing!
            if (DEBUG) Log.d(TAG, "获取到SD卡读写权限，正常进入");
            return true;
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.storage_permission),
                    100,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
    }
}
