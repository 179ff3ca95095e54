/*
 * Declares the Room queries on the app_metadata table. These are an insert that replaces a row
 * with the same key, an update that aborts on a constraint conflict, deletes by app id or of every
 * row, and two reads keyed by app id. The reads are reactive: a Flowable of matching rows, and a
 * Single holding just the device id.
 */
package com.project.gugu.music.mvvm.data.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface AppMetadataDao {
    @Insert(onConflict = REPLACE)
    long insert(AppMetadataEntity appMetadata);

    @Update(onConflict = OnConflictStrategy.ABORT)
    int update(AppMetadataEntity metadata);

    @Query("DELETE FROM app_metadata WHERE app_id = :appId")
    void deleteApp(String appId);

    @Query("DELETE FROM app_metadata")
    void deleteAllApps();

    @Query("SELECT * FROM app_metadata WHERE app_id = :appId")
    Flowable<List<AppMetadataEntity>> getApp(final String appId);

    @Query("SELECT deviceId FROM app_metadata WHERE app_id = :appId")
    Single<String> getDeviceId(final String appId);
}
