/*
 * Defines the app_metadata table row: the app id as the non-null primary key, a device id, and a
 * firstReq flag that starts as true. Room builds rows with the two-argument constructor and then
 * calls setFirstReq. The one-argument constructor, which Room ignores, fills in a fixed app id.
 */
package com.project.gugu.music.mvvm.data.persistence;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = AppMetadataEntity.TABLE_NAME)
public class AppMetadataEntity {
    /**
     * Column and table names are constants so the annotations share one spelling. The DAO's SQL
     * strings spell them out separately and must match.
     */
    public static final String APP_ID = "app_id";
    public static final String DEVICE_ID = "deviceId";
    public static final String FIRST_REQ = "firstReq";
    public static final String TABLE_NAME = "app_metadata";

    @ColumnInfo(name = APP_ID)
    @PrimaryKey
    @NonNull
    private String appId;

    @ColumnInfo(name = DEVICE_ID)
    private String deviceId;

    @ColumnInfo(name = FIRST_REQ)
    private boolean firstReq = true;

    public AppMetadataEntity(String appId, String deviceId) {
        this.appId = appId;
        this.deviceId = deviceId;
    }
    @Ignore
    public AppMetadataEntity(String deviceId) {
        this("com.freemusic.offline.us", deviceId);
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isFirstReq() {
        return firstReq;
    }

    public void setFirstReq(boolean firstReq) {
        this.firstReq = firstReq;
    }

}
