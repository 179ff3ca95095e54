/*
 * Mutable holder for a user's playlist sync payload, filled through setters and written out whole
 * by toJson. Gson uses the field names as JSON keys, so renaming a field changes the JSON that is
 * produced.
 */
package com.project.gugu.music.service.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * A user's playlists as synced with the backend: the favorite list, the own lists and the
 * collected lists, under one version.
 */
public class MyPlaylistsModel {
    private String uid;
    /**
     * Version sent along with the lists; it is 0 until setPlaylistVer is called.
     */
    private long playlistVer;
    private YYPlaylist favorite;
    private List<YYPlaylist> songlists;
    private List<YYPlaylistInfo> collections;

    /**
     * Nested YYPlaylist and YYPlaylistInfo objects are serialised recursively. Under Gson's
     * default settings, null fields are left out of the output.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getPlaylistVer() {
        return playlistVer;
    }

    public void setPlaylistVer(long playlistVer) {
        this.playlistVer = playlistVer;
    }

    public YYPlaylist getFavorite() {
        return favorite;
    }

    public void setFavorite(YYPlaylist favorite) {
        this.favorite = favorite;
    }

    public List<YYPlaylist> getSonglists() {
        return songlists;
    }

    public void setSonglists(List<YYPlaylist> songlists) {
        this.songlists = songlists;
    }

    public List<YYPlaylistInfo> getCollections() {
        return collections;
    }

    public void setCollections(List<YYPlaylistInfo> collections) {
        this.collections = collections;
    }
}
