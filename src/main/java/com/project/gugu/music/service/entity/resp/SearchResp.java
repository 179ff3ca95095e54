/*
 * One page of search hits, held as YYPlaylist.SongsBean songs, with an int hasMore flag beside
 * them.
 */
package com.project.gugu.music.service.entity.resp;

import com.project.gugu.music.service.entity.YYPlaylist;

import java.util.List;

public class SearchResp {
    private int hasMore;
    private List<YYPlaylist.SongsBean> songs;

    public int getHasMore() {
        return hasMore;
    }

    public List<YYPlaylist.SongsBean> getSongs() {
        return songs;
    }
}
