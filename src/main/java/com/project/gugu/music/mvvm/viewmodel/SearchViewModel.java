/*
 * Runs searches through the NewPipe extractor for the service in serviceId, using the current
 * content and sort filters. Each search is zipped with a native ad load, and the merged list goes
 * to mItems. loadItems fetches the first page and keeps the result's next-page token and hasMore
 * flag. loadMoreItems uses that token to append the next page and updates both again. getPlayQueue
 * turns the list's stream items into MusicEntity entries, and saveHistory records a query through
 * the repository's local data source.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.AppUtils;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.search.SearchExtractor;
import org.schabi.newpipe.extractor.search.SearchInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * search logic
 */
public class SearchViewModel extends BaseNativeAdListViewModel {
    private MediatorLiveData<String> mQuery = new MediatorLiveData<>();
    /**
     * Set from each extractor result; loadMoreItems picks its footer event from it.
     */
    private boolean hasMore = true;
    protected int serviceId = 0;
    protected List<String> contentFilter;
    /**
     * Passed with contentFilter to the query handler factory on every request.
     */
    protected String sortFilter = "relevance";
    /**
     * Token for the next result page; loadMoreItems stops once Page.isValid rejects it.
     */
    private Page nextPage;

    public SearchViewModel(Application application, MyMusicRepository myMusicRepository) {
        super(application, myMusicRepository);
    }


    @Override
    public void loadItems(boolean isRefresh) {
        // A null loading flag counts as idle; a call during a load is dropped, and the query check
        // after that load picks up any newer query.
        if (mIsLoading.getValue() != null && mIsLoading.getValue()) {
            return;
        }
        String query = mQuery.getValue();
        if (query != null && !query.isEmpty()) {
            // A refresh keeps the current layout instead of switching to the loading state.
            if (!isRefresh) {
                layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
            }
            mIsLoading.setValue(true);
            // Both sides must succeed: the blocking extractor call runs on the io scheduler set by
            // subscribeOn below, and an ad load that completes empty makes toSingle fail with
            // NoSuchElementException, which sends the whole search to onError.
            Single.zip(
                    Single.fromCallable(() -> SearchInfo.getInfo(NewPipe.getService(serviceId), NewPipe.getService(serviceId)
                            .getSearchQHFactory()
                            .fromQuery(query, contentFilter, sortFilter)))
                            .doOnSuccess(info -> {
                                List<Throwable> errors = info.getErrors();
                                // A lone NothingFoundException is an ordinary empty result and is
                                // not logged; any other error list is.
                                if (!errors.isEmpty() && !(errors.size() == 1 && errors.get(0) instanceof SearchExtractor.NothingFoundException)) {
                                    FirebaseCrashlytics.getInstance().log("handleResult:" + info.getSearchString());
                                }
                                // Stored before the zip result reaches the main thread, so the
                                // handler below already sees the new state.
                                hasMore = info.hasNextPage();
                                nextPage = info.getNextPage();
                            })
                            .map(info -> info.getRelatedItems())
                    , AdHelper.getInstance().loadNativeAds().toSingle()
                    , (searchInfoItems, nativeAds) -> {
                        // The ad list argument is unused; AdHelper merges ads into a copy of the
                        // stream items.
                        return AdHelper.getInstance().mergeNativeAds(new ArrayList<>(searchInfoItems));
                    })
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(searchInfo -> {
                        mIsLoading.setValue(false);
                        // A query set while this one loaded was ignored above, so it loads now.
                        if (!query.equals(mQuery.getValue())) {
                            loadItems(isRefresh);
                            return;
                        }
                        mItems.setValue(searchInfo);
                        // A new query starts the footer again from this result's paging state.
                        mNoMoreDataEvent.setValue(new Event<>(!hasMore));
                        if (searchInfo.isEmpty()) {
                            layoutStatus.setValue(LayoutStatus.STATUS_EMPTY);
                        } else {
                            layoutStatus.setValue(LayoutStatus.STATUS_SUCCESS);
                        }
                    }, this::onError);
        }
    }


    @Override
    public void loadMoreItems() {
        // Without a valid token there is nothing more; the event ends the footer's load.
        if (!Page.isValid(nextPage)) {
            mNoMoreDataEvent.setValue(new Event<>(true));
            return;
        }
        String query = mQuery.getValue();
        if (query == null) {
            return;
        }
        // Set without the guard loadItems uses, so it blocks a first load from starting while this
        // page loads.
        mIsLoading.setValue(true);
        Single.zip(Single.fromCallable(() -> SearchInfo.getMoreItems(NewPipe.getService(serviceId), NewPipe.getService(serviceId)
                .getSearchQHFactory()
                .fromQuery(query, contentFilter, sortFilter), nextPage))
                        .doOnSuccess(value -> {
                            // Any error on a later page is logged, NothingFoundException included.
                            if (!value.getErrors().isEmpty()) {
                                FirebaseCrashlytics.getInstance().log("handleNextItems:" + value.toString());
                            }
                            // Read by both handlers below; on failure this step never runs, so
                            // hasMore keeps its previous value.
                            hasMore = value.hasNextPage();
                            nextPage = value.getNextPage();
                        })
                        .map(v -> v.getItems())
                , AdHelper.getInstance().loadNativeAds(true).toSingle()
                , (searchInfoItems, nativeAds) -> {
                    // This runs off the main thread, so the new items are appended to a copy of
                    // the list mItems holds, not to the list shown, and the copy is then merged
                    // with ads again.
                    List<Object> items = new ArrayList<>();
                    if (mItems.getValue() != null) {
                        items.addAll(mItems.getValue());
                    }
                    items.addAll(searchInfoItems);
                    return AdHelper.getInstance().mergeNativeAds(items);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(nextItemsResult -> {
                    mIsLoading.setValue(false);
                    mItems.setValue(nextItemsResult);
                    if (hasMore) {
                        mNoMoreDataEvent.postValue(new Event<>(false));
                    } else {
                        mNoMoreDataEvent.postValue(new Event<>(true));
                    }
                }, throwable -> {
                    mIsLoading.setValue(false);
                    // hasMore is unchanged from before the failure, so a false event leaves the
                    // footer able to retry.
                    if (hasMore) {
                        mNoMoreDataEvent.postValue(new Event<>(false));
                    } else {
                        mNoMoreDataEvent.postValue(new Event<>(true));
                    }
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                });
    }

    /**
     * Serves as the error consumer for loadItems, where the returned true is not read.
     */
    public boolean onError(Throwable exception) {
        mIsLoading.setValue(false);
        layoutStatus.postValue(LayoutStatus.STATUS_ERROR);
        FirebaseCrashlytics.getInstance().recordException(exception);
        return true;
    }


    public LiveData<String> getQuery() {
        return mQuery;
    }

    public void setQuery(String query) {
        // Needs a non-null query; a change only in case is ignored, and paging state is not reset
        // here because the next loadItems replaces it.
        if (query.equalsIgnoreCase(mQuery.getValue())) return;
        mQuery.setValue(query);
    }

    /**
     * Builds a new list from the stream items only, skipping any whose URL yields an empty video
     * id; other item types are left out.
     */
    public ArrayList<MusicEntity> getPlayQueue() {
        ArrayList<MusicEntity> queue = new ArrayList<>();
        List<Object> localItemList = mItems.getValue();
        if (localItemList != null && !localItemList.isEmpty()) {
            for (Object item : localItemList) {
                if (item instanceof StreamInfoItem) {
                    String id = AppUtils.getVideoIdFromUrl(((StreamInfoItem) item).getUrl());
                    if (!id.isEmpty()) {
                        MusicEntity musicEntity = new MusicEntity((StreamInfoItem) item, id);
                        queue.add(musicEntity);
                    }
                }
            }
        }
        return queue;
    }

    /**
     * Takes effect on the next request, since each call builds its query from it.
     */
    public void setContentFilter(List<String> contentFilter) {
        this.contentFilter = contentFilter;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }


    public void saveHistory(String query) {
        // Logs the saved query only when DEBUG is set; failures are just printed.
        mDataRepository.getLocalDataSource().onSearched(query)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(result -> {
                    if (DEBUG) Log.d(TAG, "保存搜索记录" + query);
                }, Throwable::printStackTrace);
    }
}
