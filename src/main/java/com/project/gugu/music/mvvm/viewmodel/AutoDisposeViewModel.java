package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.uber.autodispose.ScopeProvider;

import io.reactivex.CompletableSource;
import io.reactivex.subjects.CompletableSubject;

/**
 * A view model that is an AutoDispose scope: subscriptions made with
 * {@code as(AutoDispose.autoDisposable(this))} end when it is cleared.
 */
public class AutoDisposeViewModel extends AndroidViewModel implements ScopeProvider {
    private final CompletableSubject mScope = CompletableSubject.create();

    public AutoDisposeViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public CompletableSource requestScope() {
        return mScope;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        mScope.onComplete();
    }
}
