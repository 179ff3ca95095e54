/*
 * Backs the dialog that creates or renames a playlist. createPlaylist inserts a new playlist,
 * using the first track's thumbnail as the cover and the track count as the size. When tracks were
 * given, it then reads the new row back by id and appends them, with the whole chain subscribed on
 * an IO thread. updatePlaylist changes an entity's title and saves it. Both paths end by showing a
 * toast and dismissing the dialog.
 */
package com.project.gugu.music.mvvm.viewmodel.dialog;

import android.app.Application;
import android.database.sqlite.SQLiteConstraintException;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PlaylistCreationDialogViewModel extends BaseDialogViewModel {
    public PlaylistCreationDialogViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public void createPlaylist(String playlistName, String playlistType, List<MusicEntity> entityList) {
        // With a null or empty list, the cover stays "" and the size stays 0. Three tracks, for
        // example, give size 3 and the first track's thumbnail.
        String cover = "";
        int size = 0;

        if (entityList != null && !entityList.isEmpty()) {
            size = entityList.size();
            cover = entityList.get(0).getThumbnailURL();
        }

        getDataRepo().createPlaylist(playlistName, cover, "", "", size, null, playlistType)
                .flatMap((playlistId) -> {

                    // This blocking read is acceptable because the chain is subscribed on the IO
                    // scheduler.
                    PlaylistEntity entity = getDataRepo().getPlaylistSync(playlistId);

                    if (entityList != null && !entityList.isEmpty()) {
                        return getDataRepo().appendToPlaylist(entity, entityList);
                    } else {
                        // With no tracks, the new id is emitted so the subscriber still sees
                        // success.
                        return Maybe.just(playlistId);
                    }

                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe((obj) -> {
                    showToastMessage(R.string.add_success);
                    dismissDialog();
                }, (e) -> {
                    // Only an SQLiteConstraintException whose message mentions UNIQUE gets the
                    // "already exists" toast. Every other error gets the generic failure toast and
                    // a printed stack trace.
                    if (e.getMessage() != null && e.getMessage().contains("UNIQUE") && e instanceof SQLiteConstraintException) {
                        showToastMessage(R.string.collect_existed);
                    } else {
                        showToastMessage(R.string.add_fail);
                        e.printStackTrace();
                    }
                    dismissDialog();
                });


    }

    public void updatePlaylist(PlaylistEntity entity, String title) {
        // The title changes in memory before the save, so the entity keeps it even if the save
        // fails.
        entity.setTitle(title);

        getDataRepo().updatePlaylist(entity)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(() -> {
                    showToastMessage(R.string.add_success);
                    dismissDialog();
                }, (e) -> {
                    showToastMessage(R.string.add_fail);
                    dismissDialog();
                    e.printStackTrace();
                });
    }
}
