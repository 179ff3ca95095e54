/*
 * Base for list screens. It keeps the shown items, the loading and empty flags, a load-more switch
 * and a "data set changed" signal as LiveData, and leaves start, loadItems and loadMoreItems as
 * empty hooks for subclasses. addItemList appends or replaces items and republishes the same list
 * object. logDownloadEvent reports a download to the remote data source unless the app config
 * turns this off, and tells the caller whether the track's channel is blacklisted.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseListViewModel extends BaseViewModel {
    /**
     * Package-private so that subclasses in this package, such as DownloadViewModel, set it
     * directly.
     */
    final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    protected final MediatorLiveData<Boolean> empty = new MediatorLiveData<>();
    protected final MediatorLiveData<List<Object>> mItems = new MediatorLiveData<>();
    protected final MediatorLiveData<Event<Object>> mNotifyDataSetChangedEvent = new MediatorLiveData<>();
    private boolean loadMoreEnable = false;

    public BaseListViewModel(@NonNull Application application, @NonNull MyMusicRepository dataRepo) {
        super(application, dataRepo);
    }

    public void start() {

    }

    public void loadItems(boolean isForceUpdate) {

    }

    public void loadMoreItems() {

    }

    /**
     * Null items leave the list untouched, while an empty list still republishes. The current list
     * is changed in place and set again, so observers receive the same instance. With
     * removeOldData true its contents are replaced; otherwise items are appended at the end.
     * setValue requires the main thread.
     */
    public void addItemList(@Nullable List<?> items, boolean removeOldData) {
        if (items != null) {
            List<Object> list = mItems.getValue();
            if (list == null) {
                list = new ArrayList<>();
            }
            if (removeOldData) {
                list.clear();
            }
            list.addAll(items);
            mItems.setValue(list);
        }
    }

    /**
     * Returns null both when nothing is loaded and when position is outside 0..size-1, for example
     * position 5 on a 5-item list.
     */
    public Object getItemAtIndex(int position) {
        if (mItems.getValue() == null) {
            return null;
        }
        List<Object> items = mItems.getValue();
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public MutableLiveData<Event<Object>> getNotifyDataSetChangedEvent() {
        return mNotifyDataSetChangedEvent;
    }

    /**
     * Each call posts a new Event around a new Object, so consecutive calls give distinct values.
     * postValue allows calls from any thread.
     */
    public void notifyDataSetChanged() {
        mNotifyDataSetChangedEvent.postValue(new Event<>(new Object()));
    }

    public LiveData<Boolean> isLoading() {
        return mIsLoading;
    }

    public LiveData<Boolean> isEmpty() {
        return empty;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    public MediatorLiveData<List<Object>> getItems() {
        return mItems;
    }

    public boolean logDownloadEvent(MusicEntity musicEntity) {
        boolean isDownloadBlock = (AppConfig.getInstance().getEvent_statistics() & 1) == 0;
        if (isDownloadBlock) {
            return false;
        }
        Map<String, String> params = new HashMap<>();
        String eventName;
        String channelTitle = musicEntity.getChannelTitle();
        List<String> channelBlacklist = AppConfig.getInstance().getChannel_blacklist();
        boolean isCopyRight = !TextUtils.isEmpty(channelTitle) && channelBlacklist != null
                && channelBlacklist.contains(channelTitle);

        params.put("videoId", musicEntity.getVideoId());
        if (isCopyRight) {
            eventName = "event_copyright";
        } else {
            eventName = "event_download";
            params.put("channelTitle", channelTitle);
        }

        getDataRepo().getRemoteDataSource()
                .logEvent(eventName, params)
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(model -> {
                }, Throwable::printStackTrace);

        return isCopyRight;
    }
}
