/*
 * Declares Room access to local_playlist_stream_join, which links a playlist id to a stream id
 * with a position index and a creation time. upsert inserts with conflicts ignored and then
 * updates, inside one transaction. getLocalStreamsOf joins a playlist's links with streams and
 * with finished downloads, in index order. getMaximumIndexOf reports the highest index in use, or
 * -1 for a playlist with no links.
 */
package com.project.gugu.music.service.database.stream.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.project.gugu.music.service.database.BasicDao;
import com.project.gugu.music.service.database.stream.model.LocalPlaylistStreamEntity;
import com.project.gugu.music.service.entity.DownloadInfoModel;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public abstract class LocalPlaylistStreamDao implements BasicDao<LocalPlaylistStreamEntity> {

    @Override
    @Query("SELECT * FROM local_playlist_stream_join")
    public abstract Flowable<List<LocalPlaylistStreamEntity>> getAll();

    /* Inserts the row if it is missing, then updates it */
    @Transaction
    @Override
    public long upsert(LocalPlaylistStreamEntity localPlaylistStreamEntity) {
        // The ignored insert leaves an existing link alone, so the update is the step that writes
        // its values. The value returned is the update's row count, not a row id.
        silentInsertInternal(localPlaylistStreamEntity);
        return update(localPlaylistStreamEntity);
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract Long silentInsertInternal(LocalPlaylistStreamEntity stream);

    @Query("DELETE FROM local_playlist_stream_join")
    public abstract int deleteAll();


    /**
     * A stream appears only if it has a stream_downloaded row marked 1. The playlist filter sits
     * inside the second subquery, so the join sees only this playlist's links.
     */
    @Query("SELECT  uid, title, channel_title, video_id, thumbnail_url, duration, stream_id, creation_at, stream_format, stream_resolution, stream_size, stream_url, stream_url_local, stream_is_downloaded, `index` " +
            "FROM streams " +
            "INNER JOIN " +
            "(SELECT stream_id, stream_format, stream_resolution, stream_size, stream_url, stream_url_local, stream_is_downloaded  " +
            "FROM stream_downloaded " +
            "WHERE stream_is_downloaded = 1 ) " +
            "ON uid = stream_id " +
            "INNER JOIN " +
            "(SELECT playlist_stream_id, creation_at, `index`  " +
            "FROM local_playlist_stream_join " +
            "WHERE playlist_id = :playlistId) " +
            "ON uid = playlist_stream_id ORDER BY `index` ASC")
    public abstract Flowable<List<DownloadInfoModel>> getLocalStreamsOf(long playlistId);


    /**
     * Get playlist stream count
     */
    @Query("SELECT COUNT(playlist_stream_id) FROM local_playlist_stream_join" + " WHERE playlist_id = :playlistId")
    public abstract int getPlaylistStreamCount(long playlistId);

    /**
     * MAX gives NULL for a playlist without links, and COALESCE turns that NULL into -1.
     */
    @Query("SELECT COALESCE(MAX(`index`), -1) FROM local_playlist_stream_join" + " WHERE playlist_id = :playlistId")
    public abstract Flowable<Integer> getMaximumIndexOf(long playlistId);

    /**
     * Removes every link of one playlist; the streams rows themselves are left in place.
     */
    @Query("DELETE FROM local_playlist_stream_join" + " WHERE playlist_id = :playlistId")
    public abstract void deleteBatch(long playlistId);

    /**
     * Matches on the playlist and stream pair and returns how many links were removed, which is 0
     * when none matched.
     */
    @Query("DELETE FROM local_playlist_stream_join" +
            " WHERE playlist_id = :playlistId AND playlist_stream_id= :streamId")
    public abstract int deletePlaylistItem(long playlistId, long streamId);

}
