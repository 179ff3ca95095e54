/*
 * Searches the backend for the current query one page at a time, turning every returned song into
 * a MusicEntity of type 4 and handing each page to addItemList. setQuery resets paging and stores
 * the query. loadItems then fetches page 0, and loadMoreItems asks for the page held in page while
 * hasMore is set. Both paths advance page and hasMore in their map step, before results reach the
 * main thread. getPlayQueue reads the list back, keeping only its MusicEntity entries.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索音乐
 */
public class SearchResultFMAViewModel extends BaseNativeAdListViewModel {
    /**
     * Current search text; setQuery skips a value equal to it ignoring case.
     */
    private MediatorLiveData<String> mQuery = new MediatorLiveData<>();
    /**
     * Index of the page the next request asks for; the first response moves it from 0 to 1, so the
     * first loadMoreItems requests page 1.
     */
    private int page = 0;
    private boolean hasMore = true;

    public SearchResultFMAViewModel(Application application, MyMusicRepository myMusicRepository) {
        super(application, myMusicRepository);
    }

    public void loadItems() {
        // A null loading flag counts as idle; while a load runs, further calls return at once.
        if (mIsLoading.getValue() != null && mIsLoading.getValue()) {
            return;
        }
        String query = mQuery.getValue();
        // A null or empty query loads nothing and leaves the layout status as it was.
        if (query != null && !query.isEmpty()) {
            mIsLoading.setValue(true);
            layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
            // The list is replaced from the first page; each response advances page.
            page = 0;
            mDataRepository.searchMp3(query, page)
                    .map(searchResp -> {
                        if (searchResp != null) {
                            page++;
                            // Only a hasMore value of 1 allows further pages.
                            hasMore = searchResp.getHasMore() == 1;
                            List<YYPlaylist.SongsBean> songsBeans = searchResp.getSongs();
                            List<MusicEntity> musicEntityList = new ArrayList<>();
                            if (songsBeans != null) {
                                for (YYPlaylist.SongsBean item : songsBeans) {
                                    MusicEntity musicEntity = new MusicEntity(item);
                                    musicEntity.setType(4);
                                    musicEntityList.add(musicEntity);
                                }
                            }
                            return musicEntityList;
                        }
                        return null;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(items -> {
                        mIsLoading.setValue(false);
                        // A query set while this one loaded was ignored above, so it loads now.
                        if (!query.equals(mQuery.getValue())) {
                            loadItems();
                            return;
                        }
                        addItemList(items, true);
                        // A new query starts the footer again from this result's paging state.
                        mNoMoreDataEvent.setValue(new Event<>(!hasMore));
                        // An empty first page shows the empty layout.
                        if (items.isEmpty()) {
                            layoutStatus.setValue(LayoutStatus.STATUS_EMPTY);
                        } else {
                            layoutStatus.setValue(LayoutStatus.STATUS_SUCCESS);
                        }
                    }, error -> {
                        // Clearing the flag on failure keeps the guard at the top from blocking
                        // the next call.
                        mIsLoading.setValue(false);
                        layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                    });
        }
    }

    @Override
    public void loadMoreItems() {
        String query = mQuery.getValue();
        // Only a null query stops here; unlike loadItems, this path neither checks nor sets
        // mIsLoading.
        if (query == null) {
            return;
        }
        if (hasMore) {
            mDataRepository.searchMp3(query, page)
                    .map(searchResp -> {
                        if (searchResp != null) {
                            page++;
                            hasMore = searchResp.getHasMore() == 1;
                            List<YYPlaylist.SongsBean> songsBeans = searchResp.getSongs();
                            List<MusicEntity> musicEntityList = new ArrayList<>();
                            if (songsBeans != null) {
                                for (YYPlaylist.SongsBean item : songsBeans) {
                                    MusicEntity musicEntity = new MusicEntity(item);
                                    musicEntity.setType(4);
                                    musicEntityList.add(musicEntity);
                                }
                            }
                            return musicEntityList;
                        }
                        return null;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(list -> {
                        addItemList(list, false);
                        // hasMore was updated in the map step, so this reports the state after the
                        // page just added.
                        mNoMoreDataEvent.postValue(new Event<>(!hasMore));
                    }, error -> {
                        layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                    });
        } else {
            // hasMore is false once a response said no more, so the footer ends at once.
            mNoMoreDataEvent.setValue(new Event<>(true));
        }
    }

    public LiveData<String> getQuery() {
        return mQuery;
    }

    public void setQuery(String query) {
        // Needs a non-null query; a repeat that differs only in case keeps the current paging and
        // results.
        if (query.equalsIgnoreCase(mQuery.getValue())) return;
        // A new query pages from the start again.
        page = 0;
        hasMore = true;
        mQuery.setValue(query);
    }

    /**
     * Builds a new list on each call, keeping the MusicEntity entries in list order and dropping
     * other items; a missing or empty list gives an empty queue.
     */
    public ArrayList<MusicEntity> getPlayQueue() {
        ArrayList<MusicEntity> queue = new ArrayList<>();
        List<Object> localItemList = mItems.getValue();
        if (localItemList != null && !localItemList.isEmpty()) {
            for (Object item : localItemList) {
                if (item instanceof MusicEntity) {
                    queue.add((MusicEntity) item);
                }
            }
        }
        return queue;
    }
}
