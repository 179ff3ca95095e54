/*
 * Base activity for screens that list the music entries of one playlist. A subclass supplies the
 * view model through obtainViewModel, and onCreate stores it in mViewModel before any play,
 * download or delete action can use it. Swipe menus built by getMenuCreator offer add, delete and
 * download buttons for each row, and these route to the append dialog, the view model or the
 * download flow here. Playing an item looks it up in the view model's play queue, records it as
 * selected, and picks the local, audio or video player from the playlist type and the item's
 * download URL. When the window gains focus a rectangle banner is loaded and later handed to the
 * popup ad dialog; onDestroy releases both.
 */
package com.project.gugu.music.mvvm.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistAppendDialog;
import com.project.gugu.music.mvvm.viewmodel.BasePlaylistViewModel;
import com.project.gugu.music.service.base.BasePresenter;
import com.project.gugu.music.service.base.BaseView;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.ui.base.BaseActivity;
import com.project.gugu.music.ui.dialog.DownloadDialog;
import com.project.gugu.music.ui.dialog.PopupAdDialog;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.PermissionsCheckerUtil;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.ToastUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import java.io.File;
import java.util.ArrayList;

public abstract class BasePlaylistActivity<T extends BasePlaylistViewModel> extends BaseActivity {

    /**
     * Reused across focus changes: preLoadAd creates it once and destroyAdDialog destroys it. It
     * stays null until the first focus gain with a banner type other than 3L.
     */
    PublisherAdView ad_admob_banner;
    protected T mViewModel;
    /**
     * Created on first use in showPopupAdDialog and kept for later plays; its listener is cleared
     * in destroyAdDialog.
     */
    private PopupAdDialog adDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned once here. deletePlaylistItem, both playVideo overloads and
        // onOverlayPermissionChecked use it without a null check, so they rely on the subclass
        // returning a non-null model.
        mViewModel = obtainViewModel(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist;
    }

    /**
     * There is no MVP view or presenter; the view model takes their place, so both factories
     * return null.
     */
    @Override
    protected BaseView creatView() {
        return null;
    }

    @Override
    protected BasePresenter creatPresenter() {
        return null;
    }

    @Override
    public void getData() {
    }

    /**
     * Called once from onCreate; the returned model backs every list action below.
     */
    public abstract T obtainViewModel(FragmentActivity activity);

    /**
     * Returns a creator the swipe list calls for each row. Items are appended in the order add,
     * delete, download, so an item's position in the right menu depends on the two flags: with
     * isDeleteable false, download comes second rather than third.
     */
    protected SwipeMenuCreator getMenuCreator(boolean isDeleteable, boolean isDownloadable) {
        return (leftMenu, rightMenu, viewType) -> {
            // ad rows get no swipe menu
            if (viewType == BaseListAdapter.HOLDER_TYPE_ADMOB || viewType == BaseListAdapter.HOLDER_TYPE_MOBI) {
                return;
            }
            // All buttons share one width taken from a dimension resource.
            int width = getResources().getDimensionPixelSize(R.dimen.x180);
            // Right
            SwipeMenuItem addItem = new SwipeMenuItem(this)
                    .setText(getResources().getString(R.string.menu_add))
                    .setImage(R.mipmap.icon_menu_add)
                    .setTextColor(Color.GRAY)
                    .setTextSize(10)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Tints the icon gray to match the label; SRC_ATOP keeps the icon's own alpha shape.
            addItem.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            rightMenu.addMenuItem(addItem);

            if (isDeleteable) {
                SwipeMenuItem delItem = new SwipeMenuItem(this).setImage(R.mipmap.icon_cancel)
                        .setText(getResources().getString(R.string.menu_delete))
                        .setTextColor(Color.GRAY)
                        .setTextSize(10)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                delItem.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                rightMenu.addMenuItem(delItem);
            }

            // The download button needs both the caller's flag and the global config switch.
            if (isDownloadable && AppConfig.getInstance().isDownloadable()) {
                SwipeMenuItem downloadItem = new SwipeMenuItem(this)
                        .setText(getString(R.string.menu_download))
                        .setImage(R.mipmap.icon_menu_download)
                        .setTextColor(Color.GRAY)
                        .setTextSize(10)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                downloadItem.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                rightMenu.addMenuItem(downloadItem);
            }
        };
    }


    /**
     * Delegates straight to the view model, with no confirmation step here.
     */
    public void deletePlaylistItem(final MusicEntity item) {
        mViewModel.deletePlaylistItem(item);
    }

    public void showAppendToPlaylistDialog(MusicEntity item) {
        PlaylistAppendDialog.fromStream(item).show(getSupportFragmentManager(), TAG);
    }

    public void downloadStream(MusicEntity item) {
        int downloadedCount = PrefsUtils.getInt("ad_downloaded_count", 0);
        int downloadLimit = AppConfig.getRewardedAd().getDownloadLimit();
        // When the downloads used reach the limit (limit 5, count 5 gives 0), the reward ad dialog
        // is offered. If showRewardAdDialog returns true the download stops here; if it returns
        // false the normal flow continues.
        if (downloadLimit - downloadedCount <= 0) {
            if (AdHelper.getInstance().showRewardAdDialog(this)) return;
        }
        if (mViewModel != null && mViewModel.logDownloadEvent(item)) {
            ToastUtils.show(this, getString(R.string.toast_copyright_restrictions));
            return;
        }
        // The dialog opens only when checkStoragePermission returns true; otherwise this method
        // does nothing more.
        if (checkStoragePermission()) {
            DownloadDialog.newInstance(this, item, false).show();
        }
    }


    /**
     * Plays an item passed in directly. It returns silently when the queue is empty or does not
     * contain the item, since indexOf matches by equals.
     */
    public void playVideo(MusicEntity item) {
        ArrayList<MusicEntity> queue = mViewModel.getPlayQueue();
        if (queue.isEmpty()) return;
        int index = queue.indexOf(item);
        if (index < 0) return;
        mViewModel.setSelectedItem(item);
        PlaylistEntity entity = mViewModel.getPlaylistEntity();
        // Playlist type "5" goes to the local player and every other type to the video player;
        // this overload never shows the ad dialog.
        if (entity.getPlaylist_type().equals("5")) {
            NavigationHelper.playVideosLocal(this, queue, index, entity.getPlaylist_id());
        } else {
            NavigationHelper.playVideos(this, queue, index, entity.getPlaylist_id());
        }
    }

    /**
     * Position-based variant: it resolves the row through getItemAtIndex, then finds that item's
     * index in the queue and chooses the local, audio or popup-ad path.
     */
    public void playVideo(int position) {
        ArrayList<MusicEntity> queue = mViewModel.getPlayQueue();
        if (queue.isEmpty()) return;
        MusicEntity item = mViewModel.getItemAtIndex(position);
        if (item == null) return;
        int index = queue.indexOf(item);
        if (index < 0) return;
        mViewModel.setSelectedItem(item);
        PlaylistEntity entity = mViewModel.getPlaylistEntity();
        if (entity.getPlaylist_type().equals("5")) {
            // Only a known path is checked; an item with a null path still goes to the local
            // player.
            if(item.getFilePath()!=null) {
                File file = new File(item.getFilePath());
                // The item is already marked selected at this point, even though playback is
                // aborted.
                if (!file.exists()) {
                    ToastUtils.show(this, R.string.toast_file_not_exits);
                    return;
                }
            }
            NavigationHelper.playVideosLocal(this, queue, index, entity.getPlaylist_id());
        } else if(!TextUtils.isEmpty(item.getDownloadUrl())){
            NavigationHelper.playAudios(this, queue, index, entity.getPlaylist_id());
        } else {
            // Any remaining item goes through the popup ad dialog, whose listener starts video
            // playback.
            showPopupAdDialog(item.getThumbnailURL(), queue, index,
                    entity.getPlaylist_id());
        }
    }

    @Override
    protected void onDestroy() {
        // Ad resources are released before the base class tears down.
        destroyAdDialog();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reloads the banner on each focus gain, for example on returning from the player or a
        // dialog, so the popup has a fresh ad.
        if (hasFocus) {
            preLoadAd();
        }
    }

    /**
     * Creates the banner once with the rectangle unit id, detaches it from any earlier parent so
     * it can be added again, then requests a new ad.
     */
    public void preLoadAd() {
        final AppConfig.AdConfigBean.AdBannerBean bannerAd = AppConfig.getBannerAd();
        long adType = bannerAd.getType();
        String adUrlRectangle = bannerAd.getUnit_rectangle();

        // Banner type 3 skips loading and leaves ad_admob_banner as it was, which may be null.
        if (adType == 3L) {
            return;
        }

        if (ad_admob_banner == null) {
            ad_admob_banner = new PublisherAdView(getApplicationContext());
            ad_admob_banner.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            ad_admob_banner.setAdUnitId(adUrlRectangle);
        }

        // A view can have only one parent; detaching it here lets the popup dialog attach it
        // again.
        if (ad_admob_banner.getParent() != null) {
            ((ViewGroup) ad_admob_banner.getParent()).removeView(ad_admob_banner);
        }

        // The listener only logs in debug builds; load results are not passed anywhere else.
        ad_admob_banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (DEBUG) Log.e(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (DEBUG) Log.e(TAG, "onAdFailedToLoad");
            }
        });
        ad_admob_banner.loadAd(AdHelper.getPublisherAdRequest());
    }

    /**
     * Unhooks and destroys the banner and clears the popup listener, so neither calls back into
     * this activity after it is destroyed.
     */
    public void destroyAdDialog() {
        if (ad_admob_banner != null) {
            ad_admob_banner.setAdListener(null);
            if (ad_admob_banner.getParent() != null) {
                ((ViewGroup) ad_admob_banner.getParent()).removeView(ad_admob_banner);
            }
            ad_admob_banner.destroy();
        }
        if (adDialog != null) {
            adDialog.setListener(null);
        }
    }

    /**
     * Shows the ad dialog before video playback. The listener captures the queue, index and
     * playlist id and uses them when it reports action 2.
     */
    public void showPopupAdDialog(String picUrl, ArrayList<MusicEntity> queue, int index,
                                  String playlistId) {
        // If the player is already playing, the ad is skipped and the video queue starts at once.
        if (PlayManager.isPlaying()) {
            NavigationHelper.playVideos(this, queue, index, playlistId);
            return;
        }

        // Uses the platform fragment manager, not the support one that showAppendToPlaylistDialog
        // uses.
        FragmentManager manager = getFragmentManager();
        if (adDialog == null) {
            adDialog = new PopupAdDialog();
        }
        Fragment innerFragment = manager.findFragmentByTag(TAG);
        // Prevents showing the dialog twice: if it is already added, or any fragment with TAG
        // exists, the request is only logged and playback does not start.
        if (adDialog.isAdded() || null != innerFragment) {
            if (DEBUG) Log.e(TAG, "Fixed Bus: Fragment already added");
        } else {
            adDialog.setAdView(ad_admob_banner)
                    .setDefaultImg(picUrl)
                    .setListener(action -> {
                        // Action 2 starts playback and action 0 reloads the banner; any other
                        // action does nothing here.
                        if (action == 2) {
                            NavigationHelper.playVideos(this, queue, index, playlistId);
                        } else if (action == 0) {
                            preLoadAd();
                        }
                    }).show(manager, TAG);
        }
    }

    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);
        // Outside strict ad mode, player states are handled only by the base class.
        if (!AdHelper.isStrictMode()) return;
        // State 1 pauses the view model's ads and state 2 resumes them.
        if (state == 1) {
            if (mViewModel != null) mViewModel.onAdPause();
        } else if (state == 2) {
            if (mViewModel != null) mViewModel.onAdResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 256 starts an overlay permission check, whose result is passed to
        // onOverlayPermissionChecked.
        if (requestCode == 256) {
            PermissionsCheckerUtil.canDrawOverlays(this, this::onOverlayPermissionChecked);
        }
    }

    /**
     * Retries playback of the item saved by setSelectedItem, branching as playVideo(int) does but
     * without the file check or the ad dialog. If permission is denied, the enablement toast is
     * shown.
     */
    public void onOverlayPermissionChecked(boolean canDrawOverlays) {
        if (canDrawOverlays) {
            ArrayList<MusicEntity> queue = mViewModel.getPlayQueue();
            if (queue.isEmpty()) return;
            MusicEntity selectedItem = mViewModel.getSelectedItem();
            int index = queue.indexOf(selectedItem);
            if (index < 0) return;
            PlaylistEntity entity = mViewModel.getPlaylistEntity();
            if (mViewModel.getPlaylistEntity().getPlaylist_type().equals("5")) {
                NavigationHelper.playVideosLocal(this, queue, index, entity.getPlaylist_id());
            } else if (!TextUtils.isEmpty(selectedItem.getDownloadUrl())) {
                NavigationHelper.playAudios(this, queue, index, entity.getPlaylist_id());
            } else {
                NavigationHelper.playVideos(this, queue, index, entity.getPlaylist_id());
            }
        } else {
            PermissionsCheckerUtil.showPopupEnablementToast(this);
        }
    }

}
