/*
 * Builds and opens the SQLite file that holds `app_metadata` and `download_stream`. It creates
 * both tables and the unique `service_id` index, registers both tables with an invalidation
 * tracker, and hands out one lazily built DAO per table. The tracker is initialised on open so
 * that DAO Flowables re-emit after writes.
 */
package com.project.gugu.music.mvvm.data.persistence;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class PersistenceDatabase_Impl extends PersistenceDatabase {
  /**
   * Volatile so the double-checked locking in the getters sees a fully built DAO.
   */
  private volatile AppMetadataDao _appMetadataDao;

  private volatile DownloadStreamDao _downloadStreamDao;

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // Schema version 1. The same hash string is passed for both identity arguments and is written
    // into `room_master_table` when the tables are created.
    return new RoomOpenDelegate(1, "5b5e6924b1f9531f2f06cc239c8396c8", "5b5e6924b1f9531f2f06cc239c8396c8") {
      @Override
      public void createAllTables(SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `app_metadata` (`app_id` TEXT NOT NULL, `deviceId` TEXT, `firstReq` INTEGER NOT NULL, PRIMARY KEY(`app_id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `download_stream` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_id` TEXT, `local_filepath` TEXT, `local_title` TEXT, `channel_title` TEXT, `thumbnail_url` TEXT, `stream_url` TEXT, `format` TEXT, `file_size` INTEGER NOT NULL, `state` INTEGER NOT NULL)");
        // Backs the ABORT, REPLACE and IGNORE outcomes in `DownloadStreamDao_Impl`. Without this
        // index, duplicate `service_id` values would insert without conflict.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_download_stream_service_id` ON `download_stream` (`service_id`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b5e6924b1f9531f2f06cc239c8396c8')");
      }

      @Override
      public void dropAllTables(SQLiteConnection connection) {
        // Drops only the two app tables; `room_master_table` is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `app_metadata`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `download_stream`");
      }

      @Override
      public void onCreate(SQLiteConnection connection) {
      }

      @Override
      public void onOpen(SQLiteConnection connection) {
        // Starts change tracking on this connection. Without it, `RxRoom` Flowables would not
        // re-emit after writes.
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
        // Reports the schema as valid without reading the connection, so opening never fails on a
        // schema check.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to either name notify any observer of that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_metadata", "download_stream");
  }

  @Override
  public void clearAllTables() {
    // Empties both tables but keeps their definitions.
    super.performClear(false, "app_metadata", "download_stream");
  }

  @Override
  public AppMetadataDao appMetadataDao() {
    // Fast path without locking. The check is repeated inside the lock so two threads cannot both
    // build an instance.
    if (_appMetadataDao != null) {
      return _appMetadataDao;
    }
    synchronized (this) {
      if (_appMetadataDao == null) {
        _appMetadataDao = new AppMetadataDao_Impl(this);
      }
      return _appMetadataDao;
    }
  }

  @Override
  public DownloadStreamDao downloadStreamDao() {
    if (_downloadStreamDao != null) {
      return _downloadStreamDao;
    }
    synchronized (this) {
      if (_downloadStreamDao == null) {
        _downloadStreamDao = new DownloadStreamDao_Impl(this);
      }
      return _downloadStreamDao;
    }
  }
}
