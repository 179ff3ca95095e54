/*
 * Runs the app's main screen: a five-page ViewPager kept in step with a bottom navigation bar, a
 * toolbar that switches between a title and a search bar, and a first-run guide banner. Choosing a
 * nav item moves the pager. The pager's onPageSelected then selects the matching nav item and sets
 * the toolbar, search bar and no-ad menu visibility, so a tap and a swipe end in the same state.
 * AdHelper calls wrap the lifecycle methods. Event-bus events show the guide, record that a reward
 * ad loaded, or change the pager's bottom margin.
 */
package com.project.gugu.music.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kobakei.ratethisapp.RateThisApp;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.MyMusicViewModel;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.service.eventbus.events.MarginBottomUpdateEvent;
import com.project.gugu.music.ui.adapter.MyFragmentViewPagerAdapter;
import com.project.gugu.music.ui.dialog.NoAdDialog;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.LanguageUtil;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.PrefsUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Listens to pager changes so swipes drive the nav bar, and takes the permission callbacks that
 * EasyPermissions sends from onRequestPermissionsResult.
 */
public class MainActivity extends BaseAdActivity implements ViewPager.OnPageChangeListener,
        EasyPermissions.PermissionCallbacks {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_search)
    TextView tvSearchbar;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.nav_view)
    BottomNavigationView navView;
    @BindView(R.id.banner)
    MZBannerView mMZBanner;

    private MyFragmentViewPagerAdapter viewPagerAdapter;
    /**
     * False only while the search page (position 3) is shown; together with mRewardAdLoaded it
     * decides whether the no-ad menu item is visible.
     */
    private boolean noadEnabled = true;
    /**
     * Set true by event type 0 and never reset in this class.
     */
    private boolean mRewardAdLoaded = false;
    /**
     * Null until onCreateOptionsMenu runs, so every use checks for null.
     */
    private MenuItem menu_noad;
    /**
     * Time of the last native-ad preload; starting at 0 makes the first onResume always preload.
     */
    private long showNativeAdTime = 0;

    /**
     * Maps nav item ids to pager positions 0 to 4 in menu order. The title is set before the
     * switch, even for an unknown id, which returns false and leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            if (tvTitle != null) {
                tvTitle.setText(item.getTitle());
            }
            switch (item.getItemId()) {
                case R.id.nav_download:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.nav_my_music:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.nav_discovery:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.nav_search:
                    viewPager.setCurrentItem(3);
                    return true;
                case R.id.nav_mine:
                    viewPager.setCurrentItem(4);
                    return true;
            }
            return false;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DEBUG) Log.d(TAG, "onCreate() method called");
        // the language of this screen (the one chosen in the settings, else the device's), sent by the list requests
        MyApplication.getInstance().currentLanguage = LanguageUtil.getLanguageQuery(this);
        // The generated binding looks up views in the window's decor view, so bind must come after
        // the layout is set up here.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initTopBanner(false);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(null);
        }
        init();
    }

    @Override
    protected void onResume() {
        AdHelper.getInstance().onResume(this);
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is cleared before recreating so the new instance does not recreate again;
        // posting recreate lets this onResume finish first.
        if (preferences.getBoolean(SettingActivity.KEY_LANGUAGE_CHANGE, false)) {
            if (DEBUG) Log.d(TAG, "Language has changed, recreating activity...");
            preferences.edit().putBoolean(SettingActivity.KEY_LANGUAGE_CHANGE, false).apply();
            MyApplication.getInstance().setSettingLanguage(true);
            new Handler(Looper.getMainLooper()).post(this::recreate);
        }
        AdHelper.getInstance().showInterstitialAd();
        // preload ad
        if (System.currentTimeMillis() - showNativeAdTime > 2 * 60 * 1000) {
            // AutoDispose disposes a subscription made in onResume at the matching onPause, so a
            // load finishing after the screen is paused is not delivered.
            AdHelper.getInstance().preloadNativeAds(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(data -> {
                        if (DEBUG) Log.e(TAG, "原生广告加载完成(" + data.size() + ")");
                    }, throwable -> {
                        throwable.printStackTrace();
                        if (DEBUG) Log.e(TAG, "原生广告加载失败...");
                    });
            // The time is taken when the request starts, not when it succeeds, so a failed load
            // also waits two minutes before retrying.
            showNativeAdTime = System.currentTimeMillis();
        }
    }

    @Override
    public int getBottomPosY() {
        // Bottom title bar height in pixels, truncated to a whole pixel.
        return getResources().getDimensionPixelOffset(R.dimen.bottom_title_bar_height);
    }

    @Override
    public void onPause() {
        if (DEBUG) Log.d(TAG, "onPause() method called");
        AdHelper.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) Log.d(TAG, "onDestroy() method called");
        AdHelper.getInstance().onDestroy(this);
        super.onDestroy();
        // unregister banner
        mMZBanner.remove();
        // Detaching the adapter and listener drops the pager's references to the fragment adapter
        // and to this activity.
        viewPager.setAdapter(null);
        viewPager.removeOnPageChangeListener(this);
        viewPagerAdapter = null;
    }

    private void init() {
        // With five pages, an offscreen limit of 4 keeps every page alive from any position: from
        // page 0, pages 1 to 4 are all within 4.
        viewPagerAdapter = new MyFragmentViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(4);

        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The start page depends on config: discovery (2) with toolbar, else download (0). The
        // toolbar is hidden directly here, matching how onPageSelected treats page 0.
        if (AppConfig.getInstance().isBb_enable()) {
            navView.setSelectedItemId(R.id.nav_discovery);
        } else {
            toolbar.setVisibility(View.GONE);
            navView.setSelectedItemId(R.id.nav_download);
        }
        toolbar.setTitle("");
        tvSearchbar.setOnClickListener(v -> NavigationHelper.openSearch(MainActivity.this, null));
        // The flag is cleared only when the guide is shown, so a non-downloadable first launch
        // leaves it true for a later launch.
        if (PrefsUtils.getBoolean("first_open", true)
                && AppConfig.getInstance().isDownloadable()) {
            showDLGuide();
            PrefsUtils.putBoolean("first_open", false);
        }
        /* RATE */
        RateThisApp.Config config = new RateThisApp.Config(5, 10);
        config.setTitle(R.string.rate_title);
        config.setMessage(R.string.rate_message);
        config.setYesButtonText(R.string.rate_btn_yes);
        config.setNoButtonText(R.string.rate_btn_no);
        config.setCancelButtonText(R.string.rate_btn_cancel);
        config.setUrl(AppConfig.getInstance().getUrl_google_play());
        RateThisApp.init(config);
        // onCreate counts this launch; the dialog then shows only once the Config(5, 10) limits on
        // days since install and launch count are met.
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this, R.style.AlertDialogCustom);
        /* END */

        if (!AppConfig.getInstance().isDownloadable()) {
            // 默认开启浮窗悬停
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // When downloads are off, the float-window setting is forced on at every start, so
            // turning it off lasts only until the next init.
            boolean enabled = sharedPref.getBoolean(SettingActivity.KEY_FLOAT_WINDOW, false);
            if (!enabled) {
                sharedPref.edit().putBoolean(SettingActivity.KEY_FLOAT_WINDOW, true).apply();
            }
        }
        // 初始化及加载广告
        AdHelper.getInstance().initAndLoadRewardAd(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_fragment_menu, menu);
        // Cached so onPageSelected and event type 0 can change its visibility later; its first
        // visibility comes from the menu resource.
        menu_noad = menu.findItem(R.id.action_noAd);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
       if (id == R.id.action_noAd) {
           showNoAdDialog();
           return true;
       }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Defaults are toolbar shown, search bar hidden and no-ad allowed. Page 0 hides the
        // toolbar. Page 3 shows the search bar and hides the no-ad item even after a reward ad has
        // loaded.
        boolean showToolbar = true;
        boolean showSearchbar = false;
        noadEnabled = true;
        // A position outside 0 to 4 keeps all the defaults and changes no nav selection.
        switch (position) {
            case 0:
                navView.setSelectedItemId(R.id.nav_download);
                showToolbar = false;
                break;
            case 1:
                navView.setSelectedItemId(R.id.nav_my_music);
                break;
            case 2:
                navView.setSelectedItemId(R.id.nav_discovery);
                break;
            case 3:
                navView.setSelectedItemId(R.id.nav_search);
                noadEnabled = false;
                showSearchbar = true;
                break;
            case 4:
                navView.setSelectedItemId(R.id.nav_mine);
                break;
        }
        if (showSearchbar) {
            tvTitle.setVisibility(View.GONE);
            tvSearchbar.setVisibility(View.VISIBLE);
        } else {
            tvSearchbar.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
        }
        if (menu_noad != null) {
            // Shown only when the page allows it and a reward ad has loaded.
            menu_noad.setVisible(noadEnabled && mRewardAdLoaded);
        }
        if (showToolbar) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so the activity and
        // its pages stay alive.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            moveTaskToBack(true);
            switchToFloatWindow();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (DEBUG) Log.w(TAG, "onPermissionsGranted: " + requestCode);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (DEBUG) Log.w(TAG, "onPermissionsDenied: " + requestCode);
        // Only a permanent denial opens the settings dialog. The return comes to onActivityResult
        // with DEFAULT_SETTINGS_REQ_CODE and is only logged.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Log.d(TAG, "returned from app settings to activity");
        }
    }

    /**
     * Three guide images; index 2, the last one, gets the enter button.
     */
    public static final int[] GUIDES = {R.mipmap.guide01, R.mipmap.guide02,
            R.mipmap.guide03};

    public void showDLGuide() {
        // Skips when the banner is unbound (null after unbind) or downloads are off, so event
        // types 5 arriving in those states do nothing.
        if (mMZBanner == null) {
            return;
        }
        if (!AppConfig.getInstance().isDownloadable()) {
            return;
        }
        // Each page is a drawable id that BannerViewHolder decodes on bind; BannerViewHolder::new
        // makes a holder per page.
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < GUIDES.length; i++) {
            list.add(GUIDES[i]);
        }
        // 设置圆点指示器样
        mMZBanner.setIndicatorRes(R.drawable.yy_indicator_normal,
                R.drawable.yy_indicator_selected);
        // 设置数据
        mMZBanner.setPages(list, BannerViewHolder::new);
        mMZBanner.setIndicatorVisible(true);
        mMZBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEventMainThread(EventBusEvent event) {
        super.onEventMainThread(event);
        // Type 5 shows the guide and type 0 marks the reward ad loaded; any other type gets only
        // the base handling.
        switch (event.getEventType()) {
            case 5:
                showDLGuide();
                break;
            case 0:
                // If the menu does not exist yet, onPageSelected uses this flag later instead.
                mRewardAdLoaded = true;
                if (menu_noad != null) {
                    menu_noad.setVisible(noadEnabled);
                }
                break;
        }
    }

    @Override
    public void onEventSticky(EventBusEvent event) {
        // A margin event sets the pager's bottom margin to bottom_layout_height when shown and to
        // zero otherwise, then returns without checking for type 5.
        if (event instanceof MarginBottomUpdateEvent) {
            MarginBottomUpdateEvent e = (MarginBottomUpdateEvent) event;
            if (!e.isShowed()) {
                setMargins(viewPager, 0, 0, 0, 0);
            } else {
                // + bottom actionbar height
                int gap = getResources().getDimensionPixelOffset(R.dimen.bottom_layout_height);
                setMargins(viewPager, 0, 0, 0, gap);
            }
            return;
        }
        // A sticky type 5 event also shows the guide, so a request posted before this activity
        // registered still takes effect.
        if (event.getEventType() == 5) {
            showDLGuide();
        }
    }

    /**
     * 显示去广告的弹窗
     */
    @SuppressWarnings("deprecation")
    public void showNoAdDialog() {
        // A dialog cannot be shown on the window of a finishing or destroyed activity; isDestroyed
        // exists only from API 17 (JELLY_BEAN_MR1).
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        }
        // The type chosen in the dialog is passed straight to the reward-ad call.
        new NoAdDialog(this, 0, type -> {
            AdHelper.getInstance().showRewardAd(type);
        }).show();
    }

    /**
     * Scoped to the given activity, so fragments that pass the same activity share one
     * MyMusicViewModel.
     */
    public static MyMusicViewModel obtainViewModel(FragmentActivity activity) {
        ViewModelFactory factory = ViewModelFactory.getInstance(activity.getApplication());
        return ViewModelProviders.of(activity, factory).get(MyMusicViewModel.class);
    }

    /**
     * An inner class, because it needs MainActivity.this for decoding images and mMZBanner for the
     * enter button.
     */
    private class BannerViewHolder implements MZViewHolder<Integer> {
        private ImageView mImageView;
        private Button btn_enter;

        /**
         * Inflates with no parent, so layout params on the item's root are not applied by this
         * call.
         */
        @Override
        public View createView(Context context) {
            // 返回页面布局，为自动义xml布局
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_guide_banner,null);
            mImageView = view.findViewById(R.id.banner_image);
            btn_enter = view.findViewById(R.id.btn_enter);
            return view;
        }

        @Override
        public void onBind(Context context, int position, Integer data) {
            // 数据绑定
            try {
                // A decode failure is sent to Crashlytics and the page keeps whatever image it
                // had.
                Bitmap bitmap = CommonUtil.readBitMap(MainActivity.this,
                        data);
                mImageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Only the last page (index 2) shows the button. INVISIBLE keeps its space so pages do
            // not shift.
            if (position == (GUIDES.length - 1)) {
                btn_enter.setVisibility(View.VISIBLE);
            } else {
                btn_enter.setVisibility(View.INVISIBLE);
            }
            // Set again on each bind; tapping it hides the whole banner.
            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMZBanner.setVisibility(View.GONE);
                }
            });
        }
    }

}
