/*
 * Root of these view models. It keeps the application context and the repository, and exposes
 * toast requests and the layout status as LiveData for the screen to observe. Subclasses pass
 * themselves to AutoDispose, which ends their subscriptions with the view model's lifetime.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;

public class BaseViewModel extends AutoDisposeViewModel {
    public static final boolean DEBUG = MyApplication.DEBUG;
    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    final Context mContext;
    final MyMusicRepository mDataRepository;
    private final MutableLiveData<Event<?>> mToastText = new MutableLiveData<>();
    protected final MutableLiveData<LayoutStatus> layoutStatus = new MutableLiveData<>();

    public BaseViewModel(@NonNull Application application,
                         @NonNull MyMusicRepository dataRepo) {
        super(application);
        // Keeps the application context rather than the caller's, so the view model holds no
        // reference to a screen.
        this.mContext = application.getApplicationContext();
        this.mDataRepository = dataRepo;
    }

    public MyMusicRepository getDataRepo() {
        return mDataRepository;
    }

    public Context getContext() {
        return mContext;
    }

    public LiveData<Event<?>> getToastMessage() {
        return mToastText;
    }

    /**
     * Uses setValue, so this must be called on the main thread.
     */
    public void showToastMessage(Integer resId) {
        mToastText.setValue(new Event<>(resId));
    }


    public void showToastMessage(String text) {
        mToastText.setValue(new Event<>(text));
    }

    public LiveData<LayoutStatus> getLayoutStatus() {
        return layoutStatus;
    }
}
