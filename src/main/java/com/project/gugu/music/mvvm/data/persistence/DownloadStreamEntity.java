/*
 * Describes one row of `download_stream`. Each field maps to a column through the shared name
 * constants, and an index makes `service_id` unique. The data fields stay fixed after construction
 * except size, state and the database key.
 */
package com.project.gugu.music.mvvm.data.persistence;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.project.gugu.music.service.entity.DownloadInfoModel;

/**
 * A download started through the app: the video, its file and Aria's state for it.
 */
@Entity(tableName = DownloadStreamEntity.TABLE_NAME,
        indices = {@Index(value = {DownloadStreamEntity.SERVICE_ID}, unique = true)})
public class DownloadStreamEntity {
    // The table and column names are kept as constants so the annotations and the unique index use
    // exactly the same strings.
    public static final String TABLE_NAME = "download_stream";
    public static final String LOCAL_ID = "local_id";
    public static final String SERVICE_ID = "service_id";
    public static final String LOCAL_FILEPATH = "local_filepath";
    public static final String LOCAL_TITLE = "local_title";
    public static final String CHANNEL_TITLE = "channel_title";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String STREAM_URL = "stream_url";
    public static final String FORMAT = "format";
    public static final String FILE_SIZE = "file_size";
    public static final String STATE = "state";

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = LOCAL_ID)
    private long uid = 0;
    @ColumnInfo(name = SERVICE_ID)
    private String videoId;
    @ColumnInfo(name = LOCAL_FILEPATH)
    private String filePath;
    @ColumnInfo(name = LOCAL_TITLE)
    private String title;
    @ColumnInfo(name = CHANNEL_TITLE)
    private String channelTitle;
    @ColumnInfo(name = THUMBNAIL_URL)
    private String thumbnailUrl;
    @ColumnInfo(name = STREAM_URL)
    private String streamUrl;
    @ColumnInfo(name = FORMAT)
    private String format;
    @ColumnInfo(name = FILE_SIZE)
    private long fileSize;
    @ColumnInfo(name = STATE)
    private int state;

    // The DAO builds rows read from the table through this constructor. It takes every column
    // except `local_id`.
    public DownloadStreamEntity(String videoId, String filePath, String title, String channelTitle,
                                String thumbnailUrl, String streamUrl, String format,
                                long fileSize, int state) {
        this.videoId = videoId;
        this.filePath = filePath;
        this.title = title;
        this.channelTitle = channelTitle;
        this.thumbnailUrl = thumbnailUrl;
        this.streamUrl = streamUrl;
        this.format = format;
        this.fileSize = fileSize;
        this.state = state;
    }

    @Ignore
    public DownloadStreamEntity(DownloadInfoModel model, long fileSize, int state) {
        this(model.getVideoId(), model.getLocalUrl(), model.getTitle(), model.getChannelTitle(),
                model.getThumbnailURL(), model.getStreamUrl(), model.getFormat(), fileSize, state);
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getFormat() {
        return format;
    }

    public long getFileSize() {
        return fileSize;
    }

    // Besides uid, size and state are the only fields that can change after construction, and
    // `downloadTaskComplete` sets both before an update.
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
