/*
 * Records a played track in a history playlist and reports the play remotely. addHistory finds the
 * first playlist matching its arguments on the io scheduler. If the same videoId is already there,
 * it refreshes that entry's creation date; otherwise it inserts a new entry, then trims the
 * playlist or updates its count. The database work runs asynchronously. logPlayEvent runs right
 * after subscribing and sends an event_play request only when AppConfig allows it.
 */
package com.project.gugu.music.service.presenter;

import android.content.Context;
import android.util.Log;

import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.data.source.local.MyMusicLocalDataSource;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.database.collect.dao.CollectListItemDao;
import com.project.gugu.music.service.database.collect.dao.CreatedCollectListDao;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HistoryPlayPresenter {

    private final String TAG = this.getClass().getSimpleName();
    MyMusicLocalDataSource dataSource;
    CollectListItemDao mStreamDao;
    CreatedCollectListDao mPlaylistDao;
    
    public HistoryPlayPresenter(Context context) {
        dataSource = Injection.provideLocalDataSource(context.getApplicationContext());
        mStreamDao = dataSource.getStreamDao();
        mPlaylistDao = dataSource.getPlaylistDao();
    }

    public void addHistory(final MusicEntity music) {

        // A new CompositeDisposable is created on each call to hold this one subscription, and
        // both the success and error callbacks dispose it.
        CompositeDisposable disposable = new CompositeDisposable();
        disposable.add(dataSource
                .rx_getPlaylists("my_history_playlist", "tryout", "4")
                .firstElement()
                .flatMap(playlistEntities -> playlistEntities.isEmpty() ? Maybe.empty() : Maybe.just(playlistEntities.get(0)))
                .flatMap(playlist -> {
                    // Reached only when a playlist was found. An empty result completes the chain
                    // without writing anything.
                    long playlistId = playlist.getId();
                    MusicEntity itemEntity = dataSource.rx_getItem(playlistId, music.getVideoId());
                    // A repeat play keeps the single existing entry and only updates its creation
                    // date, so the song is not listed twice.
                    if (itemEntity != null) {
                        itemEntity.setCreationDate(new Date());
                        return Maybe.fromCallable(() -> mStreamDao.update(itemEntity));
                    } else {
                        // A new entry is linked to the playlist ID and created with 0 as its third
                        // argument.
                        final MusicEntity newItem = new MusicEntity(music, playlist.getId(), 0);
                        return Maybe.fromCallable(() -> mStreamDao.insert(newItem))
                                .flatMap(rowId -> mStreamDao.getItemCount(playlistId).firstElement())
                                .map(count -> {
                                    Log.d(TAG, "insert item successfully:" + newItem.getId() + ", count: " + String.valueOf(count));
                                    // After the insert, the item count is read back. Above 100,
                                    // the item returned by getLastItem is deleted and stream_count
                                    // is left as it was; for example, a count of 101 deletes one
                                    // item. Otherwise stream_count is set to the count and the
                                    // playlist row is updated.
                                    if (count > 100) {
                                        MusicEntity lastItem = mStreamDao.getLastItem(playlistId);
                                        return mStreamDao.delete(lastItem);
                                    } else {
                                        playlist.setStream_count(count);
                                        return mPlaylistDao.update(playlist);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // Disposing the container ends this call's subscription once the write
                    // finishes or fails.
                    disposable.dispose();
                }, throwable -> {
                    disposable.dispose();
                }));

        // Called without waiting for the database work, so the remote event is sent even if the
        // history write fails.
        logPlayEvent(music.getVideoId());
    }

    public void logPlayEvent(String videoId) {
        
        int event_statistics = AppConfig.getInstance().getEvent_statistics();
        // The bit with value 2 in event_statistics controls play reporting. For example, a value
        // of 3 or 2 sends the event, while 1 or 0 skips it.
        if ((event_statistics & 2) == 0) return;

        Map<String, String> param = new HashMap<>();
        param.put("videoId", videoId);

        // Only the first emission is awaited. The response is ignored and errors are only printed.
        MyApplication.getRepository().getRemoteDataSource()
                .logEvent("event_play", param)
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseModel -> { }, Throwable::printStackTrace);
    }
}
