package com.project.gugu.music.service.database.stream.model;

/**
 * Row of the v1 streams table, keyed by uid and looked up by video id.
 */
public class StreamEntity {
    private long uid = 0;
    private String videoId;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getVideoId() {
        return videoId;
    }
}
