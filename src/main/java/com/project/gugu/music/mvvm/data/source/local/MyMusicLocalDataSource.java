/*
 * Gives the app one shared local data source over AppDatabase, for playlists, their tracks and the
 * search history. Callers either take the DAOs directly or use the wrapper methods. The wrappers
 * that write return an RxJava Single or Completable subscribed on the io scheduler, so the
 * database work runs off the caller's thread and only once something subscribes.
 */
package com.project.gugu.music.mvvm.data.source.local;

import androidx.lifecycle.LiveData;

import com.project.gugu.music.mvvm.data.source.MyMusicDataSource;
import com.project.gugu.music.service.database.AppDatabase;
import com.project.gugu.music.service.database.collect.dao.CollectListItemDao;
import com.project.gugu.music.service.database.collect.dao.CreatedCollectListDao;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.database.history.model.SearchHistoryEntry;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The local database: playlists, their tracks and the search history.
 */
public class MyMusicLocalDataSource implements MyMusicDataSource {
    private static volatile MyMusicLocalDataSource INSTANCE;

    private final AppDatabase mDatabase;

    private MyMusicLocalDataSource(AppDatabase database) {
        mDatabase = database;
    }

    /**
     * Double-checked locking on the volatile field creates one instance. The database passed to
     * any later call is ignored, because the first instance keeps the database it was built with.
     */
    public static MyMusicLocalDataSource getInstance(AppDatabase database) {
        if (INSTANCE == null) {
            synchronized (MyMusicLocalDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MyMusicLocalDataSource(database);
                }
            }
        }
        return INSTANCE;
    }

    public AppDatabase getDatabase() {
        return mDatabase;
    }

    public CreatedCollectListDao getPlaylistDao() {
        return mDatabase.playlistDao();
    }

    public CollectListItemDao getStreamDao() {
        return mDatabase.collectListItemDao();
    }

    public LiveData<List<SearchHistoryEntry>> getAllQueries() {
        return mDatabase.searchHistoryDao().getAll();
    }

    public Single<Integer> deleteSearchHistory(String query) {
        return Single.fromCallable(() -> mDatabase.searchHistoryDao().deleteAllWhereQuery(query))
                .subscribeOn(Schedulers.io());
    }

    /**
     * A query searched again moves to the top instead of being stored twice.
     */
    public Single<Long> onSearched(String query) {
        // The lookup and the update-or-insert run inside one database transaction so they are
        // applied together. A repeated query keeps its row id and only gets a new date; a new
        // query returns the id that insert reports.
        return Single.fromCallable(() -> mDatabase.runInTransaction(() -> {
            SearchHistoryEntry entry = mDatabase.searchHistoryDao().getEntry(query);
            if (entry != null) {
                entry.setCreationDate(new Date());
                mDatabase.searchHistoryDao().update(entry);
                return entry.getId();
            }
            return mDatabase.searchHistoryDao().insert(new SearchHistoryEntry(new Date(), query));
        })).subscribeOn(Schedulers.io());
    }

    public Flowable<List<PlaylistEntity>> rx_getPlaylists(String title, String uid, String type) {
        // The DAO filters by title and type only; the user match happens in memory on each
        // emission of the Flowable. uid must not be null, since equals is called on it, and
        // playlists whose user id is null are left out.
        return getPlaylistDao().getPlaylistByTitleType(title, type).map(playlists -> {
            List<PlaylistEntity> result = new ArrayList<>();
            for (PlaylistEntity playlist : playlists) {
                if (uid.equals(playlist.getUser_id())) result.add(playlist);
            }
            return result;
        });
    }

    /**
     * Returns the DAO result directly; no scheduler or Rx wrapper is applied here, unlike the
     * write methods.
     */
    public MusicEntity rx_getItem(long playlistId, String videoId) {
        return getStreamDao().rx_getItem(playlistId, videoId);
    }

    @Override
    public Completable updatePlaylist(PlaylistEntity playlist) {
        return Completable.fromAction(() -> getPlaylistDao().update(playlist))
                .subscribeOn(Schedulers.io());
    }
}
