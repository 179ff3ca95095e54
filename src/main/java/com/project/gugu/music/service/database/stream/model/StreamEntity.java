package com.project.gugu.music.service.database.stream.model;

/**
 * Row of the v1 streams table, keyed by uid and looked up by video id.
 */
public class StreamEntity {
    public static final String TABLE_NAME = "streams";
    public static final String STREAM_ID = "uid";
    public static final String VIDEO_ID = "video_id";
    public static final String TITLE = "title";
    public static final String CHANNEL_TITLE = "channel_title";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String DURATION = "duration";

    private long uid = 0;
    private String videoId;
    private String title;
    private String channelTitle;
    private String thumbnailUrl;
    private long duration;

    public StreamEntity(String videoId, String title, String channelTitle, String thumbnailUrl,
                        long duration) {
        this.videoId = videoId;
        this.title = title;
        this.channelTitle = channelTitle;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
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

    public String getTitle() {
        return title;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getDuration() {
        return duration;
    }
}
