// Stands in for rxmedialoader (com.yuyakaido.android.rxmedialoader): one audio or video file from MediaStore.
package com.yuyakaido.android.rxmedialoader.entity;

public class Media {
    public long id;
    public String path;
    public String displayName;
    public String artist;
    /** Last change, in milliseconds. */
    public long modified;
    /** Length, in milliseconds. */
    public long duration;
    public long size;
}
