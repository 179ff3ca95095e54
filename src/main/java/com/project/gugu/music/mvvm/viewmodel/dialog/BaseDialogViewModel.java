/*
 * Gives dialogs a one-shot dismiss signal: dismissDialog posts an Event that the dialog observes
 * through getDismissEvent.
 */
package com.project.gugu.music.mvvm.viewmodel.dialog;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.mvvm.viewmodel.BaseViewModel;

public class BaseDialogViewModel extends BaseViewModel {
    private final MutableLiveData<Event<Object>> mDismissEvent = new MutableLiveData<>();

    public BaseDialogViewModel(@NonNull Application application, @NonNull MyMusicRepository dataRepo) {
        super(application, dataRepo);
    }

    public void dismissDialog() {
        // A new Event on each call, so every dismiss request is delivered once, even if an earlier
        // one was already handled.
        mDismissEvent.setValue(new Event<>(new Object()));
    }

    public LiveData<Event<Object>> getDismissEvent() {
        return mDismissEvent;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
