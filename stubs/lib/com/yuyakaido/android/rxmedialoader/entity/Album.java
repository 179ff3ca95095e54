// Stands in for rxmedialoader (com.yuyakaido.android.rxmedialoader): a MediaStore album, passed in Intent extras.
package com.yuyakaido.android.rxmedialoader.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Album implements Parcelable {
    public long id;
    public String name;
    public String album_art;

    public Album(long id, String name, String albumArt) {
        this.id = id;
        this.name = name;
        this.album_art = albumArt;
    }

    protected Album(Parcel in) {
        this(in.readLong(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(album_art);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
