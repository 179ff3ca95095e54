/*
 * Declares Room access to the download_stream table and adds keyed upserts on top of BasicDao's
 * insert and update. Streams are matched by service_id, which holds the video id. upsert looks up
 * the stored local_id for that video id, then either inserts or copies the id onto the entity and
 * updates it. upsertAll first inserts every entity with conflicts ignored, then looks up each
 * one's id and updates them all, so existing rows get the new field values.
 */
package com.project.gugu.music.mvvm.data.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.project.gugu.music.service.database.BasicDao;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

@Dao
public abstract class DownloadStreamDao implements BasicDao<DownloadStreamEntity> {

    @Override
    @Query("SELECT * FROM download_stream")
    public abstract Flowable<List<DownloadStreamEntity>> getAll();

    @Query("SELECT * FROM download_stream WHERE local_id = :uid")
    public abstract Flowable<List<DownloadStreamEntity>> getStreamById(long uid);

    @Query("SELECT * FROM download_stream WHERE service_id = :videoId")
    public abstract Flowable<List<DownloadStreamEntity>> getStreamByVideoId(String videoId);

    @Query("SELECT * FROM download_stream WHERE local_filepath = :path")
    public abstract Flowable<List<DownloadStreamEntity>> getStreamByPath(String path);

    @Query("SELECT * FROM download_stream WHERE local_title = :title")
    public abstract Flowable<List<DownloadStreamEntity>> getStreamByTitle(String title);

    /**
     * With IGNORE, a row that collides with an existing key is skipped instead of failing the
     * whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void silentInsertAllInternal(List<DownloadStreamEntity> downloadStreams);

    @Query("DELETE FROM download_stream WHERE service_id = :videoId")
    public abstract int deleteStream(String videoId);

    /**
     * Returns null when no row has this video id; LIMIT 1 picks a single row if several share it.
     */
    @Query("SELECT local_id FROM download_stream WHERE service_id = :videoId LIMIT 1")
    abstract Long getStreamIdInternal(String videoId);

    /**
     * Updates the stream if it is already stored, inserts it otherwise.
     */
    @Override
    public long upsert(DownloadStreamEntity downloadStream) {
        Long uidCursor = getStreamIdInternal(downloadStream.getVideoId());
        final long streamUid;
        if (uidCursor == null) {
            // insert's return value becomes the result for a new stream.
            streamUid = insert(downloadStream);
        } else {
            streamUid = uidCursor;
            // Copies the stored id onto the entity so it carries the same id as the existing row
            // when update runs.
            downloadStream.setUid(streamUid);
            update(downloadStream);
        }

        return streamUid;
    }

    public List<Long> upsertAll(List<DownloadStreamEntity> downloadStreams) {
        // insert all ignoring any conflict
        silentInsertAllInternal(downloadStreams);

        final List<Long> upsertIds = new ArrayList<>(downloadStreams.size());
        for (final DownloadStreamEntity downloadStream : downloadStreams) {
            // If no row is found for a video id, the method throws before any update runs.
            final Long id = getStreamIdInternal(downloadStream.getVideoId());
            if (id == null) {
                throw new IllegalStateException("StreamID cannot be null just after insertion.");
            }

            upsertIds.add(id);
            downloadStream.setUid(id);
        }

        // update all applying changes to every field
        update(downloadStreams);

        return upsertIds;
    }

}
