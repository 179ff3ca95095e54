/*
 * Declares the app's Room database: one accessor per DAO and a lazily built process-wide instance
 * opened from the gugu_music.db file.
 */
package com.project.gugu.music.service.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.project.gugu.music.service.database.collect.dao.CollectListItemDao;
import com.project.gugu.music.service.database.collect.dao.CreatedCollectListDao;
import com.project.gugu.music.service.database.history.dao.SearchHistoryDao;
import com.project.gugu.music.service.database.stream.dao.DownloadedStreamDao;
import com.project.gugu.music.service.database.stream.dao.LocalPlaylistStreamDao;

/**
 * Playlists, their tracks, the search history and the v1 stream tables that the download
 * migration reads.
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * The file name Room opens; a different name opens a separate, empty database.
     */
    public static final String DATABASE_NAME = "gugu_music.db";

    private static volatile AppDatabase INSTANCE;

    public abstract CreatedCollectListDao playlistDao();

    public abstract CollectListItemDao collectListItemDao();

    public abstract SearchHistoryDao searchHistoryDao();

    public abstract DownloadedStreamDao downloadedStreamDao();

    public abstract LocalPlaylistStreamDao localPlaylistStreamDao();

    /**
     * Double-checked locking on the volatile field builds the database once. The application
     * context is used so the singleton keeps no activity alive.
     */
    public static AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class,
                            DATABASE_NAME).build();
                }
            }
        }
        return INSTANCE;
    }
}
