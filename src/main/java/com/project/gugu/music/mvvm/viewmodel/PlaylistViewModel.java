/*
 * Loads a playlist's songs either through the extractor or from the app backend, picking the
 * source from the playlist type given to setPlaylistEntity. Each page is zipped with a native ad
 * load, and the merged list goes to mItems. setPlaylistEntity must run before loadItems, since it
 * sets the type, the id and the entity that the fetchers read and update. Paging state lives in
 * nextPage for the extractor path and in pageCurrent and mHasMore for the backend path. Each
 * fetcher advances that state in its map step, so loadMoreItems can check it again afterwards.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.YYNativeAd;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.AppUtils;
import com.project.gugu.music.utils.ExtractorHelper;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class PlaylistViewModel extends BasePlaylistViewModel {
    /**
     * Total reported by the source for the whole playlist, not the number loaded so far; posted
     * from the fetchers' map steps.
     */
    private MutableLiveData<Integer> itemsSize = new MutableLiveData<>();
    private MediatorLiveData<Bitmap> mThumbnail = new MediatorLiveData<>();
    /**
     * Continuation token from the latest extractor page; it is replaced on each page, and once
     * Page.isValid rejects it loadMoreItems stops asking.
     */
    private Page nextPage;
    /**
     * Set in setPlaylistEntity and used by all three fetchers to address the playlist.
     */
    private String playlistId;
    private MediatorLiveData<Boolean> isFavorite = new MediatorLiveData<>(); // 是否收藏
    private final MutableLiveData<Event<Integer>> mPlayVideoEvent = new MutableLiveData<>(); // 播放视频
    private final MutableLiveData<Event<Integer>> mOpenMenuEvent = new MutableLiveData<>(); // 打开更多菜单
    /**
     * Backend page index sent with the next request: loadItems resets it to 0 and each non-null
     * response adds one, so the first load asks for 0 and the first loadMoreItems for 1.
     */
    private int pageCurrent = 0; // 当前页
    /**
     * Only the value 1 counts as more pages; any other value from the backend ends paging.
     */
    private int mHasMore = 1; // 是否有更多数据


    public PlaylistViewModel(Application application, MyMusicRepository myMusicRepository) {
        super(application, myMusicRepository);
    }

    /**
     * 加载缩略图
     *
     * @param url 缩略图url
     */
    private void initThumbnail(String url) {
        // Only onResourceReady is overridden, so just a decoded bitmap reaches mThumbnail;
        // postValue lets the callback deliver whatever thread it runs on.
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(
        ) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mThumbnail.postValue(bitmap);
            }
        };
        // The application context ties the request to the app's lifetime rather than to a
        // screen's.
        Glide.with(getApplication().getApplicationContext())
                .asBitmap()
                .load(url)
                .placeholder(R.mipmap.icon_bitmap_rectangle)
                .error(R.mipmap.icon_bitmap_rectangle)
                .dontAnimate()
                .centerCrop()
                .into(target);
    }

    public void loadItems() {
        // Reset so a backend reload starts again from the first page.
        pageCurrent = 0;
        mIsLoading.setValue(true);
        layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        // Zip waits for both the songs and the ad load; if either fails the error branch runs, and
        // if either Maybe completes empty zip emits nothing and neither handler runs.
        Maybe.zip(
                mPlaylistType == BasePlaylistViewModel.PLAYLIST_TYPE.YOUTUBE ? getPlaylistInfo() : getBEPlaylistItems(),
                AdHelper.getInstance().loadNativeAds(),
                new BiFunction<List<MusicEntity>, List<YYNativeAd>, List<Object>>() {
                    @Override
                    public List<Object> apply(List<MusicEntity> musicEntityList, List<YYNativeAd> nativeAdList) throws Exception {
                        // The ad list argument is not read; a copy of the songs is handed to
                        // AdHelper, which returns the merged list.
                        return AdHelper.getInstance().mergeNativeAds(new ArrayList<>(musicEntityList));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(list -> {
                    // Set on failure too, so onFavoriteAction stops showing the loading toast once
                    // a first load has ended either way.
                    mDataLoaded = true;
                    mIsLoading.setValue(false);
                    mItems.setValue(list);
                    if (list.isEmpty()) {
                        layoutStatus.setValue(LayoutStatus.STATUS_EMPTY);
                    } else {
                        layoutStatus.setValue(LayoutStatus.STATUS_SUCCESS);
                    }
                }, throwable -> {
                    mDataLoaded = true;
                    mIsLoading.setValue(false);
                    layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                });

    }

    @Override
    public void loadMoreItems() {
        // Extractor playlists page while the token is valid, backend playlists while mHasMore is
        // 1; the same test is repeated in both handlers after the fetcher has updated that state.
        if ((mPlaylistType == BasePlaylistViewModel.PLAYLIST_TYPE.YOUTUBE && Page.isValid(nextPage))
                || (mPlaylistType == BasePlaylistViewModel.PLAYLIST_TYPE.BACKEND && mHasMore == 1)) {
            Maybe.zip(
                    mPlaylistType == BasePlaylistViewModel.PLAYLIST_TYPE.YOUTUBE ? getMorePlaylistItems() : getBEPlaylistItems(),
                    AdHelper.getInstance().loadNativeAds(true),
                    (list, nativeAdList) -> {
                        // This may run off the main thread, so the new page is appended to a copy
                        // of the list mItems holds, not to the list shown, and the whole list is
                        // then merged with ads again.
                        List<Object> items = new ArrayList<>();
                        if (mItems.getValue() != null) {
                            items.addAll(mItems.getValue());
                        }
                        items.addAll(list);
                        return AdHelper.getInstance().mergeNativeAds(items);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(list -> {
                        mItems.setValue(list);
                        // Checked again here because the fetcher's map step has already stored the
                        // new token or flag; e.g. a backend page that returns hasMore 0 sets
                        // mHasMore to 0, so the event reports no more data.
                        if ((mPlaylistType == BasePlaylistViewModel.PLAYLIST_TYPE.YOUTUBE && Page.isValid(nextPage))
                                || (mPlaylistType == BasePlaylistViewModel.PLAYLIST_TYPE.BACKEND && mHasMore == 1)) {
                            mNoMoreDataEvent.postValue(new Event<>(false));
                        } else {
                            mNoMoreDataEvent.postValue(new Event<>(true));
                        }
                    }, error -> {
                        // A failed fetch leaves the paging state unchanged, so when more pages
                        // were expected the event stays false and the footer can ask again.
                        if ((mPlaylistType == BasePlaylistViewModel.PLAYLIST_TYPE.YOUTUBE && Page.isValid(nextPage))
                                || (mPlaylistType == BasePlaylistViewModel.PLAYLIST_TYPE.BACKEND && mHasMore == 1)) {
                            mNoMoreDataEvent.postValue(new Event<>(false));
                        } else {
                            mNoMoreDataEvent.postValue(new Event<>(true));
                        }
                    });
        } else {
            // Reached with an invalid token or with mHasMore other than 1, so the footer shows its
            // end state at once.
            mNoMoreDataEvent.setValue(new Event<>(true));
        }
    }

    /**
     * 获取歌单第一页数据
     */
    private Maybe<List<MusicEntity>> getPlaylistInfo() {
        // The playlist URL is built from playlistId alone.
        String url = "https://www.youtube.com/playlist?list=" + playlistId;
        return ExtractorHelper.getPlaylistInfo(0, url, false)
                .map(result -> {
                    List<MusicEntity> items = new ArrayList<>();
                    if (result != null) {
                        // Stored here so getMorePlaylistItems continues from this page.
                        nextPage = result.getNextPage();
                        // The long count is narrowed to int; it also goes into mPlaylistEntity so
                        // a favorite saved later carries it.
                        int streamCount = (int) result.getStreamCount();
                        // postValue because this map step runs on the io scheduler chosen by
                        // subscribeOn below.
                        itemsSize.postValue(streamCount);
                        mPlaylistEntity.setStream_count(streamCount);
                        List<StreamInfoItem> related = result.getRelatedItems();
                        if (related != null) {
                            for (StreamInfoItem item : related) {//转成实体
                                // Each entity is keyed by the video id taken from the item's URL.
                                String vId = AppUtils.getVideoIdFromUrl(item.getUrl());
                                MusicEntity entity = new MusicEntity(item, vId);
                                items.add(entity);
                            }
                        }
                    }
                    // A null result yields an empty list rather than an error.
                    return items;
                })
                .toMaybe()
                .subscribeOn(Schedulers.io());
    }

    public Maybe<List<MusicEntity>> getMorePlaylistItems() {
        String url = "https://www.youtube.com/playlist?list=" + playlistId;
        // Reads this.nextPage at call time, so it has to follow getPlaylistInfo or an earlier call
        // that stored a valid token.
        return ExtractorHelper.getMorePlaylistItems(0, url, this.nextPage)
                .map(result -> {
                    List<MusicEntity> items = new ArrayList<>();
                    if (result != null) {
                        // Advancing the token here is what lets loadMoreItems decide whether
                        // another page exists.
                        nextPage = result.getNextPage();
                        // The total set by getPlaylistInfo stays; a page carries no total.
                        List<StreamInfoItem> related = result.getItems();
                        if (related != null) {
                            for (StreamInfoItem item : related) {//转成实体
                                String vId = AppUtils.getVideoIdFromUrl(item.getUrl());
                                MusicEntity entity = new MusicEntity(item, vId);
                                items.add(entity);
                            }
                        }
                    }
                    return items;

                })
                .toMaybe()
                .subscribeOn(Schedulers.io());
    }


    private Maybe<List<MusicEntity>> getBEPlaylistItems() {
        // pageCurrent is read when the request is built and advanced only after a non-null
        // response arrives.
        return mDataRepository.getBEPlaylistItems(playlistId, pageCurrent)
                .map(playlistItemResp -> {
                    if (playlistItemResp != null) {
                        pageCurrent++;
                        // Any value but 1 stops loadMoreItems from requesting more.
                        mHasMore = playlistItemResp.getHasMore();
                        int streamCount = (int) playlistItemResp.getInfos().getSongNum();
                        itemsSize.postValue(streamCount);
                        mPlaylistEntity.setStream_count(streamCount);
                        List<YYPlaylist.SongsBean> songsBeans = playlistItemResp.getSongs();
                        List<MusicEntity> musicEntityList = new ArrayList<>();
                        if (songsBeans != null) {
                            for (YYPlaylist.SongsBean item : songsBeans) {
                                // Songs that fromSongsBean cannot turn into an entity are skipped.
                                MusicEntity musicEntity = MusicEntity.fromSongsBean(item);
                                if (musicEntity != null) {
                                    // Only entries with a non-empty download URL are given type 4;
                                    // the rest keep the type fromSongsBean set.
                                    if (!TextUtils.isEmpty(musicEntity.getDownloadUrl())) {
                                        musicEntity.setType(4);
                                    }
                                    musicEntityList.add(musicEntity);
                                }
                            }
                        }
                        return musicEntityList;
                    }
                    return null;
                });
    }

    /**
     * 收藏/取消收藏
     */
    public void onFavoriteAction() {
        // Null means the lookup started in setPlaylistEntity has not reported yet, so there is no
        // state to toggle.
        if (isFavorite.getValue() == null) return;
        if (!mDataLoaded) {
            showToastMessage(R.string.loading);
            return;
        }
        // Asks for the opposite of the shown state; isFavorite itself is left to the source
        // observed in setPlaylistEntity or to setIsFavorite.
        mDataRepository.addToFavoritePlaylists(mPlaylistEntity, !isFavorite.getValue())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(() -> Log.d(TAG, "添加收藏成功"),
                        throwable -> Log.e(TAG, "添加/取消收藏失败: " + throwable.getMessage()));
    }

    @Override
    public void setPlaylistEntity(PlaylistEntity playlistEntity) {
        super.setPlaylistEntity(playlistEntity);
        // Type "2" selects the extractor path; every other type uses the backend.
        if (playlistEntity.getPlaylist_type().equals("2")) {
            mPlaylistType = BasePlaylistViewModel.PLAYLIST_TYPE.YOUTUBE;
        } else {
            mPlaylistType = BasePlaylistViewModel.PLAYLIST_TYPE.BACKEND;
        }
        this.playlistId = playlistEntity.getPlaylist_id();
        initThumbnail(playlistEntity.getThumbnailURL());
        //收藏按钮
        LiveData<PlaylistEntity> item = mDataRepository.getPlaylist(playlistEntity.getTitle(), playlistEntity.getPlaylist_type());
        // The saved copy is looked up by title and type, not by id, and each change of that result
        // updates the favorite flag.
        isFavorite.addSource(item, data -> {
            if (data != null) {
                // A found row replaces the entity, so later favorite actions and stream counts act
                // on the saved copy with its id.
                mPlaylistEntity = data;
                isFavorite.setValue(true);
            } else {
                // With no saved row the id is reset to 0, so the entity no longer carries an
                // earlier row's id.
                mPlaylistEntity.setId(0L);
                isFavorite.setValue(false);
            }
        });
    }

    public LiveData<Boolean> getIsFavorite() {
        return isFavorite;
    }

    /**
     * Lets the screen set the flag directly, e.g. from a toggle, before the lookup reports.
     */
    public void setIsFavorite(boolean isChecked) {
        isFavorite.setValue(isChecked);
    }

    public LiveData<Integer> getItemsSize() {
        return itemsSize;
    }

    /**
     * A row tap: the screen plays the item at this adapter position.
     */
    public void onItemClicked(int position) {
        mPlayVideoEvent.setValue(new Event<>(position));
    }

    /**
     * A row's "more" tap: the screen opens that row's swipe menu.
     */
    public void onMoreMenuClicked(int position) {
        mOpenMenuEvent.setValue(new Event<>(position));
    }

    public LiveData<Event<Integer>> getPlayVideoEvent() {
        return mPlayVideoEvent;
    }

    public LiveData<Event<Integer>> getOpenMenuEvent() {
        return mOpenMenuEvent;
    }

    public MutableLiveData<Bitmap> getThumbnail() {
        return mThumbnail;
    }

}
