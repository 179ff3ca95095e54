/*
 * Shows a dialog that lists the download options for one MusicEntity, lets the user pick one and
 * hands it to DownloadHelper, with a banner ad in a container below. show() starts the view
 * model's fetch and registers three forever-observers, which switch between the loading, error and
 * list views and redraw single rows. onStop destroys the banners, removes those observers and,
 * unless the dialog was built with destroyWhenDismiss false, releases the adapter, view bindings
 * and view model. setInfo, and setFromWindow if used, must be called before show, because show
 * fetches for the stored entity and onCreate reads the window flag on the first show.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.mvvm.viewmodel.dialog.DownloadDialogViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.ui.adapter.DownloadDialogAdapter;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.project.gugu.music.ui.decoration.SpacesItemDecoration;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.ToastUtils;

import java.util.List;

public class DownloadDialog extends Dialog {


    private static final String TAG = "DownloadDialog";
    /**
     * Mirrors the application's flag and only gates the log output of the ad callbacks.
     */
    public static final boolean DEBUG = MyApplication.DEBUG;


    @BindView(R.id.tv_video_title)
    TextView tvVideoTitle;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.load_layout)
    LinearLayout mLoadLayout;
    @BindView(R.id.error_layout)
    LinearLayout mErrorLayout;

    @BindView(R.id.fl_ad_container)
    FrameLayout adContainer;


    private DownloadDialogAdapter mAdapter;
    private MusicEntity stream;
    /**
     * Defaults to true, so the newInstance overload without the flag opens the dialog as an
     * overlay window; it is read only in init, which runs on the first show.
     */
    private boolean isFromWindow = true;
    private Unbinder unbinder;
    private DownloadDialogViewModel mViewModel;
    /**
     * Held so onStop can remove exactly the instances that show registered; each is reset to null
     * after removal, and every show creates fresh ones.
     */
    private Observer<List<DownloadInfoModel>> observerItems;
    private Observer<Boolean> loadingObserver;
    private Observer<Event<Integer>> itemChangedObserver;

    /**
     * When true, onStop also calls destroy; with false the adapter, bindings and view model are
     * released only when destroy is called directly.
     */
    private boolean destroyWhenDismiss = true;

    public DownloadDialog(Context context) {
        super(context);
        // Each dialog builds its own view model, and the repository is given the application
        // context rather than the dialog's context.
        mViewModel = new DownloadDialogViewModel(MyApplication.getInstance(), Injection.provideMyMusicRepository(context.getApplicationContext()));
        destroyWhenDismiss = true;
    }

    public DownloadDialog(Context context, boolean destroyWhenDismiss) {
        super(context);
        mViewModel = new DownloadDialogViewModel(MyApplication.getInstance(), Injection.provideMyMusicRepository(context.getApplicationContext()));
        this.destroyWhenDismiss = destroyWhenDismiss;
    }

    /**
     * Uses the one-argument constructor, so destroyWhenDismiss is true and isFromWindow keeps its
     * default of true.
     */
    public static DownloadDialog newInstance(Context context, MusicEntity stream) {
        DownloadDialog dialog = new DownloadDialog(context);
        dialog.setInfo(stream);
        return dialog;
    }

    /**
     * Passing false makes init skip the overlay window type, so the dialog opens as an ordinary
     * window of the given context.
     */
    public static DownloadDialog newInstance(Context context, MusicEntity stream, boolean isFromWindow) {
        DownloadDialog dialog = new DownloadDialog(context);
        dialog.setInfo(stream);
        dialog.setFromWindow(isFromWindow);
        return dialog;
    }

    @OnClick({R.id.btn_set, R.id.btn_cancel, R.id.error_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                onClose();
                break;
            case R.id.btn_set:
                // getCurrentModel may return null, for example before the list is filled; a null
                // model or one without a stream URL only logs an error.
                DownloadInfoModel model = mAdapter.getCurrentModel();
                if (model != null && model.getStreamUrl() != null) {
                    DownloadHelper.getInstance().download(model, true);
                    showConfirmToast(stream.getTitle());
                    // Counts downloads toward the rewarded-ad limit, capped at that limit: with a
                    // limit of 5, a stored 2 becomes 3, while a stored 5 stays 5 because min(5, 6)
                    // is 5.
                    int count = PrefsUtils.getInt("ad_downloaded_count", 0) + 1;
                    int maxCount = AppConfig.getRewardedAd().getDownloadLimit();
                    PrefsUtils.putInt("ad_downloaded_count", Math.min(maxCount, count));
                } else {
                    Log.e(TAG, "解析地址失败!");
                }

                // Runs whether or not a download started, so every confirm press closes the
                // dialog.
                onClose();
                break;
            case R.id.error_layout:
                // Hides the error view before refetching the same entity that setInfo stored.
                mErrorLayout.setVisibility(View.GONE);
                mViewModel.fetchData(stream);
                break;
        }
    }

    public void setInfo(MusicEntity stream) {
        this.stream = stream;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download);
        // Binding must follow setContentView because views are looked up under the window's decor
        // view; the Unbinder is kept so destroy can release the bindings.
        unbinder = ButterKnife.bind(this);
        init();
    }

    public void init() {

        Window window = getWindow();
        // In floating-window mode the dialog needs an overlay window type
        if (window != null && isFromWindow) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }

        // The adapter is created here, not in the constructor, so mAdapter stays null until the
        // first show runs onCreate; destroy checks for that.
        mAdapter = new DownloadDialogAdapter(getContext());
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(10));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void show() {
        super.show();
        // The fetch starts before the observers are registered; LiveData hands its current value
        // to an observer when observeForever adds it, so a result that is already set is still
        // delivered.
        mViewModel.fetchData(stream);
        observerItems = items -> {
            // A null list is treated as a failed fetch: only the error layout is shown, and
            // tapping it refetches.
            if (items == null) {
                mLoadLayout.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                // Clearing before adding replaces the rows, so a second delivery, for example
                // after a retry, does not duplicate them.
                mAdapter.clearItems();
                mAdapter.addItems(items);
                tvVideoTitle.setSelected(true);
                tvVideoTitle.setText(stream.getTitle());
            }
        };
        // While loading, only the load layout is visible; once loading ends, the list is shown and
        // the error layout is hidden.
        loadingObserver = isLoading -> {
            if (isLoading) {
                mLoadLayout.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mLoadLayout.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        };
        itemChangedObserver = event -> {
            // Only a non-null position returned by getContentIfNotHandled redraws that one row.
            Integer pos = event.getContentIfNotHandled();
            if (pos != null) {
                mAdapter.notifyItemChanged(pos);
            }
        };
        // observeForever ties these observers to no lifecycle, so they stay active until onStop
        // removes them.
        mViewModel.getItems().observeForever(observerItems);
        mViewModel.isLoading().observeForever(loadingObserver);
        mViewModel.getItemChangedEvent().observeForever(itemChangedObserver);

        reloadAd();
    }

    @Override
    public void onStop() {
        Log.d("", "onStop: ");
        // The listeners are detached before destroy, so the banners no longer hold this dialog's
        // anonymous listeners.
        if (ad_inmobi_banner != null) {
            ad_inmobi_banner.setListener(null);
            ad_inmobi_banner.destroy();
        }
        if (ad_admob_banner != null) {
            ad_admob_banner.setAdListener(null);
            ad_admob_banner.destroy();
        }
        super.onStop();
        // Each observer is removed from the same LiveData it was added to in show and then nulled,
        // so the next show registers fresh ones without doubling them.
        if (observerItems != null) {
            mViewModel.getItems().removeObserver(observerItems);
            observerItems = null;
        }
        if (loadingObserver != null) {
            mViewModel.isLoading().removeObserver(loadingObserver);
            loadingObserver = null;
        }
        if (itemChangedObserver != null) {
            mViewModel.getItemChangedEvent().removeObserver(itemChangedObserver);
            itemChangedObserver = null;
        }
        if (destroyWhenDismiss) destroy();
    }


    /**
     * Clears the rows, unbinds the views and calls the view model's onCleared directly, since the
     * model was built with new rather than obtained from a provider. The Unbinder is nulled
     * because a second unbind throws.
     */
    public void destroy() {
        if (mAdapter != null) mAdapter.clearItems();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        if (mViewModel != null) mViewModel.onCleared();
    }

    /**
     * Each show creates only the banner of the configured type; the other field may still hold an
     * instance destroyed in an earlier onStop.
     */
    InMobiBanner ad_inmobi_banner;
    PublisherAdView ad_admob_banner;

    private void reloadAd() {
        // The banners of an earlier show, destroyed in onStop, leave the container first.
        adContainer.removeView(ad_inmobi_banner);
        adContainer.removeView(ad_admob_banner);
        // With ads disabled, the container is left without a banner.
        if (!AdHelper.getInstance().isAdEnable()) return;
        AppConfig.AdConfigBean.AdBannerBean bannerAd = AppConfig.getBannerAd();
        long type = bannerAd.getType();
        String ad_unit = bannerAd.getUnit_rectangle();
        // A configured type of 3 selects an InMobi banner whose unit is parsed as a long, so a
        // non-numeric unit throws NumberFormatException; any other type uses an AdMob
        // PublisherAdView with the unit string.
        if (type == 3) {
            ad_inmobi_banner = new InMobiBanner(getContext(), Long.parseLong(ad_unit));
            ad_inmobi_banner.setEnableAutoRefresh(true);
            ad_inmobi_banner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
            // Index 1 places the banner after the container's first child; addView requires the
            // container to already hold at least one child here.
            adContainer.addView(ad_inmobi_banner, 1);

            ad_inmobi_banner.setListener(new BannerAdEventListener() {
                @Override
                public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                    super.onAdLoadSucceeded(inMobiBanner);
                    if (DEBUG) Log.e(TAG, "onAdLoadSucceeded:");
                }

                @Override
                public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus requestStatus) {
                    super.onAdLoadFailed(inMobiBanner, requestStatus);
                    if (DEBUG) Log.e(TAG, "onAdLoadFailed:" + requestStatus.getMessage());
                }
            });

            // Loading starts only after the listener is attached, so the result callbacks reach
            // it.
            ad_inmobi_banner.load();

        } else {
            ad_admob_banner = new PublisherAdView(getContext());
            ad_admob_banner.setAdSizes(AdSize.BANNER);
            ad_admob_banner.setAdUnitId(ad_unit);
            adContainer.addView(ad_admob_banner, 1);
            ad_admob_banner.loadAd(AdHelper.getPublisherAdRequest());
            ad_admob_banner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (DEBUG) Log.d(TAG, "top_banner[onAdLoaded]");
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (DEBUG) Log.e(TAG, "onAdFailedToLoad:" + loadAdError);
                }
            });

            ad_admob_banner.loadAd(new PublisherAdRequest.Builder().build());
        }
    }


    private void showConfirmToast(String videoTitle) {
        // The string resource is used as a format pattern, with the title as its single argument.
        String confirmMsg = String.format(getContext().getString(R.string.toast_added_download), videoTitle);
        ToastUtils.show(getContext(), confirmMsg);
    }

    public void setFromWindow(boolean fromWindow) {
        isFromWindow = fromWindow;
    }

    /**
     * cancel runs any cancel listener a caller has set before dismissing; an exception it throws
     * is reported to Crashlytics instead of propagating.
     */
    private void onClose() {
        try {
            cancel();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


}
