/*
 * Links one stream to one playlist, recording when it was added and its position in that playlist,
 * with constants naming the join table and its columns.
 */
package com.project.gugu.music.service.database.stream.model;

import java.util.Date;

public class LocalPlaylistStreamEntity {

    public static final String TABLE_NAME = "local_playlist_stream_join";
    public static final String JOIN_PLAYLIST_ID = "playlist_id";
    public static final String JOIN_STREAM_ID = "playlist_stream_id";
    public static final String CREATION_DATE = "creation_at";
    public static final String JOIN_INDEX = "index";

    // 歌单id
    private long playlistUid;

    // 歌曲uid
    private long streamUid;

    /**
     * Public and without accessors, unlike the other fields; the constructor takes this date from
     * the caller instead of using the current time.
     */
    public Date creationAt;

    /**
     * Position of the stream within the playlist, set at construction and changeable through
     * setIndex.
     */
    private int index;


    public LocalPlaylistStreamEntity(final long playlistUid,
                                     final long streamUid,
                                     final Date creationAt,
                                     final int index) {
        this.playlistUid = playlistUid;
        this.streamUid = streamUid;
        this.creationAt = creationAt;
        this.index = index;
    }

    public long getPlaylistUid() {
        return playlistUid;
    }

    public long getStreamUid() {
        return streamUid;
    }

    public void setPlaylistUid(long playlistUid) {
        this.playlistUid = playlistUid;
    }

    public void setStreamUid(long streamUid) {
        this.streamUid = streamUid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
