/*
 * Declares Room queries over the stream_downloaded table, whose stream_id refers to the uid of a
 * row in streams. Writes go through upsert, which inserts with conflicts ignored and then updates,
 * both inside one transaction. Reads either return a Flowable that emits again whenever the
 * observed tables change, or return at once on the calling thread. Lookups by video id join
 * streams on stream_id = uid, since download rows hold only the stream id.
 */
package com.project.gugu.music.service.database.stream.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.project.gugu.music.service.database.BasicDao;
import com.project.gugu.music.service.database.stream.model.DownloadedStreamEntity;
import com.project.gugu.music.service.entity.DownloadInfoModel;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public abstract class DownloadedStreamDao implements BasicDao<DownloadedStreamEntity> {
    @Override
    @Query("SELECT * FROM stream_downloaded")
    public abstract Flowable<List<DownloadedStreamEntity>> getAll();

    /* Inserts the row if it is missing, then updates it */
    @Transaction
    @Override
    public long upsert(DownloadedStreamEntity downloadedStreamEntity) {
        // Under IGNORE, an entity whose key already exists is skipped here, and the update below
        // writes its current values. A new entity is inserted and then updated with the same
        // values, and the transaction makes both steps one unit.
        silentInsertInternal(downloadedStreamEntity);
        return update(downloadedStreamEntity);
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void silentInsertInternal(DownloadedStreamEntity stream);

    @Query("DELETE FROM stream_downloaded")
    public abstract int deleteAll();

    @Query("DELETE FROM stream_downloaded WHERE stream_id = :streamId")
    public abstract int deleteStream(long streamId);

    /**
     * Yields null when no streams row has that video id, which is why the result is a boxed Long.
     */
    @Query("SELECT uid FROM streams WHERE video_id = :videoId")
    public abstract Long getStreamIdInternal(String videoId);

    @Query("SELECT * FROM stream_downloaded WHERE stream_id = :streamId")
    public abstract Flowable<List<DownloadedStreamEntity>> getStream(long streamId);

    /**
     * The argument is matched against the video_id column of the joined streams row.
     */
    @Query("SELECT * FROM stream_downloaded  INNER JOIN streams ON+ uid = stream_id WHERE video_id = :videoUrl")
    public abstract Flowable<List<DownloadedStreamEntity>> getStream(String videoUrl);

    /**
     * Both filters must hold, so a stream id that belongs to another video yields an empty list.
     */
    @Query("SELECT * FROM stream_downloaded INNER JOIN streams ON+ uid = stream_id WHERE video_id = :videoId AND stream_id = :streamId")
    public abstract Flowable<List<DownloadedStreamEntity>> getStream(long streamId, String videoId);

    /**
     * Joins download rows with streams on stream_id = uid and adds only video_id.
     * getDownloadedInfos below runs the same join but also takes title and channel_title.
     */
    @Query("SELECT * FROM(" + "SELECT stream_id, stream_format, stream_resolution, stream_size, stream_url, stream_url_local, stream_is_downloaded, stream_progress FROM stream_downloaded ) " +
            "INNER JOIN " + "(SELECT uid, video_id FROM" + " streams) " + "ON stream_id  = uid")
    public abstract Flowable<List<DownloadInfoModel>> getDownloadInfoModels();

    @Query("SELECT * FROM(" + "SELECT stream_id, stream_format, stream_resolution, stream_size, stream_url, stream_url_local, stream_is_downloaded, stream_progress FROM stream_downloaded ) " +
            "INNER JOIN " + "(SELECT uid, video_id, title, channel_title FROM" + " streams) " + "ON stream_id  = uid")
    public abstract Flowable<List<DownloadInfoModel>> getDownloadedInfos();

    /**
     * Same join as getDownloadedInfos, narrowed to one video id and observed as a list.
     */
    @Query("SELECT * FROM(" + "SELECT stream_id, stream_format, stream_resolution, stream_size, stream_url, stream_url_local, stream_is_downloaded, stream_progress FROM stream_downloaded ) " +
            "INNER JOIN " + "(SELECT uid, video_id, title, channel_title FROM" + " streams) " + "ON stream_id  = uid WHERE video_id = :videoId")
    public abstract Flowable<List<DownloadInfoModel>> getDownloadInfo(String videoId);

    /**
     * Same query as getDownloadInfo, but it is read once on the calling thread and returns a
     * single model instead of a list.
     */
    @Query("SELECT * FROM(" + "SELECT stream_id, stream_format, stream_resolution, stream_size, stream_url, stream_url_local, stream_is_downloaded, stream_progress FROM stream_downloaded ) " +
            "INNER JOIN " + "(SELECT uid, video_id, title, channel_title FROM" + " streams) " + "ON stream_id  = uid WHERE video_id = :videoId")
    public abstract DownloadInfoModel getDownloadInfoByVideoId(String videoId);

    /**
     * Removes the same rows as deleteStream, but it reports no count.
     */
    @Query("DELETE FROM stream_downloaded WHERE stream_id = :streamId")
    public abstract void deleteBatch(long streamId);

    /**
     * Yields 1 when at least one row has stream_is_downloaded = 1 and 0 otherwise, so the result
     * is a flag rather than a number of downloads.
     */
    @Query("SELECT CASE WHEN EXISTS (SELECT stream_id  FROM stream_downloaded WHERE stream_is_downloaded = 1) THEN 1 WHEN NOT EXISTS (SELECT stream_id  FROM stream_downloaded WHERE stream_is_downloaded = 1) THEN 0 END")
    public abstract int getDownloadedNumber();
}
