/*
 * Declares the Room database holding the app metadata and download stream tables, and hands out
 * one shared instance. getInstance builds it on the first call under a lock and returns the same
 * object afterwards. The database file lives at a fixed path under external storage, as a hidden
 * file inside a directory named by the app id literal.
 */
package com.project.gugu.music.mvvm.data.persistence;

import android.content.Context;
import android.os.Environment;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.io.File;

@Database(entities = {
        AppMetadataEntity.class,
        DownloadStreamEntity.class,
}, version = 1, exportSchema = true)
public abstract class PersistenceDatabase extends RoomDatabase {
    private static final String TAG = "PersistenceDatabase";

    private static volatile PersistenceDatabase INSTANCE;
    public abstract AppMetadataDao appMetadataDao();

    public abstract DownloadStreamDao downloadStreamDao();

    // Computed once when the class loads, so the path reflects external storage as it was then.
    private static final String APP_PATH =
        Environment.getExternalStorageDirectory().getPath() + File.separator + "com.freemusic.offline.us";
    private final static String DATABASE_PATH = APP_PATH + File.separator + ".persistence.db";
    private static final Object sLock = new Object();
    public static PersistenceDatabase getInstance(final Context context) {
        synchronized (sLock) {
            if (INSTANCE == null) {
                // The application context keeps the singleton from holding an Activity. The
                // absolute path is used as the file location instead of a name in the app's
                // database directory. build does not open the file; it opens on the first query.
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(), PersistenceDatabase.class,
                    DATABASE_PATH)
                        .build();
            }

            return INSTANCE;
        }
    }

}
