/*
 * Implements AppDatabase for Room. The open delegate creates the six tables and their indexes on a
 * fresh database and records the schema identity, and the invalidation tracker watches the same
 * tables so observable queries refresh. Each DAO accessor builds its implementation on first use.
 * The __TABLES array ties these together, because dropping, clearing and change tracking all
 * iterate it.
 */
package com.project.gugu.music.service.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.project.gugu.music.service.database.collect.dao.CollectListItemDao;
import com.project.gugu.music.service.database.collect.dao.CollectListItemDao_Impl;
import com.project.gugu.music.service.database.collect.dao.CreatedCollectListDao;
import com.project.gugu.music.service.database.collect.dao.CreatedCollectListDao_Impl;
import com.project.gugu.music.service.database.history.dao.SearchHistoryDao;
import com.project.gugu.music.service.database.history.dao.SearchHistoryDao_Impl;
import com.project.gugu.music.service.database.stream.dao.DownloadedStreamDao;
import com.project.gugu.music.service.database.stream.dao.DownloadedStreamDao_Impl;
import com.project.gugu.music.service.database.stream.dao.LocalPlaylistStreamDao;
import com.project.gugu.music.service.database.stream.dao.LocalPlaylistStreamDao_Impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * A new table has to be listed here as well as created below, or it is neither dropped, cleared
   * nor tracked for changes.
   */
  private static final String[] __TABLES = {"created_playlist", "playlist_item", "search_history", "streams", "stream_downloaded", "local_playlist_stream_join"};

  /**
   * Volatile so other threads see a DAO written under the lock fully built.
   */
  private volatile CreatedCollectListDao _createdCollectListDao;

  private volatile CollectListItemDao _collectListItemDao;

  private volatile SearchHistoryDao _searchHistoryDao;

  private volatile DownloadedStreamDao _downloadedStreamDao;

  private volatile LocalPlaylistStreamDao _localPlaylistStreamDao;

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // Schema version 1 and its identity hash; Room compares the stored hash on later opens to tell
    // whether the schema changed.
    return new RoomOpenDelegate(1, "9c302e0c69663ded7a2e1052b6ea858e", "9c302e0c69663ded7a2e1052b6ea858e") {
      @Override
      public void createAllTables(SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `created_playlist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `creation_date` INTEGER, `title` TEXT, `thumbnail_url` TEXT, `uploader` TEXT, `describe` TEXT, `stream_count` INTEGER NOT NULL, `playlist_id` TEXT, `playlist_type` TEXT, `user_id` TEXT, `user_name` TEXT, `user_head_url` TEXT, `join_index` INTEGER NOT NULL)");
        // Unique over (title, user_id, playlist_type): the same title twice for one user and type
        // conflicts. SQLite treats NULLs as distinct, so two rows with a null user_id and equal
        // title and type do not conflict.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_created_playlist_title_user_id_playlist_type` ON `created_playlist` (`title`, `user_id`, `playlist_type`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `playlist_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `creation_date` INTEGER, `title` TEXT, `channel_title` TEXT, `video_id` TEXT, `thumbnail_url` TEXT, `duration` INTEGER NOT NULL, `file_path` TEXT, `file_size` INTEGER NOT NULL, `join_index` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `download_url` TEXT, `download_state` INTEGER NOT NULL)");
        // Index for looking up a playlist's items by playlist_id.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_playlist_item_playlist_id` ON `playlist_item` (`playlist_id`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `creation_date` INTEGER, `search` TEXT)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `streams` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `video_id` TEXT, `title` TEXT, `channel_title` TEXT, `thumbnail_url` TEXT, `duration` INTEGER NOT NULL)");
        // Each video_id appears at most once in streams.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_streams_video_id` ON `streams` (`video_id`)");
        // stream_id is the key, so a stream has at most one download row; stream_progress starts
        // at 0 when not given.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `stream_downloaded` (`stream_id` INTEGER NOT NULL, `stream_format` TEXT, `stream_resolution` TEXT, `stream_size` TEXT, `stream_url` TEXT, `stream_url_local` TEXT, `stream_is_downloaded` INTEGER NOT NULL, `stream_progress` INTEGER NOT NULL DEFAULT 0, `creation_at` INTEGER, `index` INTEGER NOT NULL, PRIMARY KEY(`stream_id`))");
        // The composite key lets a stream join a given playlist only once.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `local_playlist_stream_join` (`playlist_id` INTEGER NOT NULL, `playlist_stream_id` INTEGER NOT NULL, `index` INTEGER NOT NULL, `creation_at` INTEGER, PRIMARY KEY(`playlist_id`, `playlist_stream_id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single master row, id 42, holding the identity hash.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9c302e0c69663ded7a2e1052b6ea858e')");
      }

      @Override
      public void dropAllTables(SQLiteConnection connection) {
        // Iterates __TABLES, so it drops the six app tables but leaves room_master_table in place.
        for (String _table : __TABLES) {
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      public void onCreate(SQLiteConnection connection) {
      }

      @Override
      public void onOpen(SQLiteConnection connection) {
        // Starts the invalidation tracker on each open, so changes made through this connection
        // notify observers.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(SQLiteConnection connection) {
      }

      @Override
      public void onPostMigrate(SQLiteConnection connection) {
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps: there are no full-text shadow tables and no views, so only the listed tables are
    // tracked.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, __TABLES);
  }

  @Override
  public void clearAllTables() {
    // false: none of the tables declares a foreign key.
    super.performClear(false, __TABLES);
  }

  @Override
  public CreatedCollectListDao playlistDao() {
    // Double-checked under the database's lock, so each DAO is built once per database instance
    // and then reused; the other four accessors follow the same pattern.
    if (_createdCollectListDao == null) {
      synchronized (this) {
        if (_createdCollectListDao == null) {
          _createdCollectListDao = new CreatedCollectListDao_Impl(this);
        }
      }
    }
    return _createdCollectListDao;
  }

  @Override
  public CollectListItemDao collectListItemDao() {
    if (_collectListItemDao == null) {
      synchronized (this) {
        if (_collectListItemDao == null) {
          _collectListItemDao = new CollectListItemDao_Impl(this);
        }
      }
    }
    return _collectListItemDao;
  }

  @Override
  public SearchHistoryDao searchHistoryDao() {
    if (_searchHistoryDao == null) {
      synchronized (this) {
        if (_searchHistoryDao == null) {
          _searchHistoryDao = new SearchHistoryDao_Impl(this);
        }
      }
    }
    return _searchHistoryDao;
  }

  @Override
  public DownloadedStreamDao downloadedStreamDao() {
    if (_downloadedStreamDao == null) {
      synchronized (this) {
        if (_downloadedStreamDao == null) {
          _downloadedStreamDao = new DownloadedStreamDao_Impl(this);
        }
      }
    }
    return _downloadedStreamDao;
  }

  @Override
  public LocalPlaylistStreamDao localPlaylistStreamDao() {
    if (_localPlaylistStreamDao == null) {
      synchronized (this) {
        if (_localPlaylistStreamDao == null) {
          _localPlaylistStreamDao = new LocalPlaylistStreamDao_Impl(this);
        }
      }
    }
    return _localPlaylistStreamDao;
  }
}
