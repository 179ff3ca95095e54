package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.entity.YYNativeAd;
import com.project.gugu.music.utils.AdHelper;

import java.util.Iterator;
import java.util.List;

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

    /** Playback started in strict mode: the list shows without its native ad rows. */
    public void onAdPause() {
        List<Object> items = mItems.getValue();
        if (items == null) return;
        for (Iterator<Object> it = items.iterator(); it.hasNext(); ) {
            if (it.next() instanceof YYNativeAd) it.remove();
        }
        mItems.setValue(items);
    }

    /** Playback stopped: the native ads are merged back. */
    public void onAdResume() {
        if (mItems.getValue() != null) mItems.setValue(AdHelper.getInstance().mergeNativeAds(mItems.getValue()));
    }
}
