package com.project.gugu.music.service.entity.resp;

import com.project.gugu.music.service.entity.YYPlaylistInfo;

import java.util.List;

/**
 * One page of playlist infos (FM tabs, Discovery grid).
 */
public class GetPlaylistsResp {
    private int hasMore;
    private List<YYPlaylistInfo> playlists;

    public int getHasMore() {
        return hasMore;
    }

    public List<YYPlaylistInfo> getPlaylists() {
        return playlists;
    }
}
