/*
 * Implements the downloaded-stream DAO with Room over the stream_downloaded table, joining the
 * streams table for video ids, titles and channel titles. Three insert adapters differ only in
 * their conflict verb and share one column binder with the update adapter, so the column order
 * lives in one place. Reads bind their arguments, then map the cursor by column name either to
 * entities or to DownloadInfoModel rows. They are returned either once, blocking the caller, or as
 * Flowables that Room re-emits when stream_downloaded or streams changes. Each write runs in its
 * own transaction, and most blocking calls first check that no suspending transaction is open.
 */
package com.project.gugu.music.service.database.stream.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.project.gugu.music.service.database.Converters;
import com.project.gugu.music.service.database.stream.model.DownloadedStreamEntity;
import com.project.gugu.music.service.entity.DownloadInfoModel;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of DownloadedStreamDao, for the v1 stream_downloaded table that the
 * download migration still reads.
 */
public final class DownloadedStreamDao_Impl extends DownloadedStreamDao {
  /**
   * The order here is the placeholder order that __bindColumns fills, 1 to 9, so the two must
   * change together.
   */
  private static final String __COLUMNS = "(`stream_id`,`stream_format`,`stream_resolution`,`stream_size`,`stream_url`,`stream_url_local`,`stream_is_downloaded`,`creation_at`,`index`) VALUES (?,?,?,?,?,?,?,?,?)";

  /**
   * Selects the download columns except creation_at and index. Callers complete it with a subquery
   * over streams and an ON clause joining stream_id to uid.
   */
  private static final String __JOIN = "SELECT * FROM(SELECT stream_id, stream_format, stream_resolution, stream_size, stream_url, stream_url_local, stream_is_downloaded, stream_progress FROM stream_downloaded ) INNER JOIN ";

  private final RoomDatabase __db;

  /**
   * OR FAIL, used by insert and both insertAll overloads, so a conflicting row throws.
   */
  private final EntityInsertionAdapter<DownloadedStreamEntity> __insertionAdapterOfDownloadedStreamEntity;

  /**
   * OR REPLACE, used by upsertAll.
   */
  private final EntityInsertionAdapter<DownloadedStreamEntity> __insertionAdapterOfDownloadedStreamEntity_1;

  /**
   * OR IGNORE, used by silentInsertInternal, so a conflicting row is skipped without an error.
   */
  private final EntityInsertionAdapter<DownloadedStreamEntity> __insertionAdapterOfDownloadedStreamEntity_2;

  private final EntityDeletionOrUpdateAdapter<DownloadedStreamEntity> __deletionAdapterOfDownloadedStreamEntity;

  private final EntityDeletionOrUpdateAdapter<DownloadedStreamEntity> __updateAdapterOfDownloadedStreamEntity;

  public DownloadedStreamDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadedStreamEntity = new InsertAdapter(__db, "INSERT OR FAIL");
    this.__insertionAdapterOfDownloadedStreamEntity_1 = new InsertAdapter(__db, "INSERT OR REPLACE");
    this.__insertionAdapterOfDownloadedStreamEntity_2 = new InsertAdapter(__db, "INSERT OR IGNORE");
    // Matches on stream_id alone; the entity's other fields play no part in the delete.
    this.__deletionAdapterOfDownloadedStreamEntity = new EntityDeletionOrUpdateAdapter<DownloadedStreamEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `stream_downloaded` WHERE `stream_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadedStreamEntity value) {
        stmt.bindLong(1, value.getStreamUid());
      }
    };
    // Rewrites every column, stream_id included, for the row that matches the entity's stream id;
    // that key is bound again at placeholder 10.
    this.__updateAdapterOfDownloadedStreamEntity = new EntityDeletionOrUpdateAdapter<DownloadedStreamEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `stream_downloaded` SET `stream_id` = ?,`stream_format` = ?,`stream_resolution` = ?,`stream_size` = ?,`stream_url` = ?,`stream_url_local` = ?,`stream_is_downloaded` = ?,`creation_at` = ?,`index` = ? WHERE `stream_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadedStreamEntity value) {
        __bindColumns(stmt, value);
        stmt.bindLong(10, value.getStreamUid());
      }
    };
  }

  /**
   * One class serves all three verbs by putting the verb before the shared clause, e.g. "INSERT OR
   * IGNORE INTO `stream_downloaded` (...) VALUES (...)".
   */
  private static final class InsertAdapter extends EntityInsertionAdapter<DownloadedStreamEntity> {
    private final String __verb;

    InsertAdapter(RoomDatabase db, String verb) {
      super(db);
      __verb = verb;
    }

    @Override
    public String createQuery() {
      return __verb + " INTO `stream_downloaded` " + __COLUMNS;
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, DownloadedStreamEntity value) {
      __bindColumns(stmt, value);
    }
  }

  /**
   * Binds SQL NULL for a null string instead of passing null to bindString.
   */
  private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private static void __bindColumns(SupportSQLiteStatement stmt, DownloadedStreamEntity value) {
    stmt.bindLong(1, value.getStreamUid());
    __bindString(stmt, 2, value.getFormat());
    __bindString(stmt, 3, value.getResolution());
    __bindString(stmt, 4, value.getSize());
    __bindString(stmt, 5, value.getStreamUrl());
    __bindString(stmt, 6, value.getLocalUrl());
    // Stored as 1 or 0; both readers treat any nonzero value as true.
    stmt.bindLong(7, value.isDownloaded() ? 1 : 0);
    // Stored as epoch milliseconds via Converters, or NULL when there is no date.
    final Long _tmp = Converters.dateToTimestamp(value.getCreationAt());
    if (_tmp == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindLong(8, _tmp);
    }
    stmt.bindLong(9, value.getIndex());
  }

  /**
   * Binds by position starting at 1, so argument order must match placeholder order. Each argument
   * must be null, a Long or a String: Long goes to bindLong, and anything else is cast to String.
   */
  private static RoomSQLiteQuery __acquire(String sql, Object... args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    for (int i = 0; i < args.length; i++) {
      if (args[i] == null) {
        _statement.bindNull(i + 1);
      } else if (args[i] instanceof Long) {
        _statement.bindLong(i + 1, (Long) args[i]);
      } else {
        _statement.bindString(i + 1, (String) args[i]);
      }
    }
    return _statement;
  }

  /**
   * Gives null both when the column is absent from the result and when its value is NULL. This
   * lets the joins leave columns out; e.g. getDownloadInfoModels has no title column, so title
   * comes back null.
   */
  private static String __string(Cursor cursor, String column) {
    final int _index = CursorUtil.getColumnIndex(cursor, column);
    return _index == -1 ? null : cursor.getString(_index);
  }

  /**
   * stream_id, stream_is_downloaded, creation_at and index must be present or the lookup throws,
   * while the string columns may be missing. creation_at and index are set after construction
   * because the constructor does not take them.
   */
  private List<DownloadedStreamEntity> __readEntities(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DownloadedStreamEntity> _result = new ArrayList<DownloadedStreamEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DownloadedStreamEntity _item = new DownloadedStreamEntity(
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "stream_id")),
            __string(_cursor, "stream_format"), __string(_cursor, "stream_resolution"),
            __string(_cursor, "stream_size"), __string(_cursor, "stream_url"),
            __string(_cursor, "stream_url_local"),
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "stream_is_downloaded")) != 0);
        final int _cursorIndexOfCreationAt = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_at");
        _item.setCreationAt(Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfCreationAt) ? null : _cursor.getLong(_cursorIndexOfCreationAt)));
        _item.setIndex(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "index")));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * uid, stream_id and stream_is_downloaded must be in the result, while every string column is
   * optional and becomes null when the query omits it.
   */
  private List<DownloadInfoModel> __readModels(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DownloadInfoModel> _result = new ArrayList<DownloadInfoModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DownloadInfoModel _item = new DownloadInfoModel(__string(_cursor, "stream_format"),
            __string(_cursor, "stream_resolution"), __string(_cursor, "stream_size"),
            __string(_cursor, "stream_url"), __string(_cursor, "stream_url_local"),
            __string(_cursor, "thumbnail_url"), __string(_cursor, "video_id"),
            __string(_cursor, "title"), __string(_cursor, "channel_title"));
        _item.setUid(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "uid")));
        _item.setStreamUid(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "stream_id")));
        _item.setDownloaded(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "stream_is_downloaded")) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * models chooses the mapper, so T is only correct when callers pair true with DownloadInfoModel
   * and false with DownloadedStreamEntity. The Flowable re-queries when either stream_downloaded
   * or streams changes, even for queries that read only one of them.
   */
  private <T> Flowable<List<T>> __flowable(final boolean models, String sql, Object... args) {
    final RoomSQLiteQuery _statement = __acquire(sql, args);
    return RxRoom.createFlowable(__db, false, new String[]{"stream_downloaded", "streams"}, new Callable<List<T>>() {
      @Override
      @SuppressWarnings("unchecked")
      public List<T> call() throws Exception {
        return (List<T>) (models ? __readModels(_statement) : __readEntities(_statement));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads the first column of the first row; an empty result or a NULL value gives -1. The finally
   * block releases both the cursor and the pooled statement.
   */
  private long __long(String sql, Object... args) {
    final RoomSQLiteQuery _statement = __acquire(sql, args);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getLong(0) : -1;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Every argument must be a Long, since each is bound with bindLong. The statement is compiled on
   * each call, and the affected row count comes back from a single transaction.
   */
  private int __execute(String sql, Object... args) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(sql);
    for (int i = 0; i < args.length; i++) {
      _stmt.bindLong(i + 1, (Long) args[i]);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(DownloadedStreamEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // stream_id is the key the delete and update adapters match on, so OR FAIL makes a duplicate
      // throw here and the transaction rolls back.
      long _result = __insertionAdapterOfDownloadedStreamEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(DownloadedStreamEntity... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole array goes in one transaction, so one failing row undoes the batch; the ids come
      // back in input order.
      List<Long> _result = __insertionAdapterOfDownloadedStreamEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(Collection<DownloadedStreamEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfDownloadedStreamEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> upsertAll(Collection<DownloadedStreamEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A row that conflicts is removed and the new one inserted, all within one transaction.
      List<Long> _result = __insertionAdapterOfDownloadedStreamEntity_1.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void silentInsertInternal(DownloadedStreamEntity stream) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Conflicts are skipped silently, and insert returns nothing, so the caller cannot tell
      // whether a row was added.
      __insertionAdapterOfDownloadedStreamEntity_2.insert(stream);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(DownloadedStreamEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the number of rows removed: 0 if no row has this stream id.
      int _total = __deletionAdapterOfDownloadedStreamEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(Collection<DownloadedStreamEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Sums the deletions over all entities inside one transaction.
      int _total = __deletionAdapterOfDownloadedStreamEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(DownloadedStreamEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfDownloadedStreamEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(Collection<DownloadedStreamEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the total rows changed across all entities; one failure rolls back the whole
      // batch.
      int _total = __updateAdapterOfDownloadedStreamEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long upsert(final DownloadedStreamEntity downloadedStreamEntity) {
    // Wraps the inherited upsert in a transaction, so whatever reads and writes it performs commit
    // or roll back together.
    __db.beginTransaction();
    try {
      long _result = super.upsert(downloadedStreamEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    // Returns the number of rows removed.
    return __execute("DELETE FROM stream_downloaded");
  }

  @Override
  public int deleteStream(long streamId) {
    return __execute("DELETE FROM stream_downloaded WHERE stream_id = ?", streamId);
  }

  @Override
  public void deleteBatch(long streamId) {
    // Same delete as deleteStream, with the row count discarded.
    __execute("DELETE FROM stream_downloaded WHERE stream_id = ?", streamId);
  }

  @Override
  public Long getStreamIdInternal(String videoId) {
    // A missing streams row makes __long return -1, which becomes null here.
    final long _id = __long("SELECT uid FROM streams WHERE video_id = ?", videoId);
    return _id == -1 ? null : _id;
  }

  @Override
  public int getDownloadedNumber() {
    // Evaluates to 1 when at least one row has stream_is_downloaded = 1 and to 0 otherwise; e.g.
    // five downloaded rows still give 1.
    return (int) __long("SELECT CASE WHEN EXISTS (SELECT stream_id  FROM stream_downloaded WHERE stream_is_downloaded = 1) THEN 1 WHEN NOT EXISTS (SELECT stream_id  FROM stream_downloaded WHERE stream_is_downloaded = 1) THEN 0 END");
  }

  @Override
  public Flowable<List<DownloadedStreamEntity>> getAll() {
    return __flowable(false, "SELECT * FROM stream_downloaded");
  }

  @Override
  public Flowable<List<DownloadedStreamEntity>> getStream(long streamId) {
    return __flowable(false, "SELECT * FROM stream_downloaded WHERE stream_id = ?", streamId);
  }

  @Override
  public Flowable<List<DownloadedStreamEntity>> getStream(String videoUrl) {
    // The argument is matched against streams.video_id. SELECT * returns both tables' columns, and
    // the entity mapper reads only the ones it knows.
    return __flowable(false, "SELECT * FROM stream_downloaded  INNER JOIN streams ON+ uid = stream_id WHERE video_id = ?", videoUrl);
  }

  @Override
  public Flowable<List<DownloadedStreamEntity>> getStream(long streamId, String videoId) {
    // videoId is passed before streamId to match the order of the placeholders in the WHERE
    // clause.
    return __flowable(false, "SELECT * FROM stream_downloaded INNER JOIN streams ON+ uid = stream_id WHERE video_id = ? AND stream_id = ?", videoId, streamId);
  }

  @Override
  public Flowable<List<DownloadInfoModel>> getDownloadInfoModels() {
    // The streams subquery has no title or channel_title, so those come back null in each model.
    return __flowable(true, __JOIN + "(SELECT uid, video_id FROM streams) ON stream_id  = uid");
  }

  @Override
  public Flowable<List<DownloadInfoModel>> getDownloadedInfos() {
    // The same join with title and channel_title included, so models carry both.
    return __flowable(true, __JOIN + "(SELECT uid, video_id, title, channel_title FROM streams) ON stream_id  = uid");
  }

  @Override
  public Flowable<List<DownloadInfoModel>> getDownloadInfo(String videoId) {
    // Emitted as a list even though it is filtered to one video id; the list is empty when the
    // video has no download row.
    return __flowable(true, __JOIN + "(SELECT uid, video_id, title, channel_title FROM streams) ON stream_id  = uid WHERE video_id = ?", videoId);
  }

  @Override
  public DownloadInfoModel getDownloadInfoByVideoId(String videoId) {
    // A blocking version of getDownloadInfo: it returns the first matching row, or null when none
    // matches, and releases the statement afterwards.
    final RoomSQLiteQuery _statement = __acquire(__JOIN + "(SELECT uid, video_id, title, channel_title FROM streams) ON stream_id  = uid WHERE video_id = ?", videoId);
    __db.assertNotSuspendingTransaction();
    try {
      final List<DownloadInfoModel> _result = __readModels(_statement);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _statement.release();
    }
  }
}
