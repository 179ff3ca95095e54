/*
 * Creates view models by reflection and passes every one the same Application and repository, held
 * in a process-wide factory. obtainViewModel scopes the result to an activity through
 * ViewModelProviders.
 */
package com.project.gugu.music.mvvm.utils;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;

/**
 * Builds every view model through its (Application, MyMusicRepository) constructor.
 */
public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private static volatile ViewModelFactory INSTANCE;

    private final Application mApplication;
    private final MyMusicRepository mRepository;

    private ViewModelFactory(Application application, MyMusicRepository repository) {
        mApplication = application;
        mRepository = repository;
    }

    public static ViewModelFactory getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (ViewModelFactory.class) {
                if (INSTANCE == null) {
                    // The Application from the first call is kept; later calls with another
                    // Application still get this instance.
                    INSTANCE = new ViewModelFactory(application,
                            Injection.provideMyMusicRepository(application.getApplicationContext()));
                }
            }
        }
        return INSTANCE;
    }

    public static <T extends ViewModel> T obtainViewModel(FragmentActivity activity, Class<T> modelClass) {
        return ViewModelProviders.of(activity, getInstance(activity.getApplication())).get(modelClass);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            // getConstructor finds only public constructors, so a view model needs a public
            // (Application, MyMusicRepository) constructor.
            return modelClass.getConstructor(Application.class, MyMusicRepository.class)
                    .newInstance(mApplication, mRepository);
        } catch (ReflectiveOperationException e) {
            // Also reached when the constructor itself throws, since that surfaces as
            // InvocationTargetException, a ReflectiveOperationException; the cause is kept.
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName(), e);
        }
    }
}
