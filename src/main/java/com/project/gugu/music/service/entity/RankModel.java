/*
 * One page of ranked playlists; hasMore is an int flag, not a boolean.
 */
package com.project.gugu.music.service.entity;

import java.util.List;

public class RankModel {
    private int hasMore;
    private List<YYPlaylist> songListVos;

    public int getHasMore() {
        return hasMore;
    }

    public List<YYPlaylist> getSongListVos() {
        return songListVos;
    }
}
