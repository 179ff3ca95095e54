package com.project.gugu.music.service.entity;

import java.util.List;

/**
 * The Discovery page's extras: the carousel and the hot, latest and weekly-top playlists.
 */
public class OtherPlaylistModel {
    private List<SlideShowVO> slideShows;
    private YYPlaylistInfo hotPlaylist;
    private YYPlaylistInfo latestPlaylist;
    private YYPlaylistInfo weekTopList;

    public List<SlideShowVO> getSlideShows() {
        return slideShows;
    }

    public YYPlaylistInfo getHotPlaylist() {
        return hotPlaylist;
    }

    public YYPlaylistInfo getLatestPlaylist() {
        return latestPlaylist;
    }

    public YYPlaylistInfo getWeekTopList() {
        return weekTopList;
    }

    /**
     * A carousel page. type 0: extraData is a video id to play; 1: a video-service playlist id;
     * 2: an ad; 3: a web link.
     */
    public static class SlideShowVO {
        private int type;
        private String title;
        private String imgUrl;
        private String extraData;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getExtraData() {
            return extraData;
        }
    }
}
