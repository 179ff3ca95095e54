/*
 * Carries out the download-row DAO on the `download_stream` table with Room's adapters. Every
 * write runs inside its own transaction and is committed only if the statement succeeds. All
 * insert, update and delete paths share one column order through `__bindColumns`. Reads return
 * Flowables that rerun their query whenever Room reports a change to `download_stream`.
 */
package com.project.gugu.music.mvvm.data.persistence;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class DownloadStreamDao_Impl extends DownloadStreamDao {
  /**
   * Lists the nine columns in the order `__bindColumns` fills them. `local_id` is left out, so
   * SQLite's AUTOINCREMENT assigns it on every insert.
   */
  private static final String __COLUMNS = "(`service_id`,`local_filepath`,`local_title`,`channel_title`,`thumbnail_url`,`stream_url`,`format`,`file_size`,`state`) VALUES (?,?,?,?,?,?,?,?,?)";

  private final RoomDatabase __db;

  /**
   * The ABORT verb. A second row with an existing `service_id` breaks the unique index, throws,
   * and rolls the transaction back.
   */
  private final EntityInsertionAdapter<DownloadStreamEntity> __insertionAdapterOfDownloadStreamEntity;

  /**
   * The REPLACE verb. A conflicting row is deleted and a new one is inserted, and because
   * `local_id` is never bound, the replacement gets a fresh id.
   */
  private final EntityInsertionAdapter<DownloadStreamEntity> __insertionAdapterOfDownloadStreamEntity_1;

  /**
   * The IGNORE verb. Rows whose `service_id` already exists are skipped without an error.
   */
  private final EntityInsertionAdapter<DownloadStreamEntity> __insertionAdapterOfDownloadStreamEntity_2;

  /**
   * Matches rows only by `local_id`, so an entity whose uid was never read back from the table
   * deletes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadStreamEntity> __deletionAdapterOfDownloadStreamEntity;

  /**
   * Overwrites all nine data columns of the row with the entity's `local_id`.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadStreamEntity> __updateAdapterOfDownloadStreamEntity;

  /**
   * Deletes by `service_id` rather than by the primary key. Room keeps this compiled statement for
   * reuse between calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteStream;

  public DownloadStreamDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadStreamEntity = new InsertAdapter(__db, "INSERT OR ABORT");
    this.__insertionAdapterOfDownloadStreamEntity_1 = new InsertAdapter(__db, "INSERT OR REPLACE");
    this.__insertionAdapterOfDownloadStreamEntity_2 = new InsertAdapter(__db, "INSERT OR IGNORE");
    this.__deletionAdapterOfDownloadStreamEntity = new EntityDeletionOrUpdateAdapter<DownloadStreamEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `download_stream` WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadStreamEntity value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfDownloadStreamEntity = new EntityDeletionOrUpdateAdapter<DownloadStreamEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `download_stream` SET `service_id` = ?,`local_filepath` = ?,`local_title` = ?,`channel_title` = ?,`thumbnail_url` = ?,`stream_url` = ?,`format` = ?,`file_size` = ?,`state` = ? WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadStreamEntity value) {
        __bindColumns(stmt, value);
        // Position 10 is the WHERE `local_id` placeholder that follows the nine SET placeholders.
        stmt.bindLong(10, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteStream = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM download_stream WHERE service_id = ?";
      }
    };
  }

  /**
   * One adapter class serves all three conflict verbs. For example, the REPLACE instance produces
   * "INSERT OR REPLACE INTO `download_stream` (...) VALUES (?,...,?)".
   */
  private static final class InsertAdapter extends EntityInsertionAdapter<DownloadStreamEntity> {
    private final String __verb;

    InsertAdapter(RoomDatabase db, String verb) {
      super(db);
      __verb = verb;
    }

    @Override
    public String createQuery() {
      return __verb + " INTO `download_stream` " + __COLUMNS;
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, DownloadStreamEntity value) {
      __bindColumns(stmt, value);
    }
  }

  private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    // A null field is bound as SQL NULL, so null strings never reach `bindString`.
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Positions 1 to 9 must match both `__COLUMNS` and the SET list of the update query. Reordering
   * any one of the three would store values in the wrong columns. `videoId` lands in `service_id`.
   */
  private static void __bindColumns(SupportSQLiteStatement stmt, DownloadStreamEntity value) {
    __bindString(stmt, 1, value.getVideoId());
    __bindString(stmt, 2, value.getFilePath());
    __bindString(stmt, 3, value.getTitle());
    __bindString(stmt, 4, value.getChannelTitle());
    __bindString(stmt, 5, value.getThumbnailUrl());
    __bindString(stmt, 6, value.getStreamUrl());
    __bindString(stmt, 7, value.getFormat());
    stmt.bindLong(8, value.getFileSize());
    stmt.bindLong(9, value.getState());
  }

  @Override
  public long insert(DownloadStreamEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. On a duplicate `service_id` it throws instead, and
      // `setTransactionSuccessful` is never reached.
      long _result = __insertionAdapterOfDownloadStreamEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(DownloadStreamEntity... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows share one transaction, so one duplicate undoes the whole batch. Ids come back in
      // argument order.
      List<Long> _result = __insertionAdapterOfDownloadStreamEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(Collection<DownloadStreamEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfDownloadStreamEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> upsertAll(Collection<DownloadStreamEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the REPLACE verb. For example, an existing row with `local_id` 3 and `service_id` "x"
      // is removed, and the incoming "x" row gets the next autoincrement id, not 3.
      List<Long> _result = __insertionAdapterOfDownloadStreamEntity_1.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void silentInsertAllInternal(List<DownloadStreamEntity> downloadStreams) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the IGNORE verb and returns nothing, so callers cannot tell which rows were skipped.
      __insertionAdapterOfDownloadStreamEntity_2.insert(downloadStreams);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(DownloadStreamEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of rows removed; 0 when no row has that uid.
      int _total = __deletionAdapterOfDownloadStreamEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(Collection<DownloadStreamEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __deletionAdapterOfDownloadStreamEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(DownloadStreamEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns rows changed. Because inserts here never write `local_id`, and SQLite numbers it
      // from 1, an entity still holding uid 0 updates nothing.
      int _total = __updateAdapterOfDownloadStreamEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(Collection<DownloadStreamEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfDownloadStreamEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteStream(String videoId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts. `release` in the finally
    // block returns it for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStream.acquire();
    __bindString(_stmt, 1, videoId);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStream.release(_stmt);
    }
  }

  @Override
  Long getStreamIdInternal(String videoId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT local_id FROM download_stream WHERE service_id = ? LIMIT 1", 1);
    if (videoId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, videoId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Returns null when the table holds no matching row or when the column is NULL.
      if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
        return _cursor.getLong(0);
      }
      return null;
    } finally {
      // The cursor is closed and the pooled query released on every path, including the return
      // inside the try.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<List<DownloadStreamEntity>> getAll() {
    return __query("SELECT * FROM download_stream", null);
  }

  @Override
  public Flowable<List<DownloadStreamEntity>> getStreamById(long uid) {
    // The Long here makes `__query` bind with `bindLong`.
    return __query("SELECT * FROM download_stream WHERE local_id = ?", uid);
  }

  @Override
  public Flowable<List<DownloadStreamEntity>> getStreamByVideoId(String videoId) {
    return __query("SELECT * FROM download_stream WHERE service_id = ?", videoId);
  }

  @Override
  public Flowable<List<DownloadStreamEntity>> getStreamByPath(String path) {
    return __query("SELECT * FROM download_stream WHERE local_filepath = ?", path);
  }

  @Override
  public Flowable<List<DownloadStreamEntity>> getStreamByTitle(String title) {
    return __query("SELECT * FROM download_stream WHERE local_title = ?", title);
  }

  /**
   * A null argument yields a query with zero bound arguments. A Long is bound as a number, and
   * anything else is cast to String. The same `_statement` is reused for each re-emission, and
   * `finalize` releases it.
   */
  private Flowable<List<DownloadStreamEntity>> __query(String _sql, Object arg) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, arg == null ? 0 : 1);
    if (arg instanceof Long) {
      _statement.bindLong(1, (Long) arg);
    } else if (arg != null) {
      _statement.bindString(1, (String) arg);
    }
    // Watches only `download_stream`. Any commit that touches it reruns `call()` and emits the
    // full list again.
    return RxRoom.createFlowable(__db, false, new String[]{"download_stream"}, new Callable<List<DownloadStreamEntity>>() {
      @Override
      public List<DownloadStreamEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The indexes are looked up by name on each run because `SELECT *` does not fix the
          // column order.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_filepath");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "local_title");
          final int _cursorIndexOfChannelTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_title");
          final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_url");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          // Presized to the row count, since one entity is added per row.
          final List<DownloadStreamEntity> _result = new ArrayList<DownloadStreamEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DownloadStreamEntity _item = new DownloadStreamEntity(
                _cursor.getString(_cursorIndexOfVideoId), _cursor.getString(_cursorIndexOfFilePath),
                _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfChannelTitle),
                _cursor.getString(_cursorIndexOfThumbnailUrl), _cursor.getString(_cursorIndexOfStreamUrl),
                _cursor.getString(_cursorIndexOfFormat), _cursor.getLong(_cursorIndexOfFileSize),
                _cursor.getInt(_cursorIndexOfState));
            // The constructor has no uid parameter, so the key is set afterwards from `local_id`.
            _item.setUid(_cursor.getLong(_cursorIndexOfUid));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
