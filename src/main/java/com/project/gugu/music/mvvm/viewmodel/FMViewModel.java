/*
 * Drives the FM page in a fixed order: loadFMPlaylists fills the tab lists, setSelectedTabIndex
 * records the tab, and loadPlaylistItems loads that tab's first page through loadPage. Later pages
 * come from checkShouldLoadMore, and loadPage's callback appends them to mPlaylistItems only when
 * the answer still matches the chosen tab. Selecting a track or calling playPause posts a one-shot
 * event carrying the index to play. getPlayQueue hands out a copy of the loaded tracks.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.service.entity.base.BaseModel;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The FM page: the backend's FM lists (tabs), the chosen list's tracks page by page, the selected
 * track, and the play event that starts FM playback at it.
 */
public class FMViewModel extends BaseViewModel {
    /**
     * Loading the next page starts when the selection comes this close to the end.
     */
    private static final int LOAD_MORE_THRESHOLD = 2;

    /**
     * Null until the first successful loadFMPlaylists; getSelectedPlaylist and loadPlaylistItems
     * return early while it is null.
     */
    private final MutableLiveData<List<YYPlaylistInfo>> mFMPlaylists = new MutableLiveData<>();
    private final MutableLiveData<Integer> mSelectedTabIndex = new MutableLiveData<>();
    private final MutableLiveData<List<MusicEntity>> mPlaylistItems = new MutableLiveData<>();
    private final MutableLiveData<Event<Integer>> mPlayVideoEvent = new MutableLiveData<>();

    /**
     * Index into mPlaylistItems of the chosen track; getCurrentItem and playPause check it against
     * the list size.
     */
    private int mSelectedItemIndex = 0;
    /**
     * Next page to request for the chosen list, set only by a kept answer.
     */
    private int mPage = 0;
    private boolean mHasMore = false;
    /**
     * Plain fields, not LiveData, read by the load-more check; they change only in callbacks
     * observed on the main thread.
     */
    private boolean mIsLoading = false;

    public FMViewModel(@NonNull Application application, @NonNull MyMusicRepository repository) {
        super(application, repository);
    }

    public LiveData<List<YYPlaylistInfo>> getFMPlaylists() {
        return mFMPlaylists;
    }

    public LiveData<Integer> getSelectedTabIndex() {
        return mSelectedTabIndex;
    }

    public LiveData<List<MusicEntity>> getPlaylistItems() {
        return mPlaylistItems;
    }

    public LiveData<Event<Integer>> getPlayVideoEvent() {
        return mPlayVideoEvent;
    }

    public void loadFMPlaylists() {
        layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        getDataRepo().getRemoteDataSource().getFMPlaylists()
                .map(BaseModel::getData)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(resp -> {
                    List<YYPlaylistInfo> playlists = resp.getPlaylists() != null
                            ? resp.getPlaylists() : new ArrayList<>();
                    // An empty result sets the empty status, but the empty list is still posted to
                    // observers.
                    if (playlists.isEmpty()) {
                        layoutStatus.setValue(LayoutStatus.STATUS_EMPTY);
                    }
                    mFMPlaylists.setValue(playlists);
                }, throwable -> layoutStatus.setValue(LayoutStatus.STATUS_ERROR));
    }

    public void setSelectedTabIndex(int index) {
        mSelectedTabIndex.setValue(index);
    }

    /**
     * Loads the first page of that tab's list; the items replace the old list.
     */
    public void loadPlaylistItems(int tabIndex) {
        List<YYPlaylistInfo> playlists = mFMPlaylists.getValue();
        if (playlists == null || tabIndex < 0 || tabIndex >= playlists.size()) {
            return;
        }
        layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        mSelectedItemIndex = 0;
        // The answer is kept only if it matches getSelectedPlaylist, which reads
        // mSelectedTabIndex. setSelectedTabIndex must therefore already hold the same index, or
        // loadPage's callback drops the answer.
        loadPage(playlists.get(tabIndex).getId(), 0);
    }

    private void loadPage(String playlistId, int page) {
        mIsLoading = true;
        getDataRepo().getBEPlaylistItems(playlistId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(playlist -> {
                    YYPlaylistInfo selected = getSelectedPlaylist();
                    // An answer for a list that is no longer chosen is dropped.
                    if (selected == null || !playlistId.equals(selected.getId())) {
                        return;
                    }
                    mIsLoading = false;
                    // Example: when page 0 is answered, mPage becomes 1, so the next
                    // checkShouldLoadMore asks for page 1.
                    mPage = page + 1;
                    mHasMore = playlist.getHasMore() == 1;
                    List<MusicEntity> items = new ArrayList<>();
                    List<MusicEntity> old = mPlaylistItems.getValue();
                    // Only later pages append; a first page replaces the old tracks, so switching
                    // tabs clears the previous list.
                    if (page > 0 && old != null) {
                        items.addAll(old);
                    }
                    if (playlist.getSongs() != null) {
                        for (YYPlaylist.SongsBean song : playlist.getSongs()) {
                            items.add(new MusicEntity(song));
                        }
                    }
                    mPlaylistItems.setValue(items);
                    layoutStatus.setValue(items.isEmpty() ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
                }, throwable -> {
                    mIsLoading = false;
                    // A failed later page leaves the loaded tracks and the status as they were.
                    // mPage and mHasMore are unchanged, so a later check asks for the same page
                    // again.
                    if (page == 0) {
                        layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                    }
                });
    }

    /**
     * Starts loading the next page when position is near the end of the loaded tracks and the
     * list has more; returns whether it did.
     */
    public boolean checkShouldLoadMore(int position) {
        List<MusicEntity> items = mPlaylistItems.getValue();
        YYPlaylistInfo selected = getSelectedPlaylist();
        // Example with 10 loaded tracks and a threshold of 2: positions 0 to 6 fall below 10 - 1 -
        // 2 = 7 and return false, while positions 7 to 9 start the next page.
        if (!mHasMore || mIsLoading || items == null || selected == null
                || position < items.size() - 1 - LOAD_MORE_THRESHOLD) {
            return false;
        }
        loadPage(selected.getId(), mPage);
        return true;
    }

    /**
     * Selecting a track plays it.
     */
    public void setSelectedItemIndex(int index) {
        mSelectedItemIndex = index;
        // A fresh Event per call, so selecting the same index twice still plays it again.
        mPlayVideoEvent.setValue(new Event<>(index));
    }

    public int getSelectedItemIndex() {
        return mSelectedItemIndex;
    }

    public MusicEntity getCurrentItem() {
        List<MusicEntity> items = mPlaylistItems.getValue();
        if (items == null || mSelectedItemIndex < 0 || mSelectedItemIndex >= items.size()) {
            return null;
        }
        return items.get(mSelectedItemIndex);
    }

    public YYPlaylistInfo getSelectedPlaylist() {
        List<YYPlaylistInfo> playlists = mFMPlaylists.getValue();
        Integer tab = mSelectedTabIndex.getValue();
        if (playlists == null || tab == null || tab < 0 || tab >= playlists.size()) {
            return null;
        }
        return playlists.get(tab);
    }

    /**
     * -1 when the first track is selected.
     */
    public int getPrevPosition() {
        // Example: index 3 gives 2, index 0 gives -1.
        return mSelectedItemIndex > 0 ? mSelectedItemIndex - 1 : -1;
    }

    /**
     * -1 when the last loaded track is selected.
     */
    public int getNextPosition() {
        List<MusicEntity> items = mPlaylistItems.getValue();
        int next = mSelectedItemIndex + 1;
        // Example with 5 loaded tracks: index 3 gives 4 and index 4 gives -1, even when more pages
        // exist but are not loaded yet.
        return items != null && next < items.size() ? next : -1;
    }

    /**
     * Starts FM playback at the selected track.
     */
    public void playPause() {
        List<MusicEntity> items = mPlaylistItems.getValue();
        if (items != null && !items.isEmpty()) {
            // Clamps the index into the list: with 10 tracks, index 12 becomes 9 and index -1
            // becomes 0. Nothing is posted for an empty or absent list.
            mPlayVideoEvent.setValue(new Event<>(Math.max(0, Math.min(mSelectedItemIndex, items.size() - 1))));
        }
    }

    public ArrayList<MusicEntity> getPlayQueue() {
        List<MusicEntity> items = mPlaylistItems.getValue();
        // A new ArrayList on each call; changes to the returned queue do not reach the list held
        // in mPlaylistItems.
        return items == null ? new ArrayList<>() : new ArrayList<>(items);
    }
}
