/*
 * Describes one downloadable or downloaded track: the stream and local file locations, media
 * format details, display text, and its place in a playlist (streamUid, index, creationAt). It is
 * Serializable, so it can be passed whole as a serialized object. The constructor sets only the
 * nine String fields; ids, duration, playlist position and flags start at their defaults and are
 * set through setters afterwards.
 */
package com.project.gugu.music.service.entity;

import java.io.Serializable;
import java.util.Date;

public class DownloadInfoModel implements Serializable {
    /**
     * Public String constants that this class itself never reads; they are not tied to any field
     * here.
     */
    public static final String JOIN_INDEX = "index";
    public static final String JOIN_PLAYLIST_STREAM_ID = "playlist_stream_uid";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    /**
     * Starts at 0 and stays there until setUid is called.
     */
    private long uid = 0;
    /**
     * Starts at 0 because the constructor does not set it, as with index and duration.
     */
    private long streamUid;
    private Date creationAt;//在歌单中的添加时间
    private int index;//在歌单中的index

    private String format;
    private String resolution;
    private String size;
    private String streamUrl;
    private String localUrl;
    private String thumbnailURL;
    private String videoId;
    private String title;
    private String channelTitle;
    private long duration;
    /**
     * False until setDownloaded(true); read back through isDownloaded().
     */
    private boolean isDownloaded = false;
    /**
     * Defaults to 0; the class attaches no meaning to its values.
     */
    private int musicType = 0;

    /**
     * All nine parameters are Strings, so swapped arguments compile without error.
     */
    public DownloadInfoModel(String format, String resolution, String size, String streamUrl, String localUrl, String thumbnailURL, String videoId, String title, String channelTitle) {
        this.format = format;
        this.resolution = resolution;
        this.size = size;
        this.streamUrl = streamUrl;
        this.localUrl = localUrl;
        this.thumbnailURL = thumbnailURL;
        this.videoId = videoId;
        this.title = title;
        this.channelTitle = channelTitle;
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

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    /**
     * The field is named isDownloaded, so the parameter name differs to avoid shadowing.
     */
    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public long getStreamUid() {
        return streamUid;
    }

    public void setStreamUid(long streamUid) {
        this.streamUid = streamUid;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public int getMusicType() {
        return musicType;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }
}
