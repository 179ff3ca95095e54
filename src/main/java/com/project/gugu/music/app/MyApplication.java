/*
 * Sets up process-wide services when the app starts and exposes them through a static singleton.
 * onCreate stores the instance, initializes Firebase and preferences, then initApp spreads the
 * remaining setup across the main, disk and network executors before binding to the player
 * service. A foreground/background listener tracks isBackground and sessionExpiryTime, refreshes
 * the remote config on return after an hour away, and moves the player window between bottom and
 * floating states. A screen listener pauses playback on screen-off and resumes it on unlock. A
 * sleep timer broadcasts the remaining time and stops the player service when it ends.
 */
package com.project.gugu.music.app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.arialyy.aria.core.Aria;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.data.source.local.MyMusicLocalDataSource;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.RetrofitService;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.download.DownloaderImpl;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.ui.activity.SettingActivity;
import com.project.gugu.music.ui.floatingplayer.FloatingWindow;
import com.project.gugu.music.ui.receiver.TimerBroadcastReceiver;
import com.project.gugu.music.utils.AdConstants;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.CrashManager;
import com.project.gugu.music.utils.DownTimer;
import com.project.gugu.music.utils.LanguageUtil;
import com.project.gugu.music.utils.PermissionsCheckerUtil;
import com.project.gugu.music.utils.PrefsUtils;
import com.yuyakaido.android.rxmedialoader.util.PermissionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.downloader.Downloader;

public class MyApplication extends Application implements ComponentCallbacks2 {
    private static final String TAG = "MyApplication";

    /**
     * Set once in onCreate. Every static accessor below dereferences it through getInstance, so
     * calling them before onCreate throws a NullPointerException.
     */
    public static MyApplication mInstance;
    /**
     * Supplies the mainThread, diskIO and networkIO executors used by initApp. It must exist
     * before initApp runs.
     */
    private AppExecutors mAppExecutors;
    private ScreenListener mScreenListener;
    /**
     * Holds the sleep timer created by startTimer; onFinish clears it and stopTimer cancels it.
     */
    private DownTimer timer;
    /**
     * Non-null while bound. It lets bindService skip a second bind and makes unbindService act
     * only once.
     */
    private PlayManager.ServiceToken mToken;
    public static final boolean DEBUG = false;
    /**
     * Wall-clock millis of the last onBecameForeground that got past the isLocked check.
     */
    public long becameForegroundTime;
    //After 1 hour in background, the config is refreshed when the app returns to foreground
    private long sessionExpiryTime;

    /**
     * Lazily loaded cache for getCurrentUser. setCurUserInfo replaces only this cache, not the
     * stored preference.
     */
    private UserInfoModel curUserInfo;

    /**
     * Multi language support(多国语言支持)
     */
    public String currentLanguage = "";

    /**
     * for Apps setting
     */
    private boolean pauseBecauseScreenOff = false;
    private boolean isSettingLanguage = false;
    // The process starts in the background, so the first onBecameForeground fetches the config.
    public boolean isBackground = true;
    /**
     * True from onScreenOff until onUserPresent, whether or not playback was paused.
     */
    public boolean isScreenOff = false;
    /**
     * True from startTimer until the timer finishes or stopTimer is called.
     */
    private boolean isSleepTimerEnabled = false;
    /**
     * While true, both foreground callbacks return at once, so isBackground, the timestamps and
     * the window state stay unchanged.
     */
    private boolean isLocked = false;


    /**
     * Returns null until onCreate has assigned mInstance.
     */
    public synchronized static MyApplication getInstance() {
        return mInstance;
    }

    public boolean isSleepTimerEnabled() {
        return isSleepTimerEnabled;
    }

    public boolean isSettingLanguage() {
        return isSettingLanguage;
    }

    public void setSettingLanguage(boolean value) {
        isSettingLanguage = value;
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setLocked(boolean value) {
        isLocked = value;
    }
    /**
     * Runs before onCreate. MultiDex has to be installed here so classes in secondary dex files
     * can be loaded by onCreate and everything it triggers.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // Apply the saved language to the base context.
        super.attachBaseContext(LanguageUtil.attachBaseContext(base));
        // 解决超过 65535 限制
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.attachBaseContext(this);
        // Recomputed on every configuration change, so it reflects the configuration just applied.
        currentLanguage = LanguageUtil.getLanguageQuery(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, because later steps such as the foreground callback's getRepository call
        // reach the app through getAppContext.
        mInstance = this;

        mAppExecutors = new AppExecutors();

        // init firebase
        FirebaseApp.initializeApp(this);
        // Initialized synchronously so preference reads such as getCurrentUser work as soon as
        // onCreate returns.
        PrefsUtils.initPrefs(this);

        initApp();

        // Bound last, once executors and callbacks exist. The mToken guard turns later bindService
        // calls into no-ops.
        bindService();
    }

    // support for vector 支持所有的Android版本
    static {
        // Runs once when the class is loaded, before any instance exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Only initForegroundCallbacks runs on the calling thread. Every other step is handed to an
     * executor, so onCreate does not wait for it, and this code implies no order between tasks on
     * different executors.
     */
    private void initApp() {

        mAppExecutors.mainThread().execute(() -> {
            // init ad
            MobileAds.initialize(this, AdConstants.ADMOB_APP_ID);
            AdHelper.init(this).initAdSdk(null);
            // init app preferrencet setting
            SettingActivity.initSettings(getApplicationContext());
        });

        mAppExecutors.diskIO().execute(()->{
            AppConfig.getInstance().init();
        });

        mAppExecutors.networkIO().execute(() -> {
            // NewPipe
            NewPipe.init(getDownloader());
        });

        // init foreground callbacks
        initForegroundCallbacks();

        // Within this single task, DownloadHelper.init runs before the debug branch calls
        // DownloadHelper.getInstance, so that call sees an initialized helper.
        mAppExecutors.networkIO().execute(() -> {

            // 注册监听屏幕状态的广播
            initScreenListener();

            // Rxjava2 error
            configureRxJavaErrorHandler();

            // download
            Aria.init(this.getApplicationContext());
            DownloadHelper.init(this.getApplicationContext());

            // crash manager
            if (DEBUG) {
                String rootPath = DownloadHelper.getInstance().getRootPath();
                new CrashManager(getApplicationContext(),
                        rootPath + File.separator + "crash", false)
                        .registerForExceptionHandler();
            }

            if (DEBUG) {
                Log.e(TAG, "networkIO 1:" + System.currentTimeMillis());
            }
        });

    }

    /**
     * 异常捕获器
     */
    private void configureRxJavaErrorHandler() {
        // network and interruption errors are ignored, everything else goes to the uncaught exception handler
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Logs only the class name of the error before it is classified.
                Log.e(TAG, "RxJavaPlugins.ErrorHandler called with -> : throwable = [" + throwable.getClass().getName() + "]");
                // Unwraps the cause once, so an UndeliverableException wrapping a SocketException
                // is judged as the SocketException. That error is then dropped, because
                // checkThrowable matches it.
                if (throwable instanceof UndeliverableException) {
                    throwable = throwable.getCause();
                }
                // The whole error is dropped if any inner exception is, or was caused by, one of
                // the IO or interrupt types. Otherwise it falls through and the composite is
                // checked once more below.
                if (throwable instanceof CompositeException) {
                    CompositeException compositeException = (CompositeException) throwable;
                    for (Throwable exception : compositeException.getExceptions()) {
                        if (checkThrowable(exception)) {
                            return;
                        }
                    }
                }
                // IllegalStateException skips the IO check entirely and always goes to the current
                // thread's uncaught exception handler.
                if (throwable instanceof IllegalStateException) {
                    Thread.currentThread().getUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), throwable);
                } else {
                    // Any other type that matches the IO or interrupt list is silently ignored;
                    // the rest are forwarded like IllegalStateException.
                    if (checkThrowable(throwable)) {
                        return;
                    }
                    Thread.currentThread().getUncaughtExceptionHandler().
                            uncaughtException(Thread.currentThread(), throwable);
                }

            }

            // Matches the listed types or any subclass, on the throwable or anywhere in its cause
            // chain. For example, a FileNotFoundException matches through IOException.
            private boolean checkThrowable(Throwable throwable) {
                return hasAssignableCauseThrowable(throwable,
                        IOException.class,
                        SocketException.class,
                        InterruptedException.class,
                        InterruptedIOException.class);
            }

        });
    }

    /**
     * the exception is this type or cause with this type, return true.
     *
     * @param throwable  throwable
     * @param targetArgs to judge class
     * @return true is the throwable cause with this type
     */
    public static boolean hasAssignableCauseThrowable(Throwable throwable, Class<?>... targetArgs) {

        // The throwable itself is tested first, so a direct match returns without looking at
        // causes.
        Class<? extends Throwable> throwableClazz = throwable.getClass(); // the Throwable's class
        for (Class<?> targetArg : targetArgs) {
            //no cause, return the throwable assignable for the target type.
            // cause is this type or the cause's class is assignable for the target type return true.
            if (targetArg.isAssignableFrom(throwableClazz)) {
                return true;
            }
        }

        Throwable cause;
        Throwable beforeThrowable = throwable;
        // The loop walks the cause chain one level a pass, from the cause checked last, and stops
        // at its end or at a cause that is its own cause.
        while ((cause = beforeThrowable.getCause()) != null) {
            // Guards against a throwable that reports itself as its own cause, which would
            // otherwise loop forever.
            if (beforeThrowable == cause) {
                break;
            } else {
                beforeThrowable = cause;
            }
            // Example: a RuntimeException caused by an IOException, with target IOException, fails
            // the first check, then matches here on the first pass.
            Class<? extends Throwable> clazz = cause.getClass();
            for (Class<?> targetArg : targetArgs) {
                //no cause, return the throwable assignable for the target type.
                // cause is this type or the cause's class is assignable for the target type return true.
                if (targetArg.isAssignableFrom(clazz)) {
                    return true;
                }
            }
        }
        // Reached when neither the throwable nor any cause matches, and always when no target
        // classes are passed.
        return false;
    }


    /**
     * 第一次使用弹框
     */
    private void showDialog() {

        // The flag defaults to true, so the dialog keeps appearing until the positive button is
        // pressed once.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Shown only when the overlay permission check passes, since the dialog is attached to the
        // application context rather than an activity.
        if (settings.getBoolean("isFirstUseApp", true)
                && PermissionsCheckerUtil.checkFloatPermission(getApplicationContext())) {

            // The dialog uses the application context, so it needs a system window type. From API
            // 26 apps must use TYPE_APPLICATION_OVERLAY instead of TYPE_SYSTEM_ALERT; Android adds
            // such a window only while the app may draw over other apps.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
            builder
                    .setMessage(getResources().getString(R.string.first_use_dialog))
                    .setPositiveButton(getResources().getString(R.string.create_confirm), (dialog, which) -> {

                        // This is the only place the flag is cleared. setCancelable(false) keeps
                        // back presses from dismissing the dialog without it.
                        settings.edit().putBoolean("isFirstUseApp", false).apply();
                        dialog.dismiss();
                    })
                    .setCancelable(false);


            final AlertDialog dialog = builder.create();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
        }
    }


    /**
     * 监听屏幕变化
     */
    private void initScreenListener() {
        // The listener is registered on the networkIO executor from initApp, and its callbacks
        // capture this application's fields.
        mScreenListener = new ScreenListener(this);
        mScreenListener.begin(new ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.i(TAG, "屏幕打开");
            }

            @Override
            public void onScreenOff() {

                //屏幕关闭，如果正在播放暂停。x
                Log.i(TAG, "屏幕关闭");
                isScreenOff = true;
                // Pauses only when the player state is 1 and AppConfig's isBb_enable is false.
                // pauseBecauseScreenOff records that this pause came from here.
                if (PlayManager.getPlayerState() == 1 && !AppConfig.getInstance().isBb_enable()) {
                    showDialog();
                    pauseBecauseScreenOff = true;
                    PlayManager.playPause();
                }
            }

            @Override
            public void onUserPresent() {
                Log.i(TAG, "屏幕解锁");
                isScreenOff = false;
                // Resumes only when the state is 2 and the pause came from onScreenOff. A pause
                // the user made stays paused, and the flag is cleared before toggling so the same
                // pause is undone at most once.
                if (PlayManager.getPlayerState() == 2 && pauseBecauseScreenOff) {
                    pauseBecauseScreenOff = false;
                    PlayManager.playPause();
                }
            }
        });
    }

    /**
     * 计时器
     *
     * @param time
     */
    public void startTimer(long time) {
        isSleepTimerEnabled = true;
        // One Intent is reused for every broadcast, so extras accumulate: the finish broadcast
        // still carries the last remain value alongside state.
        Intent intent = new Intent(TimerBroadcastReceiver.ACTION_TIMER);

        // Each call builds a new DownTimer and stores it in the field; onInterval and onFinish
        // both report through the shared intent above.
        timer = new DownTimer();
        timer.setTotalTime(time);
        timer.setIntervalTime(1000);
        timer.setTimerListener(new DownTimer.TimeListener() {
            @Override
            public void onFinish() {
                isSleepTimerEnabled = false;
                // 停止服务
                PlayManager.stopService();
                timer = null;
                intent.putExtra("state", TimerBroadcastReceiver.TIMER_FINISHED);
                sendBroadcast(intent);
            }

            @Override
            public void onInterval(long remain) {
                intent.putExtra("remain", remain);
                sendBroadcast(intent);
            }

        });
        timer.start();
    }

    /**
     * Expects a timer from startTimer, since timer is dereferenced directly. Cancelling sends no
     * TIMER_FINISHED broadcast.
     */
    public void stopTimer() {
        isSleepTimerEnabled = false;
        timer.cancel();
    }

    /**
     * global foreground callback
     */
    private void initForegroundCallbacks() {
        ForegroundCallbacks.get(this).addListener(
                new ForegroundCallbacks.Listener() {
                    @Override
                    public void onBecameForeground() {

                        if (isLocked) {
                            return;
                        }

                        // Compared below with sessionExpiryTime. Because that field starts at 0,
                        // the first foreground after process start always passes the time check.
                        becameForegroundTime = System.currentTimeMillis();

                        //当前不在后台，不需要检测新内容
                        if (isBackground && becameForegroundTime > sessionExpiryTime) {

                            //检测权限，如果获取到存储空间，从服务器获取配置信息
                            if (PermissionUtil.hasStoragePermission(MyApplication.getAppContext())) {
                                // A fresh CompositeDisposable per refresh. Both the success and
                                // error handlers dispose it, so the subscription is released after
                                // one result.
                                CompositeDisposable disposable = new CompositeDisposable();
                                disposable.add(
                                        MyApplication.getRepository().getConfig(MyApplication.this.getApplicationContext())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(config -> {
                                            if (DEBUG) {
                                                Log.e(TAG, "刷新配置成功");
                                            }
                                            // The ad helper is told about the new config only on
                                            // success; a failure is just logged in debug builds.
                                            AdHelper.getInstance().onFetchedConfig();
                                            disposable.dispose();
                                        },  throwable -> {
                                            if (DEBUG) {
                                                Log.e(TAG, "刷新配置失败:" + throwable.getMessage());
                                            }
                                            disposable.dispose();
                                        })
                                );
                            }
                        }

                        // Cleared after the check, so only the first foreground after a background
                        // period can trigger a refresh.
                        isBackground = false;

                        // Read once here; the window change below depends only on this snapshot.
                        int state = PlayManager.getWindowState();

                        if (DEBUG) {
                            Log.e("fullScreenPlayer", "onBecameForeground:" + becameForegroundTime);
                        }

                        // WINDOW_FULL_SCREEN is left as is here and in onBecameBackground. Any
                        // other state becomes WINDOW_BOTTOM on foreground and WINDOW_FLOAT on
                        // background.
                        if (state != FloatingWindow.WINDOW_FULL_SCREEN) {
                            PlayManager.changeWindowState(FloatingWindow.WINDOW_BOTTOM);
                        }

                    }

                    @Override
                    public void onBecameBackground() {

                        if (isLocked) {
                            return;
                        }

                        // Example: backgrounded at time t gives an expiry of t+3,600,000 ms.
                        // Returning 30 minutes later skips the fetch, while returning 61 minutes
                        // later fetches.
                        sessionExpiryTime = System.currentTimeMillis() + 60 * 60 * 1000;

                        isBackground = true;

                        if (DEBUG) {
                            Log.e("fullScreenPlayer", "onBecameBackground:" + System.currentTimeMillis());
                        }

                        // A window already floating is not re-set, and full screen is left alone.
                        if (PlayManager.getWindowState() != FloatingWindow.WINDOW_FULL_SCREEN
                                && PlayManager.getWindowState() != FloatingWindow.WINDOW_FLOAT) {
                            PlayManager.changeWindowState(FloatingWindow.WINDOW_FLOAT);
                        }

                    }
                });
    }


    /**
     * 绑定服务
     */
    public void bindService() {
        // Binds only when no token is held, so repeated calls keep a single binding.
        if (mToken == null) {
            mToken = PlayManager.bindToService(this, null);
        }
    }

    /**
     * 解绑服务
     */
    public void unbindService() {
        if(mToken!=null){
            PlayManager.unbindFromService(mToken);
            // Cleared so that a later bindService can bind again.
            mToken = null;
        }

    }

    public String getCurrentUserId() {
        UserInfoModel user = getCurrentUser();

        if (user == null) {
            // Callers always get an id: "tryout" when no user is cached or stored.
            return "tryout";
        } else {
            return user.getId();
        }
    }

    public UserInfoModel getCurrentUser() {

        // When the preference is absent, the cache stays null and the preference is read again on
        // the next call.
        if (curUserInfo == null) {
            String userInfo = PrefsUtils.getString("key_user_info", null);
            if (userInfo != null) {
                // The stored JSON string is parsed once, and later calls return the cached model.
                curUserInfo = UserInfoModel.fromJson(userInfo);
            }
        }
        return curUserInfo;
    }

    public void setCurUserInfo(UserInfoModel curUserInfo) {
        this.curUserInfo = curUserInfo;
    }

    protected Downloader getDownloader() {
        // Called from initApp on the networkIO executor to hand NewPipe its downloader; it is
        // protected, so a subclass can supply a different one.
        return DownloaderImpl.init(null);
    }

    public static DownloadHelper getDownloadHelper(){
        // These static accessors resolve the application context through getInstance, so they
        // share the rule that onCreate must have run first.
        return DownloadHelper.getInstance(getInstance().getApplicationContext());
    }

    public static FirebaseAnalytics getAnalytics(){
        return FirebaseAnalytics.getInstance(getInstance().getApplicationContext());
    }

    public static RetrofitService getApiService(){
        return Injection.provideRetrofitService(getInstance());
    }

    // 获取 repository
    public static MyMusicRepository getRepository(){
        // Injection supplies the repository from the application context; the foreground refresh
        // fetches its config through this.
        return Injection.provideMyMusicRepository(getAppContext());
    }

    public static MyMusicLocalDataSource getLocalDataSource(){
        return Injection.provideLocalDataSource(getAppContext());
    }

    public SharedPreferences getDefaultSP(){
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    /**
     * Shared by getRepository and getLocalDataSource, so the context handed to Injection is always
     * the application context.
     */
    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

}
