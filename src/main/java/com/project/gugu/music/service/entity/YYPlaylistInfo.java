/*
 * Carries a playlist's display data (cover, text, owner, counts, source, creation time). It can be
 * built from explicit values, from a short set of values, or from a stored PlaylistEntity, which
 * is mapped field by field. Fields a constructor does not set keep their Java defaults (null or
 * 0).
 */
package com.project.gugu.music.service.entity;

import com.project.gugu.music.service.database.collect.model.PlaylistEntity;

public class YYPlaylistInfo {

    private String coverUrl;
    private String description;
    private String id;
    private String name;
    private String owner;
    /**
     * Number of tracks; the entity constructor fills it from getStream_count.
     */
    private long songNum;
    private long playedCount;
    private int permission;
    private int source;
    private long createTime;

    /**
     * Parameter order differs from the field order: playedCount comes before songNum, and both are
     * long, so swapping them still compiles.
     */
    public YYPlaylistInfo(String coverUrl, String description, String id, String name, String owner,
                          long playedCount, long songNum, int permission, int source,long createTime) {
        this.coverUrl = coverUrl;
        this.description = description;
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.playedCount = playedCount;
        this.songNum = songNum;
        this.permission = permission;
        this.source = source;
        this.createTime=createTime;
    }

    /**
     * Arguments start with name, then id, then coverUrl. description and owner stay null, and
     * playedCount, permission and createTime stay 0.
     */
    public YYPlaylistInfo(String name, String id, String coverUrl, long songNum, int source) {
        this.coverUrl = coverUrl;
        this.id = id;
        this.name = name;
        this.songNum = songNum;
        this.source = source;
    }

    /**
     * getCreationDate() and getPlaylist_type() must be non-null, since a method is called on each.
     * createTime becomes the epoch milliseconds from Date.getTime. playedCount and permission stay
     * 0.
     */
    public YYPlaylistInfo(PlaylistEntity entity){
        this.coverUrl = entity.getThumbnailURL();
        this.description = entity.getDescribe();
        this.id = entity.getPlaylist_id();
        this.name = entity.getTitle();
        this.owner = entity.getUser_id();
        this.songNum = entity.getStream_count();
        this.createTime = entity.getCreationDate().getTime();
        // Type "2" maps to source 1 and "3" to source 0. Any other type also leaves source at its
        // default 0, so it cannot be told apart from "3".
        if (entity.getPlaylist_type().equals("2")){
            this.source = 1;
        }else if (entity.getPlaylist_type().equals("3")){
            this.source = 0;
        }
    }



    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public long getPlayedCount() {
        return playedCount;
    }

    public void setPlayedCount(long playedCount) {
        this.playedCount = playedCount;
    }

    public long getSongNum() {
        return songNum;
    }

    public void setSongNum(long songNum) {
        this.songNum = songNum;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
