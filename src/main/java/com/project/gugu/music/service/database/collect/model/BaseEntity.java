/*
 * Stores the row id and an optional creation date, and reads and writes them as the first two
 * longs of a parcel. Subclasses must call super(in) and super.writeToParcel before they handle
 * their own fields, so both sides stay aligned.
 */
package com.project.gugu.music.service.database.collect.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * Row id and creation date shared by playlists and their items.
 */
public abstract class BaseEntity implements Parcelable, Serializable {
    private long id;
    private Date creationDate;

    public BaseEntity() {
    }

    public BaseEntity(Date creationDate) {
        this.creationDate = creationDate;
    }

    protected BaseEntity(Parcel in) {
        id = in.readLong();
        long time = in.readLong();
        // -1 is the value writeToParcel writes for a null date, so the sentinel here and there
        // must stay in step.
        creationDate = time == -1 ? null : new Date(time);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(creationDate == null ? -1 : creationDate.getTime());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
