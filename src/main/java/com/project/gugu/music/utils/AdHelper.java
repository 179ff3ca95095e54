/*
 * Runs ads from Google Mobile Ads and InMobi through one process-wide singleton. init stores the
 * application context, and initAdSdk or onFetchedConfig start whichever networks the remote
 * AppConfig selects. The show methods then use whichever loaded interstitial or rewarded ad is
 * ready. Native ads load as RxJava Maybes into the shared mNativeAds list, which mergeNativeAds
 * splices into a feed list at fixed spacing. A reward either turns ads off for six hours, which
 * isAdEnable reads back, or lowers a daily download counter kept in PrefsUtils. Clicks and opens
 * are counted per response id and reported to the app's server, whose reply can switch ads off.
 */
package com.project.gugu.music.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.service.RetrofitService;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.AppConfig.AdConfigBean.AdBannerBean;
import com.project.gugu.music.service.entity.AppConfig.AdConfigBean.AdInterstitialBean;
import com.project.gugu.music.service.entity.AppConfig.AdConfigBean.AdNativeBean;
import com.project.gugu.music.service.entity.AppConfig.AdConfigBean.AdRewardedBean;
import com.project.gugu.music.service.entity.YYNativeAd;
import com.project.gugu.music.service.entity.base.BaseModel;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.service.firebase.AnalyticsHelper;
import com.project.gugu.music.ui.interfaces.OnAdListener;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHelper {

    private static final String TAG = AdHelper.class.getSimpleName();

    /**
     * Mirrors the app-wide flag; it gates logging, the InMobi debug log level and the test-device
     * id added to ad requests.
     */
    public static final boolean DEBUG = MyApplication.DEBUG;

    /**
     * Epoch milliseconds of the last interstitial or rewarded show; showInterstitialAd measures
     * the impression interval from it.
     */
    private long showAdTime = 0;
    private boolean isFirstTime = true;
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile AdHelper INSTANCE;
    public static final Object LOCK = new Object();
    /**
     * Set and read only through setBackground and isBackground; showInterstitialAd asks
     * MyApplication instead.
     */
    private boolean isBackground = false;
    /**
     * Set in the InMobi init callback; onFetchedConfig reads it so the SDK is not initialised
     * twice.
     */
    private boolean isInitialized = false;
    private boolean isRewarded = false;
    /**
     * Written by showRewardAd and read by onRewarded to choose the reward: 0 suspends ads, any
     * other value credits downloads. Both dialogs pass 1.
     */
    private int showRewardAdFromWhere = 0;

    /**
     * Stores the Calendar day of year at the last reset of the daily download counter kept under
     * KEY_DOWNLOADED_COUNT.
     */
    public static final String KEY_LAST_DAY_OF_YEAR = "ad_last_day_of_year";
    public static final String KEY_DOWNLOADED_COUNT = "ad_downloaded_count";

    private AdHelper() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both passed the outer one from each building an instance.
     */
    public static AdHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new AdHelper();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Null until init runs; every ad object except the InMobi rewarded one is built from it.
     */
    public Context mContext;

    /**
     * The application context is kept rather than the caller's, so the singleton does not hold on
     * to an activity.
     */
    public static AdHelper init(Context context) {
        AdHelper adHelper = AdHelper.getInstance();
        adHelper.mContext = context.getApplicationContext();
        return adHelper;
    }

    public void setAdListener(OnAdListener listener) {
        this.mListener = listener;
    }


    private OnAdListener mListener;

    /**
     * InMobi is started if any of the interstitial, banner or native configs uses it, while the
     * AdMob interstitial depends only on the interstitial config.
     */
    public void initAdSdk(OnAdListener listener) {
        AdInterstitialBean interstitial = AppConfig.getInterstitialAd();
        AdBannerBean banner = AppConfig.getBannerAd();
        AdNativeBean nativeAd = AppConfig.getNativeAd();
        String adUnit = interstitial.getUnit_default();
        if (interstitial.isMobi() || banner.isMobi() || nativeAd.isMobi()) {
            initInMobiSdk(interstitial);
        }
        if (interstitial.isAdMob()) {
            initAdMobInterstitial(adUnit);
        }
        this.mListener = listener;
    }

    /**
     * Repeats the initAdSdk decisions after remote config arrives, but skips InMobi once it is
     * initialised and AdMob once its interstitial exists, and leaves mListener unchanged.
     */
    public void onFetchedConfig() {
        if (DEBUG)
            Log.d("InMobiSdk", "onFetchedConfig");
        AdInterstitialBean interstitial = AppConfig.getInterstitialAd();
        AdBannerBean banner = AppConfig.getBannerAd();
        AdNativeBean nativeAd = AppConfig.getNativeAd();
        String adUnit = interstitial.getUnit_default();
        if (interstitial.isMobi() || banner.isMobi() || nativeAd.isMobi()) {
            if (!isInitialized) {
                initInMobiSdk(interstitial);
            }
        }
        if (interstitial.isAdMob()) {
            if (mAdMobInterstitial == null) {
                initAdMobInterstitial(adUnit);
            }
        }
    }

    public void initInMobiSdk(AdInterstitialBean interstitial) {
        // Consent data passed to InMobiSdk.init; a JSONException is only printed, and init still
        // runs with whatever was put.
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", true);
            consentObject.put("gdpr", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The InMobi interstitial is built only in the completion callback, after the SDK is
        // ready; unit_default must be numeric, or Long.parseLong throws.
        InMobiSdk.init(mContext, AdConstants.INMOBI_ACCOUNT_ID, consentObject, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(Error error) {
                if (DEBUG)
                    Log.d("InMobiSdk", "SDK initialized");
                isInitialized = true;
                if (interstitial.isMobi()) {
                    long interstitialId = Long.parseLong(interstitial.getUnit_default());
                    initInMobiInterstitial(interstitialId);
                }
            }
        });
        if (DEBUG)
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
    }


    private InterstitialAd mAdMobInterstitial;

    /**
     * Creates the AdMob interstitial, starts its first load, and attaches a listener that reports
     * clicks, reloads after each close and forwards load results to mListener.
     */
    private void initAdMobInterstitial(String adUnitId) {
        mAdMobInterstitial = new InterstitialAd(mContext);
        mAdMobInterstitial.setAdUnitId(adUnitId);
        mAdMobInterstitial.loadAd(getAdRequest());
        mAdMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                Log.e(TAG, "onAdOpened: ");
            }

            @Override
            public void onAdClicked() {
                // With no response info the id is empty, so adStatistics skips per-response
                // counting and reports a count of 0.
                String responseId = mAdMobInterstitial.getResponseInfo() != null ? mAdMobInterstitial.getResponseInfo().getResponseId() : "";
                // Type 0 marks an interstitial click; the rewarded path uses 3 and native clicks
                // use 2.
                adStatistics("admob", 0, responseId);
            }

            @Override
            public void onAdClosed() {
                if (DEBUG)
                    Log.d(TAG, "onAdClosed");
                // Loading again at once means the next showInterstitialAd usually finds isLoaded
                // true.
                mAdMobInterstitial.loadAd(getAdRequest());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (DEBUG)
                    Log.e(TAG, "onAdFailedToLoad: " + loadAdError.toString());
                super.onAdFailedToLoad(loadAdError);
                // mListener may be null until initAdSdk or setAdListener has run, hence the check.
                if (mListener != null)
                    mListener.onAdFailedToLoad();
            }

            @Override
            public void onAdLoaded() {
                if (DEBUG)
                    Log.d(TAG, "onAdLoaded");
                if (mListener != null)
                    mListener.onAdLoaded();
            }
        });
    }

    private InMobiInterstitial mInMobiInterstitialAd;

    /**
     * Builds the InMobi interstitial with a listener that forwards load success and failure to
     * mListener, then starts the load.
     */
    private void initInMobiInterstitial(long interstitialId) {
        InterstitialAdEventListener interstitialAdEventListener = new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                super.onAdLoadSucceeded(inMobiInterstitial);
                Log.e(TAG, "onAdLoadSucceeded:");
                if (mListener != null)
                    mListener.onAdLoaded();
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
                Log.e(TAG, "onAdLoadFailed:" + inMobiAdRequestStatus);
                if (mListener != null)
                    mListener.onAdFailedToLoad();
            }

            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                super.onAdReceived(inMobiInterstitial);
                Log.e(TAG, "onAdReceived:");
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                super.onAdDismissed(inMobiInterstitial);
                // The interstitial is reloaded on dismissal so the next showInterstitialAd() finds
                // it ready.
                mInMobiInterstitialAd.load();
            }

        };
        mInMobiInterstitialAd = new InMobiInterstitial(mContext, interstitialId, interstitialAdEventListener);
        mInMobiInterstitialAd.load();
    }

    /**
     * Gates run in order: nothing while music plays, while ads are off or suppressed, while the
     * app is in the background, or inside the impression interval. AdMob wins when both networks
     * are ready.
     */
    public void showInterstitialAd() {
        if (PlayManager.isPlaying())
            return;
        if (!isAdEnable())
            return;
        if (MyApplication.getInstance().isBackground())
            return;
        Date now = new Date();
        // Example: interval 60000 ms, last show at t=1,000,000 and a call at t=1,050,000 gives
        // 50000 ≤ 60000, so it returns. A gap exactly equal to the interval also blocks.
        if (now.getTime() - showAdTime <= AppConfig.getInstance().getAdConfig().getImpression_interval())
            return;
        if (mAdMobInterstitial != null && mAdMobInterstitial.isLoaded()) {
            mAdMobInterstitial.show();
            showAdTime = now.getTime();
        } else if (mInMobiInterstitialAd != null && mInMobiInterstitialAd.isReady()) {
            mInMobiInterstitialAd.show();
            showAdTime = now.getTime();
        } else if (DEBUG)
            Log.e(TAG, "interstitial Ad is not ready");
    }

    /**
     * Resets the daily download counter when the day changes, then loads the rewarded ad from the
     * configured network.
     */
    public void initAndLoadRewardAd(Activity activity) {
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        int lastDay = PrefsUtils.getInt(KEY_LAST_DAY_OF_YEAR, 1);
        if (DEBUG)
            Log.e(TAG, "today:" + today + ", lastDay:" + lastDay);
        // Example: stored day 45 and today 46 sets the count to 0 and stores 46. The default of 1
        // only matters before any day has been stored.
        if (today != lastDay) {
            PrefsUtils.putInt(KEY_DOWNLOADED_COUNT, 0);
            PrefsUtils.putInt(KEY_LAST_DAY_OF_YEAR, today);
        }
        AdRewardedBean rewarded = AppConfig.getRewardedAd();
        int type = rewarded.getType();
        String adUnit = rewarded.getUnit_default();
        // Type 3 selects InMobi; every other type value falls through to AdMob.
        if (type == 3) {
            initInMobiRewardAd(activity, adUnit);
        } else {
            initAdMobRewardAd(activity, adUnit);
        }
    }

    /**
     * The AdMob rewarded ad is the SDK's shared instance for this context. Its listener announces
     * loads on the EventBus, counts opens, reloads after close and grants the reward.
     */
    private void initAdMobRewardAd(Context context, String adUnitId) {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (DEBUG) {
                    Log.d(TAG, "onRewardedVideoAdLoaded called");
                }
                // The InMobi rewarded path posts the same code 0, so subscribers see one load
                // signal whichever network served it.
                EventBus.getDefault().post(new EventBusEvent(0));
            }

            @Override
            public void onRewardedVideoAdOpened() {
                if (DEBUG) {
                    Log.d(TAG, "onRewardedVideoAdOpened called");
                }
                String responseId = mRewardedVideoAd.getResponseInfo() != null ? mRewardedVideoAd.getResponseInfo().getResponseId() : "";
                adStatistics("admob", 3, responseId);
            }

            @Override
            public void onRewardedVideoStarted() {
                if (DEBUG) {
                    Log.d(TAG, "onRewardedVideoStarted called");
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (DEBUG) {
                    Log.d(TAG, "onRewardedVideoAdClosed called");
                }
                // Reloading on close lets isRewardAdLoaded turn true again for the next offer.
                mRewardedVideoAd.loadAd(adUnitId, getAdRequest());
            }

            @Override
            public void onRewarded(RewardItem reward) {
                Log.d(TAG, String.format("onRewarded! currency: %s  amount: %d", reward.getType(), reward.getAmount()));
                // The qualifier is required: the listener has its own onRewarded(RewardItem), and
                // Java resolves an unqualified onRewarded() against that innermost class, where it
                // does not match.
                AdHelper.this.onRewarded();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                if (DEBUG) {
                    Log.d(TAG, "onRewardedVideoAdLeftApplication called");
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                if (DEBUG) {
                    Log.d(TAG, "onRewardedVideoAdFailedToLoad called");
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                if (DEBUG) {
                    Log.d(TAG, "onRewardedVideoCompleted called");
                }
            }
        });
        mRewardedVideoAd.loadAd(adUnitId, getAdRequest());
    }

    /**
     * Built on the activity passed to initAndLoadRewardAd rather than mContext; onDestroy drops
     * it.
     */
    private InMobiInterstitial mInMobiRewardedAd;

    private void initInMobiRewardAd(Activity activity, String adUnitId) {
        InterstitialAdEventListener interstitialAdEventListener = new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                super.onAdLoadSucceeded(inMobiInterstitial);
                EventBus.getDefault().post(new EventBusEvent(0));
            }

            @Override
            public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> rewards) {
                super.onRewardsUnlocked(inMobiInterstitial, rewards);
                // No qualifier is needed here, because this listener type has no member named
                // onRewarded.
                onRewarded();
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
                if (DEBUG) {
                    Log.e(TAG, "onAdLoadFailed" + inMobiAdRequestStatus.getMessage());
                }
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                super.onAdDismissed(inMobiInterstitial);
                if (mInMobiRewardedAd != null)
                    mInMobiRewardedAd.load();
            }

        };
        // The unit id is parsed as a long, so a non-numeric config value throws here.
        mInMobiRewardedAd = new InMobiInterstitial(activity, Long.parseLong(adUnitId), interstitialAdEventListener);
        mInMobiRewardedAd.load();
    }

    /**
     * who is stored before anything is checked, so onRewarded later knows which reward to grant.
     * Setting showAdTime makes the interstitial interval count from this show too. Returns false
     * when neither network is ready.
     */
    public boolean showRewardAd(int who) {
        showRewardAdFromWhere = who;
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
            showAdTime = new Date().getTime();
            return true;
        } else if (mInMobiRewardedAd != null && mInMobiRewardedAd.isReady()) {
            mInMobiRewardedAd.show();
            showAdTime = new Date().getTime();
            return true;
        }

        return false;
    }

    /**
     * Checks only the server flag, not the six-hour suppression, so a reward stays on offer while
     * ads are suppressed. If an AdMob rewarded ad exists, its state alone decides and InMobi is
     * not consulted.
     */
    public boolean isRewardAdLoaded() {
        if (!AppConfig.getInstance().isAd_enable())
            return false;
        if (mRewardedVideoAd != null) {
            return mRewardedVideoAd.isLoaded();
        } else if (mInMobiRewardedAd != null) {
            return mInMobiRewardedAd.isReady();
        } else {
            return false;
        }
    }

    /**
     * Offers the rewarded ad only when one is loaded; OK calls showRewardAd(1), so the reward
     * lowers the download count. Returns whether the dialog was shown.
     */
    public boolean showRewardAdDialog(Context context) {
        if (isRewardAdLoaded()) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.title_exceed_download_limit)
                    .setMessage(R.string.msg_exceed_download_limit)
                    .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                        showRewardAd(1);
                    })
                    .setNegativeButton(R.string.create_cancel, null)
                    .show();
            return true;
        } else {
            return false;
        }

    }

    /**
     * This builds the dialog from the application context, which has no activity window. It must
     * be typed as an overlay window: TYPE_APPLICATION_OVERLAY from O onwards, TYPE_SYSTEM_ALERT
     * before. Android only adds such a window if the app may draw over other apps, so without that
     * permission no dialog is made and false is returned.
     */
    public boolean showRewardAdDialog() {
        if (isRewardAdLoaded() && PermissionsCheckerUtil.checkFloatPermission(MyApplication.getAppContext())) {
            AlertDialog alertDialog = new AlertDialog.Builder(MyApplication.getAppContext())
                    .setTitle(R.string.title_exceed_download_limit)
                    .setMessage(R.string.msg_exceed_download_limit)
                    .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                        showRewardAd(1);
                    })
                    .setNegativeButton(R.string.create_cancel, null)
                    .create();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            alertDialog.show();
            return true;
        } else {
            return false;
        }

    }

    /**
     * Only the AdMob rewarded ad has pause and resume hooks here; the InMobi one is left alone.
     */
    public void onResume(Context context) {
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.resume(context);
    }

    public void onPause(Context context) {
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.pause(context);

    }

    /**
     * The listener is detached before destroy, and both reward ads are dropped, since the InMobi
     * one holds the activity it was built on; the next initAndLoadRewardAd builds them anew.
     */
    public void onDestroy(Context context) {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.setRewardedVideoAdListener(null);
            mRewardedVideoAd.destroy(context);
            mRewardedVideoAd = null;
        }
        mInMobiRewardedAd = null;
    }

    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Feed positions for mergeNativeAds: the first ad goes at index 2, and every 8th index after
     * it, counting inserted ads.
     */
    public static final int AD_START_POS = 2;
    public static final int AD_SPACING = 8;
    AdLoader adLoader;

    /**
     * Inserts ads into the given list in place and returns that same list, cycling through
     * mNativeAds with offset % count.
     */
    public List<Object> mergeNativeAds(List<Object> dataSet) {
        if (!isAdEnable())
            return dataSet;
        if (mNativeAds.isEmpty())
            return dataSet;
        int count = mNativeAds.size();
        // dataSet.size() is read on each pass, so inserted ads count toward the bound. Example: 10
        // items and 2 ads give 2 items, ad A, 7 items, ad B, 1 item; with 5 items and 1 ad only
        // index 2 gets an ad.
        for (int i = AD_START_POS, offset = 0; i <= dataSet.size(); i += AD_SPACING, offset++) {
            final YYNativeAd nativeAd = mNativeAds.get(offset % count);
            if (i == dataSet.size()) {
                dataSet.add(i, nativeAd);
            } else if (!(dataSet.get(i) instanceof YYNativeAd)) {
                dataSet.add(i, nativeAd);
            } else {
                dataSet.set(i, nativeAd);
            }
        }
        return dataSet;
    }

    /**
     * Destroys and clears the cached ads first. clearNativeAd also nulls adLoader, so the AdMob
     * path builds a fresh loader even though reload is false.
     */
    public Maybe<List<YYNativeAd>> preloadNativeAds(Activity activity) {
        clearNativeAd();
        return loadNativeAds();
    }

    public Maybe<List<YYNativeAd>> loadNativeAds() {
        return loadNativeAds(false);
    }

    /**
     * Emits an empty list when native ads are off. The AdMob path falls back to the current
     * mNativeAds after 8 seconds without a result, and both paths subscribe on the io scheduler.
     */
    public Maybe<List<YYNativeAd>> loadNativeAds(boolean reload) {
        if (!isNativeEnable()) {
            return Maybe.just(new ArrayList<>());
        }
        String adUnit = AppConfig.getNativeAd().getUnit_default();
        if (AppConfig.getNativeAd().getType() == 3) {
            return loadInMobiNativeAds(adUnit, reload)
                    .subscribeOn(Schedulers.io());
        }
        return loadAdMobNativeAds(adUnit, reload)
                .timeout(8, TimeUnit.SECONDS, Maybe.just(mNativeAds))
                .subscribeOn(Schedulers.io());
    }

    /**
     * True from the start of an AdMob batch until it finishes or fails.
     */
    public boolean isLoadingNativeAd = false;
    /**
     * Shared cache that both loaders append to; every Maybe here emits this same list object
     * rather than a copy.
     */
    protected List<YYNativeAd> mNativeAds = new ArrayList<>();

    private Maybe<List<YYNativeAd>> loadAdMobNativeAds(String adUnitId, boolean reload) {
        return Maybe.create(emitter -> {
            if (mContext != null) {
                // A new loader is built when none exists, when the current one is still loading,
                // or on reload; otherwise the cached list is emitted at once. Without mContext the
                // cache is also emitted directly.
                if (adLoader == null || adLoader.isLoading() || reload) {
                    adLoader = new AdLoader.Builder(mContext, adUnitId)
                            .forUnifiedNativeAd(ad -> {
                                Log.d(TAG, "unifiedNativeAd: " + ad.getExtras().toString());
                                // Ads without an icon are dropped.
                                if (ad.getIcon() != null)
                                    mNativeAds.add(new YYNativeAd(ad));

                                // The loader reports isLoading until its whole batch is done, so
                                // the list is emitted once, after the last ad of the batch.
                                if (adLoader != null && !adLoader.isLoading()) {
                                    isLoadingNativeAd = false;
                                    if (!emitter.isDisposed())
                                        emitter.onSuccess(mNativeAds);
                                }
                            }).withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {
                                    isLoadingNativeAd = false;
                                    // A failure still emits the list gathered so far, so
                                    // subscribers get success rather than an error.
                                    if (adLoader != null && !adLoader.isLoading()) {
                                        if (!emitter.isDisposed())
                                            emitter.onSuccess(mNativeAds);
                                    }
                                }

                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    adStatistics("admob", 2);
                                }
                            }).build();
                    // Asks for up to three ads in one batch; each one arrives through the
                    // forUnifiedNativeAd callback above.
                    adLoader.loadAds(getAdRequest(), 3);
                    isLoadingNativeAd = true;
                    return;
                }
            }
            emitter.onSuccess(mNativeAds);
        });
    }

    /**
     * Loads three InMobi ads in parallel only on reload or when the cache is empty. zip waits for
     * all three, and only ready ones are added to mNativeAds.
     */
    private Maybe<List<YYNativeAd>> loadInMobiNativeAds(String adUnitId, boolean reload) {
        if (reload || mNativeAds.isEmpty()) {
            return Maybe.zip(loadInMobiNativeAd(adUnitId, 0),
                    loadInMobiNativeAd(adUnitId, 1),
                    loadInMobiNativeAd(adUnitId, 2),
                    (imn1, imn2, imn3) -> {
                        if (imn1.isReady()) mNativeAds.add(new YYNativeAd(imn1));
                        if (imn2.isReady()) mNativeAds.add(new YYNativeAd(imn2));
                        if (imn3.isReady()) mNativeAds.add(new YYNativeAd(imn3));
                        return mNativeAds;
                    });
        } else {
            return Maybe.just(mNativeAds);
        }
    }

    protected SparseArray<InMobiNative> mTempNativeAds = new SparseArray<>();

    /**
     * Emits the InMobiNative on both success and failure, so zip in loadInMobiNativeAds never
     * errors; isReady sorts them out afterwards.
     */
    private Maybe<InMobiNative> loadInMobiNativeAd(String adUnitId, int index) {
        return Maybe.create(emitter -> {
            NativeAdEventListener listener = new NativeAdEventListener() {
                @Override
                public void onAdLoadSucceeded(InMobiNative imn) {
                    super.onAdLoadSucceeded(imn);
                    if (!emitter.isDisposed())
                        emitter.onSuccess(imn);
                }

                @Override
                public void onAdLoadFailed(InMobiNative imn, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    super.onAdLoadFailed(imn, inMobiAdRequestStatus);
                    if (!emitter.isDisposed())
                        emitter.onSuccess(imn);
                }

                @Override
                public void onAdClicked(InMobiNative imn) {
                    super.onAdClicked(imn);

                }

                @Override
                public void onAdReceived(InMobiNative imn) {
                    super.onAdReceived(imn);

                }
            };
            // The unit id must parse as a long; the load result arrives through the listener
            // above.
            InMobiNative nativeAd = new InMobiNative(mContext, Long.parseLong(adUnitId), listener);
            nativeAd.load();
        });
    }

    public boolean isLoadingNativeAd() {
        return isLoadingNativeAd;
    }

    /**
     * Picks one cached ad at random and returns null if it is not an AdMob ad. Example: 3 ads and
     * rand 0.7 pick index 2, so a mixed list can return null while AdMob ads exist.
     */
    public UnifiedNativeAd getAdMobNativeAd() {
        if (!mNativeAds.isEmpty()) {
            double rand = Math.random();
            YYNativeAd nativeAd = mNativeAds.get((int) (rand * mNativeAds.size()));
            if (nativeAd.isAdMob()) {
                return nativeAd.getAdMobNativeAd();
            }
        }
        return null;
    }

    private int nextIndex = AD_START_POS;
    private int loadAdIndex = 2;


    /**
     * Each ad is destroyed before the list is cleared, and adLoader is nulled so the next AdMob
     * load builds a new loader.
     */
    public void clearNativeAd() {
        nextIndex = AD_START_POS;
        adLoader = null;
        if (mNativeAds != null) {
            for (YYNativeAd nativeAd : mNativeAds) {
                if (nativeAd != null)
                    nativeAd.destroy();
            }
            mNativeAds.clear();
        }
    }

    /**
     * While a reward's end time lies ahead, ads are off whatever the server says. Once it has
     * passed, the flag is cleared on this call and the server's ad_enable decides again.
     */
    public boolean isAdEnable() {
        // check rewarded ad played
        boolean adOnRewarded = PrefsUtils.getBoolean("ad_on_rewarded", false);
        if (adOnRewarded) {
            long rewardedDate = PrefsUtils.getLong("ad_onRewarded_date", 0);
            Date now = new Date();
            if (now.getTime() < rewardedDate) {
                return false;
            }
            PrefsUtils.putBoolean("ad_on_rewarded", false);
        }
        return AppConfig.getInstance().isAd_enable();
    }
    public boolean isNativeEnable() {
        return isAdEnable() &&AppConfig.getNativeAd().isEnable();
    }

    /**
     * who 0 suspends ads for six hours, so a reward at 12:00 lasts to 18:00, and posts event code
     * 1. Any other who lowers the daily download count by 5, floored at 0: 7 becomes 2, 3 becomes
     * 0.
     */
    private void onRewarded() {
        if (showRewardAdFromWhere == 0) {
            PrefsUtils.putBoolean("ad_on_rewarded", true);
            Date now = new Date();
            long rewardedDate = now.getTime() + 6 * DateUtils.HOUR_IN_MILLIS;
            PrefsUtils.putLong("ad_onRewarded_date", rewardedDate);
            EventBus.getDefault().post(new EventBusEvent(1));
        } else {
            int downloadedCount = PrefsUtils.getInt(KEY_DOWNLOADED_COUNT, 0);
            int newCount = Math.max(0, downloadedCount - 5);
            PrefsUtils.putInt(KEY_DOWNLOADED_COUNT, newCount);
        }

    }

    private int playerState;

    public int getPlayerState() {
        return playerState;
    }

    public void setPlayerState(int state) {
        this.playerState = state;
    }

    /**
     * Outside strict mode this is always true; in strict mode it is false while music plays.
     */
    public static boolean shouldShowAd() {
        if (isStrictMode()) {
            return !PlayManager.isPlaying();
        }
        return true;
    }

    /**
     * Strict mode can apply only when both bb_enable and downloadable are false; then the server's
     * ad_strict_mode decides.
     */
    public static boolean isStrictMode() {
        boolean bbEnable = AppConfig.getInstance().isBb_enable();
        boolean downloadable = AppConfig.getInstance().isDownloadable();
        if (!bbEnable && !downloadable) {
            return AppConfig.getInstance().getAdConfig().isAd_strict_mode();
        }
        return false;
    }

    /**
     * Debug builds register a test device on the request; release builds send a plain request.
     */
    public static PublisherAdRequest getPublisherAdRequest() {
        if (DEBUG) {
            return new PublisherAdRequest.Builder().addTestDevice("A226E34C6EE55A6A070CEC00B0A01F2C").build();
        }
        return new PublisherAdRequest.Builder().build();
    }

    public static AdRequest getAdRequest() {
        if (DEBUG) {
            return new AdRequest.Builder().addTestDevice("A226E34C6EE55A6A070CEC00B0A01F2C").build();
        }
        return new AdRequest.Builder().build();
    }


    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean background) {
        isBackground = background;
    }

    /**
     * With an empty response id there is no per-response counting, so the server is told count 0.
     */
    public void adStatistics(String platform, int type) {
        adStatistics(platform, type, "");
    }

    /**
     * Does nothing while click statistics are off in config. Otherwise it counts calls per
     * platform, type and response id, raises an analytics event past ad_limit, and reports to the
     * server.
     */
    public void adStatistics(String platform, int type, String responseId) {
        if (!AppConfig.getInstance().getAdConfig().isAd_click_statistics()) {
            return;
        }
        int showCount = 0;
        String deviceId = CommonUtil.getUniquePseudoID();
        if (!responseId.isEmpty()) {
            String key = platform + "_" + type + "_" + responseId;
            showCount = PrefsUtils.getInt(key, 0);
            int threshold = AppConfig.getInstance().getAd_limit();
            PrefsUtils.putInt(key, showCount + 1);
            // The comparison uses the count before this call. Example with ad_limit 2: calls one
            // to three see 0, 1 and 2, so no event; the fourth sees 3 and sends one with the flag
            // false; the sixth sees 5 > 4, so the flag is true.
            if (showCount > threshold) {
                AnalyticsHelper.eventAdClicked(deviceId, platform, type, showCount, showCount > threshold * 2);
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("platform", platform);
        map.put("type", type);
        map.put("count", showCount);
        map.put("deviceId", deviceId);
        RetrofitService apiService = MyApplication.getApiService();
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        Disposable disposable = apiService.adStatistics(map)
                .map(BaseModel::getData)
                .firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                            // The server reply can only switch ads off, never on, and the change
                            // is saved so it persists.
                            if (config != null && !config.isAd_enable()) {
                                AppConfig.getInstance().setAd_enable(false);
                                AppConfig.saveInstance();
                            }
                            // Each terminal path disposes the container so the one-shot
                            // subscription is released.
                            compositeDisposable.dispose();
                        }
                        , e -> {
                            e.printStackTrace();
                            compositeDisposable.dispose();
                        }
                        , () -> compositeDisposable.dispose());
        compositeDisposable.add(disposable);
    }
}
