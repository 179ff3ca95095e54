package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;

/**
 * A list whose rows are merged with native ads, loaded page by page.
 */
public class BaseNativeAdListViewModel extends BaseListViewModel {
    protected final MutableLiveData<Event<Boolean>> mNoMoreDataEvent = new MutableLiveData<>();

    public BaseNativeAdListViewModel(@NonNull Application application, @NonNull MyMusicRepository dataRepo) {
        super(application, dataRepo);
    }

    public LiveData<Event<Boolean>> getNoMoreDataEvent() {
        return mNoMoreDataEvent;
    }

    public void onAdPause() {
    }

    public void onAdResume() {
    }
}
