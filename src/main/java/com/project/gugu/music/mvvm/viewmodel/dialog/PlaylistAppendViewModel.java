/*
 * Backs a dialog that adds tracks to an existing playlist. appendToPlaylist inserts the tracks and
 * then refreshes the playlist by its id; success and failure both show a toast and close the
 * dialog. The local and online playlist lists are fetched from the repository on first request,
 * and the same LiveData is returned on every later call.
 */
package com.project.gugu.music.mvvm.viewmodel.dialog;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class PlaylistAppendViewModel extends BaseDialogViewModel {
    /**
     * Cached lazily, so each repository query runs at most once per model.
     */
    private LiveData<List<PlaylistEntity>> mLocalPlaylists, mOnlinePlaylists;

    public PlaylistAppendViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public void appendToPlaylist(PlaylistEntity entity, List<MusicEntity> entityList) {
        getDataRepo().appendToPlaylist(entity, entityList)
                .flatMap((ret) -> {
                    return getDataRepo().updatePlaylist(entity.getId());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe((result) -> {
                    showToastMessage(R.string.add_success);
                    dismissDialog();
                }, (e) -> {
                    showToastMessage(R.string.add_fail);
                    dismissDialog();
                    e.printStackTrace();
                });

    }

    public LiveData<List<PlaylistEntity>> getLocalPlaylists() {

        return mLocalPlaylists != null ? mLocalPlaylists : (mLocalPlaylists = getDataRepo().getLocalPlaylists());
    }

    public LiveData<List<PlaylistEntity>> getOnlinePlaylists() {

        return mOnlinePlaylists != null ? mOnlinePlaylists : (mOnlinePlaylists = getDataRepo().getOnlinePlaylists());
    }

}
