/*
 * Feeds the Discovery page from two backend calls. loadOtherPlaylist returns a Flowable that, once
 * subscribed, caches the hot, latest and week-top playlists and the banner pages for the getters.
 * loadItems and loadMoreItems page the hot-playlist grid into the inherited item list and drive
 * layoutStatus, mIsLoading and the no-more-data event. Grid results are observed on the main
 * thread before they change the paging state.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.service.entity.base.BaseModel;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The Discovery page: banner pages and the hot, latest and week-top playlists from one backend
 * call, and the paged grid of hot playlists.
 */
public class DiscoveryViewModel extends BaseNativeAdListViewModel {
    /**
     * Rows requested per grid page.
     */
    private static final int PAGE_COUNT = 10;

    private List<OtherPlaylistModel.SlideShowVO> mSlideShows = new ArrayList<>();
    private YYPlaylistInfo mHotPlaylist;
    private YYPlaylistInfo mLatestPlaylist;
    private YYPlaylistInfo mWeekTopList;
    /**
     * Index of the next page to request; 0 means the next load is the first page.
     */
    private int mPage = 0;
    private boolean mHasMore = true;

    public DiscoveryViewModel(@NonNull Application application, @NonNull MyMusicRepository repository) {
        super(application, repository);
    }

    /**
     * Emits the banner pages; the tiles' playlists are kept for getHotPlaylist and the others.
     */
    public Flowable<List<OtherPlaylistModel.SlideShowVO>> loadOtherPlaylist() {
        // Nothing is fetched or cached until the caller subscribes. The map steps then fill the
        // fields as each response arrives, and a null slide list becomes an empty one.
        return getDataRepo().getRemoteDataSource().getOtherPlaylists()
                .map(BaseModel::getData)
                .map(model -> {
                    mHotPlaylist = model.getHotPlaylist();
                    mLatestPlaylist = model.getLatestPlaylist();
                    mWeekTopList = model.getWeekTopList();
                    List<OtherPlaylistModel.SlideShowVO> slides = model.getSlideShows() != null
                            ? model.getSlideShows() : new ArrayList<>();
                    mSlideShows = slides;
                    return slides;
                });
    }

    /**
     * Loads the first grid page when isReset (or nothing is loaded yet), else the next page.
     */
    public void loadItems(boolean isReset) {
        if (isReset) {
            mPage = 0;
            mHasMore = true;
        }
        if (mPage == 0) {
            layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        }
        mIsLoading.setValue(true);
        // The page is captured before the request, so the callbacks use the page that was asked
        // for even if mPage changes meanwhile.
        final int page = mPage;
        getDataRepo().getRemoteDataSource().getPlaylists(page, PAGE_COUNT)
                .map(BaseModel::getData)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(resp -> {
                    mIsLoading.setValue(false);
                    List<YYPlaylistInfo> playlists = resp.getPlaylists() != null
                            ? resp.getPlaylists() : new ArrayList<>();
                    // The backend marks more pages with hasMore equal to 1; any other value ends
                    // paging.
                    mHasMore = resp.getHasMore() == 1;
                    mPage = page + 1;
                    // The flag tells addItemList whether these rows came from the first page.
                    addItemList(playlists, page == 0);
                    notifyDataSetChanged();
                    mNoMoreDataEvent.setValue(new Event<>(!mHasMore));
                    // Empty status is set only for an empty first page; an empty later page keeps
                    // the loaded rows shown.
                    if (page == 0 && playlists.isEmpty()) {
                        layoutStatus.setValue(LayoutStatus.STATUS_EMPTY);
                    } else {
                        layoutStatus.setValue(LayoutStatus.STATUS_SUCCESS);
                    }
                }, throwable -> {
                    mIsLoading.setValue(false);
                    if (page == 0) {
                        layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                    } else {
                        // A failed later page keeps the grid and sends false, so the list is not
                        // marked as finished.
                        mNoMoreDataEvent.setValue(new Event<>(false));
                    }
                });
    }

    @Override
    public void loadMoreItems() {
        // Drops the request while a load runs, so a fast scroll does not request the same page
        // twice.
        if (Boolean.TRUE.equals(mIsLoading.getValue())) {
            return;
        }
        if (mHasMore) {
            loadItems(false);
        } else {
            mNoMoreDataEvent.setValue(new Event<>(true));
        }
    }

    public int getItemCount() {
        List<Object> items = mItems.getValue();
        return items == null ? 0 : items.size();
    }

    public YYPlaylistInfo getPlaylistAt(int position) {
        Object item = getItemAtIndex(position);
        return item instanceof YYPlaylistInfo ? (YYPlaylistInfo) item : null;
    }

    public OtherPlaylistModel.SlideShowVO getCarouselItemAt(int position) {
        List<OtherPlaylistModel.SlideShowVO> slides = mSlideShows;
        if (slides == null || position < 0 || position >= slides.size()) {
            return null;
        }
        return slides.get(position);
    }

    public YYPlaylistInfo getHotPlaylist() {
        return mHotPlaylist;
    }

    public YYPlaylistInfo getLatestPlaylist() {
        return mLatestPlaylist;
    }

    public YYPlaylistInfo getWeekTopList() {
        return mWeekTopList;
    }
}
