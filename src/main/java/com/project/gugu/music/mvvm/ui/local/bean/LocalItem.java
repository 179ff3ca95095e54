/*
 * Holds one row for the local music lists and reports its row kind through getItemType, which the
 * multi-item list adapter reads to pick a layout. Each constructor fills one payload field and
 * leaves the other two null, so callers read the getter that matches the type.
 */
package com.project.gugu.music.mvvm.ui.local.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.yuyakaido.android.rxmedialoader.entity.Album;
import com.yuyakaido.android.rxmedialoader.entity.Artist;
import com.yuyakaido.android.rxmedialoader.entity.Media;

/**
 * One row of the local music lists: a song (type 1), an album (2) or an artist (3).
 */
public class LocalItem implements MultiItemEntity {
    public static final int TYPE_SONG = 1;
    public static final int TYPE_ALBUM = 2;
    public static final int TYPE_ARTIST = 3;

    private final int itemType;
    private Media media;
    private Album album;
    private Artist artist;

    /**
     * Takes any itemType, not only TYPE_SONG; the album and artist fields stay null here.
     */
    public LocalItem(int itemType, Media media) {
        this.itemType = itemType;
        this.media = media;
    }

    public LocalItem(Album album) {
        this.itemType = TYPE_ALBUM;
        this.album = album;
    }

    public LocalItem(Artist artist) {
        this.itemType = TYPE_ARTIST;
        this.artist = artist;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public Media getMedia() {
        return media;
    }

    public Album getAlbum() {
        return album;
    }

    public Artist getArtist() {
        return artist;
    }
}
