package com.project.gugu.music.service.entity;

import java.util.List;

/**
 * A backend playlist with one page of its songs. id is the local row id when the app builds one
 * for upload.
 */
public class YYPlaylist {
    private long id;
    private YYPlaylistInfo infos;
    private List<SongsBean> songs;
    private int hasMore;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public YYPlaylistInfo getInfos() {
        return infos;
    }

    public void setInfos(YYPlaylistInfo infos) {
        this.infos = infos;
    }

    public List<SongsBean> getSongs() {
        return songs;
    }

    public void setSongs(List<SongsBean> songs) {
        this.songs = songs;
    }

    public int getHasMore() {
        return hasMore;
    }

    /**
     * A song: sid is the video id; url (the audio file) is set for free tracks; duration in seconds.
     */
    public static class SongsBean {
        private String sid;
        private String title;
        private String singer;
        private String cover;
        private long duration;
        private String url;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getTitle() {
            return title;
        }

        public String getSinger() {
            return singer;
        }

        public String getCover() {
            return cover;
        }

        public long getDuration() {
            return duration;
        }

        public String getUrl() {
            return url;
        }
    }
}
