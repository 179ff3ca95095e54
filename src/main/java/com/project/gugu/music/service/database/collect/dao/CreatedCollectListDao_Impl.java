/*
 * Stores and reads user playlists in the created_playlist table, and hosts the two static binding
 * helpers that the playlist item DAO also imports. Each write runs in its own transaction. upsert
 * wraps a lookup by title, user id and playlist type around an update or insert. Reads bind
 * arguments through __acquire and map rows through __entityFromCursor. They return either one
 * synchronous result, a Flowable or a LiveData. The observable forms run their query again
 * whenever the table changes and release their statement only on finalization.
 */
package com.project.gugu.music.service.database.collect.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.project.gugu.music.service.database.Converters;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class CreatedCollectListDao_Impl extends CreatedCollectListDao {
  /**
   * Table watched by every Flowable and LiveData query here.
   */
  private static final String __TABLE = "created_playlist";

  /**
   * Playlists sort by join_index, then by id, so among equal indices lower ids come first.
   */
  private static final String __ORDER = " ORDER BY join_index ASC, id ASC";

  private final RoomDatabase __db;

  /**
   * Insert that lists no id column; a conflict aborts the statement.
   */
  private final EntityInsertionAdapter<PlaylistEntity> __insertionAdapterOfPlaylistEntity;

  private final EntityDeletionOrUpdateAdapter<PlaylistEntity> __deletionAdapterOfPlaylistEntity;

  /**
   * Update matched by id that overwrites all twelve data columns.
   */
  private final EntityDeletionOrUpdateAdapter<PlaylistEntity> __updateAdapterOfPlaylistEntity;

  public CreatedCollectListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaylistEntity = new EntityInsertionAdapter<PlaylistEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is left to SQLite, so an entity that carries an old id still gets a new row.
        return "INSERT OR ABORT INTO `created_playlist` (`creation_date`,`title`,`thumbnail_url`,`uploader`,`describe`,`stream_count`,`playlist_id`,`playlist_type`,`user_id`,`user_name`,`user_head_url`,`join_index`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistEntity value) {
        __bindColumns(stmt, value);
      }
    };
    this.__deletionAdapterOfPlaylistEntity = new EntityDeletionOrUpdateAdapter<PlaylistEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `created_playlist` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistEntity value) {
        // Deletion matches by id only.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPlaylistEntity = new EntityDeletionOrUpdateAdapter<PlaylistEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `created_playlist` SET `creation_date` = ?,`title` = ?,`thumbnail_url` = ?,`uploader` = ?,`describe` = ?,`stream_count` = ?,`playlist_id` = ?,`playlist_type` = ?,`user_id` = ?,`user_name` = ?,`user_head_url` = ?,`join_index` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistEntity value) {
        __bindColumns(stmt, value);
        // The id binds at 13, after the twelve SET values, for the WHERE clause.
        stmt.bindLong(13, value.getId());
      }
    };
  }

  /**
   * Binds the string, or SQL NULL when it is null. It is package-visible so the item DAO can reuse
   * it.
   */
  static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Binds the twelve data columns at positions 1 to 12, in the order of the insert and update
   * column lists. Strings and the creation date bind as SQL NULL when null, while stream count and
   * index always bind as numbers.
   */
  private static void __bindColumns(SupportSQLiteStatement stmt, PlaylistEntity value) {
    final Long _tmp = Converters.dateToTimestamp(value.getCreationDate());
    if (_tmp == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, _tmp);
    }
    __bindString(stmt, 2, value.getTitle());
    __bindString(stmt, 3, value.getThumbnailURL());
    __bindString(stmt, 4, value.getUploader());
    __bindString(stmt, 5, value.getDescribe());
    stmt.bindLong(6, value.getStream_count());
    __bindString(stmt, 7, value.getPlaylist_id());
    __bindString(stmt, 8, value.getPlaylist_type());
    __bindString(stmt, 9, value.getUser_id());
    __bindString(stmt, 10, value.getUser_name());
    __bindString(stmt, 11, value.getUser_head_url());
    stmt.bindLong(12, value.getIndex());
  }

  @Override
  public long insert(PlaylistEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new rowid. If a conflict aborts the insert, the exception skips
      // setTransactionSuccessful, so the transaction rolls back.
      long _result = __insertionAdapterOfPlaylistEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(PlaylistEntity... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go in under one transaction, so a single conflict undoes the whole batch,
      // here and in the collection form below.
      List<Long> _result = __insertionAdapterOfPlaylistEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(Collection<PlaylistEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfPlaylistEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(PlaylistEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, 0 when none has the entity's id.
      int _total = __deletionAdapterOfPlaylistEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(Collection<PlaylistEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __deletionAdapterOfPlaylistEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(PlaylistEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rows changed; if the entity's id has no row, nothing is written and 0 comes
      // back.
      int _total = __updateAdapterOfPlaylistEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(Collection<PlaylistEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfPlaylistEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates the playlist with the same title, user and type if there is one, inserts it
   * otherwise; returns the row id either way.
   */
  @Override
  public long upsert(PlaylistEntity entity) {
    // The lookup and the update or insert, with their own nested transactions, commit together
    // only when this outer transaction ends successfully.
    __db.beginTransaction();
    try {
      // getIdOfPlaylist returns 0 when no row matches. Example: if title A, user u1 and type 0 are
      // stored as row 7, this gives 7, so the entity takes id 7 and overwrites that row. With no
      // match, the entity is inserted and its new rowid returned. A null title, user or type binds
      // NULL, which equals nothing, so it always inserts.
      long _id = getIdOfPlaylist(entity.getTitle(), entity.getUser_id(), entity.getPlaylist_type());
      if (_id > 0) {
        // The caller's entity is modified: its id becomes the existing row's id.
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

  /**
   * Acquires a query sized to the argument count and binds each argument at its 1-based position.
   * Null binds as NULL, a Long as an integer, and any other type, including Integer, as its
   * toString text. Callers must release the result.
   */
  static RoomSQLiteQuery __acquire(String sql, Object... args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    for (int i = 0; i < args.length; i++) {
      if (args[i] == null) {
        _statement.bindNull(i + 1);
      } else if (args[i] instanceof Long) {
        _statement.bindLong(i + 1, (Long) args[i]);
      } else {
        _statement.bindString(i + 1, args[i].toString());
      }
    }
    return _statement;
  }

  /**
   * Maps every row and closes the cursor in finally. Leaves the statement bound so observable
   * callers can run it again.
   */
  private List<PlaylistEntity> __readList(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<PlaylistEntity> _result = new ArrayList<PlaylistEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityFromCursor(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Keeps the bound statement for every run and releases it only when the callable is finalized.
   */
  private Callable<List<PlaylistEntity>> __listCallable(final RoomSQLiteQuery _statement) {
    return new Callable<List<PlaylistEntity>>() {
      @Override
      public List<PlaylistEntity> call() throws Exception {
        return __readList(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    };
  }

  /**
   * Single-row variant: the first mapped row, or null when the query returns none.
   */
  private Callable<PlaylistEntity> __itemCallable(final RoomSQLiteQuery _statement) {
    return new Callable<PlaylistEntity>() {
      @Override
      public PlaylistEntity call() throws Exception {
        final List<PlaylistEntity> _result = __readList(_statement);
        return _result.isEmpty() ? null : _result.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    };
  }

  /**
   * Maps the current cursor row by column name, so a column missing from the query throws. A NULL
   * creation_date becomes a null Date.
   */
  private PlaylistEntity __entityFromCursor(Cursor _cursor) {
    final PlaylistEntity _item = new PlaylistEntity();
    _item.setId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
    final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
    _item.setCreationDate(Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfCreationDate) ? null : _cursor.getLong(_cursorIndexOfCreationDate)));
    _item.setTitle(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "title")));
    _item.setThumbnailURL(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url")));
    _item.setUploader(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "uploader")));
    _item.setDescribe(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "describe")));
    _item.setStream_count(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "stream_count")));
    _item.setPlaylist_id(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id")));
    _item.setPlaylist_type(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_type")));
    _item.setUser_id(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "user_id")));
    _item.setUser_name(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "user_name")));
    _item.setUser_head_url(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "user_head_url")));
    _item.setIndex(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "join_index")));
    return _item;
  }

  /**
   * Flowable that runs the query again and emits the whole list after each change to
   * created_playlist.
   */
  private Flowable<List<PlaylistEntity>> __flowable(String sql, Object... args) {
    return RxRoom.createFlowable(__db, false, new String[]{__TABLE}, __listCallable(__acquire(sql, args)));
  }

  /**
   * LiveData list that is queried again on table changes.
   */
  private LiveData<List<PlaylistEntity>> __liveList(String sql, Object... args) {
    return __db.getInvalidationTracker().createLiveData(new String[]{__TABLE}, false, __listCallable(__acquire(sql, args)));
  }

  /**
   * LiveData holding the first matching playlist, or null when none matches.
   */
  private LiveData<PlaylistEntity> __liveItem(String sql, Object... args) {
    return __db.getInvalidationTracker().createLiveData(new String[]{__TABLE}, false, __itemCallable(__acquire(sql, args)));
  }

  /**
   * Runs once and releases the statement; returns the first row, or null.
   */
  private PlaylistEntity __item(String sql, Object... args) {
    final RoomSQLiteQuery _statement = __acquire(sql, args);
    __db.assertNotSuspendingTransaction();
    try {
      final List<PlaylistEntity> _result = __readList(_statement);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _statement.release();
    }
  }

  /**
   * Returns the first column of the first row as a long, or 0 when there is no row. Callers cannot
   * tell a missing row from a stored 0.
   */
  private long __long(String sql, Object... args) {
    final RoomSQLiteQuery _statement = __acquire(sql, args);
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
  public Flowable<List<PlaylistEntity>> getAll() {
    // All playlists in __ORDER order.
    return __flowable("SELECT * FROM created_playlist" + __ORDER);
  }

  @Override
  public Flowable<List<PlaylistEntity>> getAllByType(String playlistType) {
    return __flowable("SELECT * FROM created_playlist WHERE playlist_type = ?" + __ORDER, playlistType);
  }

  @Override
  public Flowable<List<PlaylistEntity>> getAllByUserId(String uid) {
    return __flowable("SELECT * FROM created_playlist WHERE user_id = ?" + __ORDER, uid);
  }

  @Override
  public PlaylistEntity getPlaylistByTitleAndType(String title, String playlistType) {
    // Ignores the user id; returns the first match, or null.
    return __item("SELECT * FROM created_playlist WHERE title = ? AND playlist_type = ? LIMIT 1", title, playlistType);
  }

  @Override
  public Flowable<List<PlaylistEntity>> getPlaylistByTitleType(String title, String playlistType) {
    // This query has no ORDER BY, so matches come in SQLite's order.
    return __flowable("SELECT * FROM created_playlist WHERE title = ? AND playlist_type = ?", title, playlistType);
  }

  @Override
  public PlaylistEntity getItemByTitle(String title) {
    return __item("SELECT * FROM created_playlist WHERE title = ? LIMIT 1", title);
  }

  @Override
  public LiveData<PlaylistEntity> getPlaylist(long id) {
    // Holds null while no row has this id.
    return __liveItem("SELECT * FROM created_playlist WHERE id = ?", id);
  }

  @Override
  public PlaylistEntity getPlaylistSync(long id) {
    return __item("SELECT * FROM created_playlist WHERE id = ?", id);
  }

  @Override
  public Flowable<List<PlaylistEntity>> rx_getPlaylist(long id) {
    return __flowable("SELECT * FROM created_playlist WHERE id = ?", id);
  }

  @Override
  public LiveData<List<PlaylistEntity>> getPlaylists(String uid) {
    return __liveList("SELECT * FROM created_playlist WHERE user_id = ?" + __ORDER, uid);
  }

  @Override
  public LiveData<List<PlaylistEntity>> getPlaylists(String title, String uid) {
    return __liveList("SELECT * FROM created_playlist WHERE title = ? AND user_id = ?" + __ORDER, title, uid);
  }

  @Override
  public LiveData<List<PlaylistEntity>> getPlaylists(String title, String uid, String playlistType) {
    // Unlike the other list queries here, this one has no ORDER BY.
    return __liveList("SELECT * FROM created_playlist WHERE title = ? AND user_id = ? AND playlist_type = ?", title, uid, playlistType);
  }

  @Override
  public LiveData<PlaylistEntity> getPlaylist(String title, String uid, String playlistType) {
    return __liveItem("SELECT * FROM created_playlist WHERE title = ? AND user_id = ? AND playlist_type = ? LIMIT 1", title, uid, playlistType);
  }

  @Override
  public long getNumberOfPlaylist(String uid, String playlistType) {
    // COUNT(*) gives 0 when no playlist matches.
    return __long("SELECT COUNT(*) FROM created_playlist WHERE user_id = ? AND playlist_type = ?", uid, playlistType);
  }

  @Override
  public long getIdOfPlaylist(String title, String uid, String playlistType) {
    // Returns 0 when nothing matches, which upsert treats as absent.
    return __long("SELECT id FROM created_playlist WHERE title = ? AND user_id = ? AND playlist_type = ? LIMIT 1", title, uid, playlistType);
  }

  @Override
  public long getPlaylistIdInternal(Long id) {
    // Returns the id back when such a row exists, otherwise 0. A null id binds NULL, which equals
    // nothing, so it also gives 0.
    return __long("SELECT id FROM created_playlist WHERE id = ?", id);
  }

  @Override
  public LiveData<List<PlaylistEntity>> loadAllPlaylists(String uid) {
    // Same LiveData query as getPlaylists(uid).
    return getPlaylists(uid);
  }

  @Override
  public LiveData<List<PlaylistEntity>> getOnlinePlaylists(String uid) {
    // playlist_type is compared as the text '0', not a number.
    return __liveList("SELECT * FROM created_playlist WHERE user_id = ? AND playlist_type = '0'" + __ORDER, uid);
  }

  @Override
  public LiveData<List<PlaylistEntity>> getOnlinePlaylistsExceptFav(String uid) {
    // Also leaves out the row whose title equals the literal in the query.
    return __liveList("SELECT * FROM created_playlist WHERE user_id = ? AND playlist_type = '0' AND title != 'my_favorite_playlist'" + __ORDER, uid);
  }

  @Override
  public LiveData<List<PlaylistEntity>> getCollectPlaylists(String uid) {
    // Matches playlist types '2' and '3', compared as text.
    return __liveList("SELECT * FROM created_playlist WHERE user_id = ? AND playlist_type IN ('2','3')" + __ORDER, uid);
  }

  @Override
  public PlaylistEntity getItemById(long id) {
    // Same synchronous lookup as getPlaylistSync.
    return getPlaylistSync(id);
  }
}
