// Stands in for rxmedialoader (com.yuyakaido.android.rxmedialoader): a MediaStore bucket (folder).
package com.yuyakaido.android.rxmedialoader.entity;

public class Folder {
    public long id;
}
