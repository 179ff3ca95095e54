/*
 * Stores and reads playlist items in the playlist_item table. Every write runs inside its own
 * database transaction, and entity reads map each cursor row to a MusicEntity through one helper.
 * The Flowable and LiveData queries run again whenever the table changes. Argument binding reuses
 * the package helpers __acquire and __bindString from the playlist DAO, and one __bindColumns
 * fixes the parameter order that the insert, replace and update SQL all share. upsert and
 * deleteItem find an item by playlist id plus video id, while delete and update match by row id
 * alone.
 */
package com.project.gugu.music.service.database.collect.dao;

import static com.project.gugu.music.service.database.collect.dao.CreatedCollectListDao_Impl.__acquire;
import static com.project.gugu.music.service.database.collect.dao.CreatedCollectListDao_Impl.__bindString;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.project.gugu.music.service.database.Converters;
import com.project.gugu.music.service.database.collect.model.MusicEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class CollectListItemDao_Impl implements CollectListItemDao {
  /**
   * Table name handed to the observable queries so they run again when this table is invalidated.
   */
  private static final String __TABLE = "playlist_item";

  /**
   * Column list with its closing parenthesis left off, so each insert can either append the id
   * column or close it. Its order must match the positions bound in __bindColumns.
   */
  private static final String __COLUMNS = "(`creation_date`,`title`,`channel_title`,`video_id`,`thumbnail_url`,`duration`,`file_path`,`file_size`,`join_index`,`playlist_id`,`type`,`download_url`,`download_state`";

  /**
   * Item order: join_index ascending, then newest creation_date first, then highest id first among
   * equal dates.
   */
  private static final String __ORDER = " ORDER BY join_index ASC, creation_date DESC, id DESC";

  private final RoomDatabase __db;

  /**
   * Plain insert: a conflict aborts the statement, and SQLite assigns the id.
   */
  private final EntityInsertionAdapter<MusicEntity> __insertionAdapterOfMusicEntity;

  /**
   * Insert that also writes the id and replaces a conflicting row. Only upsertAll uses it.
   */
  private final EntityInsertionAdapter<MusicEntity> __insertionAdapterOfMusicEntity_1;

  private final EntityDeletionOrUpdateAdapter<MusicEntity> __deletionAdapterOfMusicEntity;

  private final EntityDeletionOrUpdateAdapter<MusicEntity> __updateAdapterOfMusicEntity;

  /**
   * Removes one video from one playlist; __execute binds its two parameters.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteItem;

  /**
   * Removes every item of one playlist.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBatch;

  public CollectListItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMusicEntity = new EntityInsertionAdapter<MusicEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `playlist_item` " + __COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicEntity value) {
        __bindColumns(stmt, value);
      }
    };
    this.__insertionAdapterOfMusicEntity_1 = new EntityInsertionAdapter<MusicEntity>(__db) {
      @Override
      public String createQuery() {
        // REPLACE matches on the id, so an entity read from the table overwrites its own row.
        return "INSERT OR REPLACE INTO `playlist_item` " + __COLUMNS + ",`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicEntity value) {
        __bindColumns(stmt, value);
        // Through nullif, a bound id of 0 becomes NULL, so such an entity gets a fresh rowid,
        // while an entity with id 12 replaces row 12.
        stmt.bindLong(14, value.getId());
      }
    };
    this.__deletionAdapterOfMusicEntity = new EntityDeletionOrUpdateAdapter<MusicEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `playlist_item` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicEntity value) {
        // Only the id is bound, so the row is matched by id whatever the other fields hold. An id
        // with no row deletes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMusicEntity = new EntityDeletionOrUpdateAdapter<MusicEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `playlist_item` SET `creation_date` = ?,`title` = ?,`channel_title` = ?,`video_id` = ?,`thumbnail_url` = ?,`duration` = ?,`file_path` = ?,`file_size` = ?,`join_index` = ?,`playlist_id` = ?,`type` = ?,`download_url` = ?,`download_state` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicEntity value) {
        __bindColumns(stmt, value);
        // The id goes after the thirteen SET values, filling the WHERE placeholder.
        stmt.bindLong(14, value.getId());
      }
    };
    this.__preparedStmtOfDeleteItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM playlist_item WHERE playlist_id = ? AND video_id = ?";
      }
    };
    this.__preparedStmtOfDeleteBatch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM playlist_item WHERE playlist_id = ?";
      }
    };
  }

  /**
   * Binds the thirteen data columns at positions 1 to 13 in __COLUMNS order. A null string or a
   * null creation date is bound as SQL NULL, and the id is left for callers to bind at 14.
   */
  private static void __bindColumns(SupportSQLiteStatement stmt, MusicEntity value) {
    final Long _tmp = Converters.dateToTimestamp(value.getCreationDate());
    if (_tmp == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, _tmp);
    }
    __bindString(stmt, 2, value.getTitle());
    __bindString(stmt, 3, value.getChannelTitle());
    __bindString(stmt, 4, value.getVideoId());
    __bindString(stmt, 5, value.getThumbnailURL());
    stmt.bindLong(6, value.getDuration());
    __bindString(stmt, 7, value.getFilePath());
    stmt.bindLong(8, value.getFileSize());
    stmt.bindLong(9, value.getIndex());
    stmt.bindLong(10, value.getPlaylistId());
    stmt.bindLong(11, value.getType());
    __bindString(stmt, 12, value.getDownloadUrl());
    stmt.bindLong(13, value.getDownloadState());
  }

  /**
   * Builds an entity from the cursor's current row, looking each column up by name, so a column
   * missing from the query throws. A NULL creation_date becomes a null Date. Ten columns go
   * through the constructor, and id, type, download_url and download_state go through setters.
   */
  private MusicEntity __entityFromCursor(Cursor _cursor) {
    final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
    final MusicEntity _item = new MusicEntity(
        Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfCreationDate) ? null : _cursor.getLong(_cursorIndexOfCreationDate)),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "title")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "channel_title")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "video_id")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url")),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "duration")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "file_path")),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "file_size")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "join_index")),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id")));
    _item.setId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
    _item.setType(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "type")));
    _item.setDownloadUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "download_url")));
    _item.setDownloadState(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "download_state")));
    return _item;
  }

  /**
   * Runs the query and maps every row, closing the cursor even if mapping throws. An empty result
   * gives an empty list, not null. The statement is not released here, because observable callers
   * run it again.
   */
  private List<MusicEntity> __readList(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<MusicEntity> _result = new ArrayList<MusicEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityFromCursor(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Wraps a bound query so an observer can run it repeatedly. The statement stays bound across
   * runs and is released only when the callable is finalized.
   */
  private Callable<List<MusicEntity>> __listCallable(final RoomSQLiteQuery _statement) {
    return new Callable<List<MusicEntity>>() {
      @Override
      public List<MusicEntity> call() throws Exception {
        return __readList(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    };
  }

  /**
   * After each change to playlist_item, the returned Flowable runs the query again and emits the
   * full new list.
   */
  private Flowable<List<MusicEntity>> __flowable(String sql, Object... args) {
    return RxRoom.createFlowable(__db, false, new String[]{__TABLE}, __listCallable(__acquire(sql, args)));
  }

  /**
   * Runs the query once and releases the statement afterwards. Returns the first row, or null when
   * nothing matches.
   */
  private MusicEntity __item(String sql, Object... args) {
    final RoomSQLiteQuery _statement = __acquire(sql, args);
    __db.assertNotSuspendingTransaction();
    try {
      final List<MusicEntity> _result = __readList(_statement);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _statement.release();
    }
  }

  /**
   * Emits the first column of the first row as an int, or 0 when the query yields no row, again
   * after every change to the table. The single bound statement is reused for each run.
   */
  private Flowable<Integer> __intFlowable(String sql, long arg) {
    final RoomSQLiteQuery _statement = __acquire(sql, arg);
    return RxRoom.createFlowable(__db, false, new String[]{__TABLE}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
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

  /**
   * Runs one of the two delete statements in a transaction and returns the number of rows removed.
   * The playlist id always goes to position 1, and the video id is bound at 2 only for the
   * single-item delete, so deleteBatch can pass null. The shared statement is released in finally
   * so the next call can acquire it.
   */
  private int __execute(SharedSQLiteStatement shared, long playlistId, String videoId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = shared.acquire();
    _stmt.bindLong(1, playlistId);
    if (shared == __preparedStmtOfDeleteItem) {
      __bindString(_stmt, 2, videoId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      shared.release(_stmt);
    }
  }

  @Override
  public long insert(MusicEntity entity) {
    // If the insert conflicts, it aborts and the exception propagates. setTransactionSuccessful is
    // then skipped, so endTransaction rolls back. Otherwise the new rowid is returned.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMusicEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Long insertInternal(MusicEntity stream) {
    // Returns the same rowid as insert, boxed.
    return insert(stream);
  }

  @Override
  public List<Long> insertAll(MusicEntity... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfMusicEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(Collection<MusicEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole collection, so a conflict on any entity also undoes those
      // already inserted. On success there is one rowid per entity, in iteration order.
      List<Long> _result = __insertionAdapterOfMusicEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> upsertAll(Collection<MusicEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the replacing adapter, so entities with a nonzero id overwrite their rows and
      // entities with id 0 are added as new rows.
      List<Long> _result = __insertionAdapterOfMusicEntity_1.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates the item with the same video id in the same playlist if there is one, inserts it
   * otherwise; returns the row id.
   */
  @Override
  public long upsert(MusicEntity entity) {
    // The lookup and the write share this outer transaction. The nested transactions opened by
    // update and insert commit only when this one ends successfully.
    __db.beginTransaction();
    try {
      // Example: the entity holds video v for playlist 5, and row 9 already holds v in playlist 5.
      // The entity takes id 9 and overwrites row 9. With no such row, it is inserted and gets a
      // new id.
      MusicEntity _old = getItemById(entity.getVideoId(), entity.getPlaylistId());
      long _id;
      if (_old != null) {
        _id = _old.getId();
        // The caller's entity is changed: its id is overwritten with the existing row's id.
        entity.setId(_id);
        update(entity);
      } else {
        _id = insert(entity);
      }
      __db.setTransactionSuccessful();
      return _id;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(MusicEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, 0 when no row has the entity's id.
      int _total = __deletionAdapterOfMusicEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(Collection<MusicEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows removed are summed over the collection, all inside one transaction.
      int _total = __deletionAdapterOfMusicEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(MusicEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every data column is overwritten from the entity. Returns the rows changed, 0 when the id
      // is absent.
      int _total = __updateAdapterOfMusicEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(Collection<MusicEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfMusicEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<MusicEntity>> getAll() {
    // Has no ORDER BY, so rows come in whatever order SQLite returns.
    return __flowable("SELECT * FROM playlist_item");
  }

  @Override
  public Flowable<List<MusicEntity>> getAllById(long id) {
    // Items of one playlist in __ORDER order, emitted again after every table change.
    return __flowable("SELECT * FROM playlist_item WHERE playlist_id = ?" + __ORDER, id);
  }

  @Override
  public MusicEntity getItemById(String videoId, long playlistId) {
    // The video id is bound first and the playlist id second, matching the placeholders. Returns
    // null when no such item exists.
    return __item("SELECT * FROM playlist_item WHERE video_id = ? AND playlist_id = ? LIMIT 1", videoId, playlistId);
  }

  @Override
  public MusicEntity rx_getItem(long playlistId, String videoId) {
    // Takes the playlist id first and forwards the two arguments swapped, to match getItemById.
    return getItemById(videoId, playlistId);
  }

  @Override
  public MusicEntity getItemById(long id) {
    return __item("SELECT * FROM playlist_item WHERE id = ?", id);
  }

  @Override
  public int deleteItem(long playlistId, String videoId) {
    // Returns how many rows were removed, 0 when the video is not in that playlist.
    return __execute(__preparedStmtOfDeleteItem, playlistId, videoId);
  }

  @Override
  public MusicEntity getLastItem(long playlistId) {
    // Sorts by creation_date ascending, so this returns the earliest-created item, with the lowest
    // id first among equal dates. Returns null for an empty playlist.
    return __item("SELECT * FROM playlist_item WHERE playlist_id = ? ORDER BY creation_date ASC, id ASC LIMIT 1", playlistId);
  }

  @Override
  public LiveData<List<MusicEntity>> getPlaylistItems(long playlistId) {
    // LiveData form of getAllById, queried again when playlist_item changes while it is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{__TABLE}, false,
        __listCallable(__acquire("SELECT * FROM playlist_item WHERE playlist_id = ?" + __ORDER, playlistId)));
  }

  @Override
  public Flowable<List<MusicEntity>> rx_getPlaylistItems(long playlistId) {
    return getAllById(playlistId);
  }

  @Override
  public long getNumberOfVideolist(long playlistId) {
    // COUNT(*) yields one row, so the 0 fallback only covers a cursor that returns none.
    final RoomSQLiteQuery _statement = __acquire("SELECT COUNT(*) FROM playlist_item WHERE playlist_id = ?", playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteBatch(long id) {
    // Passes null as the video id, which __execute binds only for the single-item statement, so
    // the whole playlist is cleared.
    __execute(__preparedStmtOfDeleteBatch, id, null);
  }

  @Override
  public Flowable<Integer> getItemCount(long id) {
    // Live item count of one playlist; an empty playlist gives 0.
    return __intFlowable("SELECT COUNT(*) FROM playlist_item WHERE playlist_id = ?", id);
  }

  @Override
  public Flowable<Integer> getMaximumIndexOf(long id) {
    // COALESCE makes an empty playlist report -1 instead of NULL. Indices 0, 1 and 4 give 4, and
    // adding one to an empty playlist's result gives 0.
    return __intFlowable("SELECT COALESCE(MAX(join_index), -1) FROM playlist_item WHERE playlist_id = ?", id);
  }
}
