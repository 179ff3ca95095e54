/*
 * List entries report one of two item types, stream or playlist.
 */
package com.project.gugu.music.mvvm.data.model;

public interface ListItem {
    enum ItemType {
        ITEM_TYPE_STREAM,
        ITEM_TYPE_PLAYLIST
    }

    ItemType getItemType();
}
