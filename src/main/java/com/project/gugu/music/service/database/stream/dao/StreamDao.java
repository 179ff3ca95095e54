/*
 * Declares Room access to the streams table, where each row has a uid and a video_id. upsert is
 * keyed on video_id: it looks up the uid and then either inserts or updates, within one
 * transaction. The delete queries remove streams that are no longer referenced, either by any
 * history, state or playlist row, or by any playlist other than the given one.
 */
package com.project.gugu.music.service.database.stream.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.project.gugu.music.service.database.BasicDao;
import com.project.gugu.music.service.database.stream.model.StreamEntity;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public abstract class StreamDao implements BasicDao<StreamEntity> {


    @Override
    @Query("SELECT * FROM streams")
    public abstract Flowable<List<StreamEntity>> getAll();

    /* Updates the stream with the same video id if present, otherwise inserts it */
    @Transaction
    @Override
    public long upsert(StreamEntity streamEntity) {
        // If no row has this video id, the lookup gives null, so the entity is inserted and its
        // new row id is returned. If uid 7 exists, it is copied onto the entity so the update
        // matches that row, and 7 is returned.
        Long streamUid = getStreamIdInternal(streamEntity.getVideoId());
        if (streamUid == null) {
            return insert(streamEntity);
        } else {
            streamEntity.setUid(streamUid);
            update(streamEntity);
            return streamUid;
        }
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void silentInsertAllInternal(List<StreamEntity> stream);

    /**
     * A stream is kept if any play history, stream state or playlist link row refers to its uid.
     * LIMIT 1 stops each lookup at the first reference.
     */
    @Query("DELETE FROM streams WHERE (SELECT uid FROM streams_play_history WHERE stream_id = uid LIMIT 1) IS NULL " +
            " AND (SELECT uid FROM stream_state WHERE stream_id = uid LIMIT 1) IS NULL " +
            " AND (SELECT playlist_id FROM local_playlist_stream_join WHERE playlist_stream_id= uid LIMIT 1) IS NULL ")
    public abstract int deleteOrphans();

    /**
     * Deletes streams linked to this playlist and to no other. With video A only in playlist 1 and
     * video B in playlists 1 and 2, deleteBatch(1) removes A alone. The query reads the link rows,
     * so it removes nothing if the playlist's links were deleted first.
     */
    @Query("DELETE FROM streams WHERE video_id IN (SELECT video_id  FROM streams INNER JOIN local_playlist_stream_join ON uid = playlist_stream_id" +
            " WHERE playlist_id = :playlistId EXCEPT  SELECT video_id  FROM streams INNER JOIN local_playlist_stream_join ON uid = playlist_stream_id" +
            " WHERE playlist_id != :playlistId)")
    public abstract void deleteBatch(long playlistId);

    /**
     * Returns at most one stream: the playlist entry with the highest index.
     */
    @Query("SELECT * FROM streams INNER JOIN local_playlist_stream_join ON uid = playlist_stream_id" +
            " WHERE playlist_id = :playlistId" +
            " ORDER BY `index` DESC LIMIT 1")
    public abstract Flowable<List<StreamEntity>> getStream(long playlistId);

    /**
     * Yields null when no row has this video id, and that null selects upsert's insert branch.
     */
    @Query("SELECT uid FROM streams WHERE video_id = :videoId")
    public abstract Long getStreamIdInternal(String videoId);

}
