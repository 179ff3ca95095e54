/*
 * Holds one downloaded-stream row: the stream uid it belongs to, the media format, resolution,
 * size text, remote and local URLs, a downloaded flag, a creation time and a position index. The
 * string constants give the table and column names for these values. Either constructor stamps the
 * creation time with the current clock, while the index stays at 0 until setIndex is called.
 */
package com.project.gugu.music.service.database.stream.model;

import com.project.gugu.music.service.entity.DownloadInfoModel;

import java.util.Date;

public class DownloadedStreamEntity {

    /**
     * Table and column names used when this row is stored; JOIN_INDEX has the same text, "index",
     * as the playlist join table's index column.
     */
    public static final String TABLE_NAME = "stream_downloaded";
    public static final String STREAM_FORMAT = "stream_format";
    public static final String STREAM_RESOLUTION = "stream_resolution";
    public static final String STREAM_SIZE = "stream_size";
    public static final String STREAM_URL = "stream_url";
    public static final String STREAM_URL_LOCAL = "stream_url_local";
    public static final String STREAM_IS_DOWNLOADED = "stream_is_downloaded";
    public static final String JOIN_STREAM_ID = "stream_id";
    public static final String JOIN_INDEX = "index";


    /**
     * Uid of the stream this record is attached to, as passed in by the caller.
     */
    private long streamUid;

    private String format;

    private String resolution;

    /**
     * Size is kept as text exactly as given; nothing here parses it into a byte count.
     */
    private String size;

    private String streamUrl;

    private String localUrl;

    /**
     * Starts false, but both constructors overwrite it with the supplied value.
     */
    private boolean isDownloaded = false;

    private Date creationAt;

    private int index;



    /**
     * Copies every download field out of the model; a null model throws NullPointerException at
     * the first getter. The model's title and video id are not kept in this row.
     */
    public DownloadedStreamEntity(final long streamUid,
                                  final DownloadInfoModel model) {
        this.streamUid = streamUid;
        this.format = model.getFormat();
        this.resolution = model.getResolution();
        this.size = model.getSize();
        this.streamUrl = model.getStreamUrl();
        this.localUrl = model.getLocalUrl();
        this.isDownloaded = model.isDownloaded();
        // The timestamp is the moment this object is built, not when any file transfer finished.
        this.creationAt = new Date();
    }


    /**
     * Field-by-field form of the model constructor; each value is stored as passed, nulls
     * included.
     */
    public DownloadedStreamEntity(final long streamUid,
                                  final String format,
                                  final String resolution,
                                  final String size,
                                  final String streamUrl,
                                  final String localUrl,
                                  final boolean isDownloaded) {
        this.streamUid = streamUid;
        this.format = format;
        this.resolution = resolution;
        this.size = size;
        this.streamUrl = streamUrl;
        this.localUrl = localUrl;
        this.isDownloaded = isDownloaded;
        this.creationAt = new Date();
    }


    public long getStreamUid() {
        return streamUid;
    }

    public void setStreamUid(long streamUid) {
        this.streamUid = streamUid;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public Date getCreationAt() {
        return creationAt;
    }

    public void setCreationAt(Date creationAt) {
        this.creationAt = creationAt;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
