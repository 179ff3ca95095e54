/*
 * Implements LocalPlaylistStreamDao's queries and the inherited insert, update and delete
 * operations on local_playlist_stream_join. The constructor prepares adapters and shared
 * statements once against the given RoomDatabase. Each write method then runs its statement inside
 * a transaction, so a failure before setTransactionSuccessful commits nothing. Reads either run a
 * query at once and release it, or wrap it in an RxJava Flowable that reruns whenever a listed
 * table changes. upsert wraps the parent's insert-then-update in one outer transaction.
 */
package com.project.gugu.music.service.database.stream.dao;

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

import com.project.gugu.music.service.database.Converters;
import com.project.gugu.music.service.database.stream.model.LocalPlaylistStreamEntity;
import com.project.gugu.music.service.entity.DownloadInfoModel;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds only final references, all set in the constructor.
 */
public final class LocalPlaylistStreamDao_Impl extends LocalPlaylistStreamDao {
  private final RoomDatabase __db;

  /**
   * Uses OR FAIL, so a constraint conflict makes insert and insertAll throw instead of overwriting
   * the existing row.
   */
  private final EntityInsertionAdapter<LocalPlaylistStreamEntity> __insertionAdapterOfLocalPlaylistStreamEntity;

  /**
   * Uses OR REPLACE and serves only upsertAll: a conflicting row is replaced by the new values.
   */
  private final EntityInsertionAdapter<LocalPlaylistStreamEntity> __insertionAdapterOfLocalPlaylistStreamEntity_1;

  /**
   * Uses OR IGNORE and serves only silentInsertInternal: on a conflict the existing row stays and
   * nothing is inserted.
   */
  private final EntityInsertionAdapter<LocalPlaylistStreamEntity> __insertionAdapterOfLocalPlaylistStreamEntity_2;

  /**
   * Identifies a row by its playlist_id and playlist_stream_id; index and creation_at play no part
   * in matching.
   */
  private final EntityDeletionOrUpdateAdapter<LocalPlaylistStreamEntity> __deletionAdapterOfLocalPlaylistStreamEntity;

  /**
   * Matches rows by the same pair and rewrites all four columns from the entity.
   */
  private final EntityDeletionOrUpdateAdapter<LocalPlaylistStreamEntity> __updateAdapterOfLocalPlaylistStreamEntity;

  /**
   * A shared statement is compiled once, borrowed with acquire and handed back with release. Each
   * caller therefore releases it in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBatch;

  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylistItem;

  /**
   * Only the SQL text is fixed here; values are bound on each call.
   */
  public LocalPlaylistStreamDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalPlaylistStreamEntity = new EntityInsertionAdapter<LocalPlaylistStreamEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR FAIL INTO `local_playlist_stream_join` (`playlist_id`,`playlist_stream_id`,`index`,`creation_at`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalPlaylistStreamEntity value) {
        // Bind positions follow the column list: 1 is playlist_id, 2 is playlist_stream_id, 3 is
        // index and 4 is creation_at.
        stmt.bindLong(1, value.getPlaylistUid());
        stmt.bindLong(2, value.getStreamUid());
        stmt.bindLong(3, value.getIndex());
        final Long _tmp;
        // The Date goes through Converters.dateToTimestamp. A null result is bound as SQL NULL,
        // because bindLong accepts only a primitive long.
        _tmp = Converters.dateToTimestamp(value.creationAt);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
      }
    };
    // Binds the same four values as the OR FAIL adapter; only the conflict clause differs.
    this.__insertionAdapterOfLocalPlaylistStreamEntity_1 = new EntityInsertionAdapter<LocalPlaylistStreamEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `local_playlist_stream_join` (`playlist_id`,`playlist_stream_id`,`index`,`creation_at`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalPlaylistStreamEntity value) {
        stmt.bindLong(1, value.getPlaylistUid());
        stmt.bindLong(2, value.getStreamUid());
        stmt.bindLong(3, value.getIndex());
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.creationAt);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
      }
    };
    this.__insertionAdapterOfLocalPlaylistStreamEntity_2 = new EntityInsertionAdapter<LocalPlaylistStreamEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `local_playlist_stream_join` (`playlist_id`,`playlist_stream_id`,`index`,`creation_at`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalPlaylistStreamEntity value) {
        stmt.bindLong(1, value.getPlaylistUid());
        stmt.bindLong(2, value.getStreamUid());
        stmt.bindLong(3, value.getIndex());
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.creationAt);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfLocalPlaylistStreamEntity = new EntityDeletionOrUpdateAdapter<LocalPlaylistStreamEntity>(__db) {
      @Override
      public String createQuery() {
        // Binds just the two key values; the rest of the entity is not read.
        return "DELETE FROM `local_playlist_stream_join` WHERE `playlist_id` = ? AND `playlist_stream_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalPlaylistStreamEntity value) {
        stmt.bindLong(1, value.getPlaylistUid());
        stmt.bindLong(2, value.getStreamUid());
      }
    };
    this.__updateAdapterOfLocalPlaylistStreamEntity = new EntityDeletionOrUpdateAdapter<LocalPlaylistStreamEntity>(__db) {
      @Override
      public String createQuery() {
        // The WHERE pair is bound at positions 5 and 6 from the same getters as the SET values at
        // 1 and 2. The update therefore never moves a row to another playlist or stream.
        return "UPDATE OR ABORT `local_playlist_stream_join` SET `playlist_id` = ?,`playlist_stream_id` = ?,`index` = ?,`creation_at` = ? WHERE `playlist_id` = ? AND `playlist_stream_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalPlaylistStreamEntity value) {
        stmt.bindLong(1, value.getPlaylistUid());
        stmt.bindLong(2, value.getStreamUid());
        stmt.bindLong(3, value.getIndex());
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.creationAt);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        stmt.bindLong(5, value.getPlaylistUid());
        stmt.bindLong(6, value.getStreamUid());
      }
    };
    // Has no parameters, so nothing is bound before it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_playlist_stream_join";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBatch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_playlist_stream_join WHERE playlist_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePlaylistItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_playlist_stream_join WHERE playlist_id = ? AND playlist_stream_id= ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(LocalPlaylistStreamEntity stream) {
    // Room rejects this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. On a conflict the adapter throws, which skips
      // setTransactionSuccessful, so endTransaction rolls back.
      long _result = __insertionAdapterOfLocalPlaylistStreamEntity.insertAndReturnId(stream);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs on every path but commits only if setTransactionSuccessful was
      // reached.
      __db.endTransaction();
    }
  }

  /**
   * All rows share one transaction, so a single failing row rolls back the whole call. The list
   * holds one id per entity, in argument order.
   */
  @Override
  public List<Long> insertAll(LocalPlaylistStreamEntity... stream) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfLocalPlaylistStreamEntity.insertAndReturnIdsList(stream);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Behaves like the varargs form, but takes a Collection.
   */
  @Override
  public List<Long> insertAll(Collection<LocalPlaylistStreamEntity> stream) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfLocalPlaylistStreamEntity.insertAndReturnIdsList(stream);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the REPLACE adapter, so a conflict overwrites the stored row instead of failing the
   * batch.
   */
  @Override
  public List<Long> upsertAll(Collection<LocalPlaylistStreamEntity> stream) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfLocalPlaylistStreamEntity_1.insertAndReturnIdsList(stream);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the row id from the OR IGNORE insert. When the row is ignored, the insert reports -1
   * instead of a row id.
   */
  @Override
  public Long silentInsertInternal(LocalPlaylistStreamEntity stream) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfLocalPlaylistStreamEntity_2.insertAndReturnId(stream);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows the pair-matched DELETE removed, which is 0 when the pair is absent.
   */
  @Override
  public int delete(LocalPlaylistStreamEntity stream) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfLocalPlaylistStreamEntity.handle(stream);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the delete once per entity and adds up the counts. For example, three entities of which
   * two are stored give 2.
   */
  @Override
  public int delete(Collection<LocalPlaylistStreamEntity> stream) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfLocalPlaylistStreamEntity.handleMultiple(stream);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed, which is 0 when no row has the entity's pair. upsert
   * passes this value on.
   */
  @Override
  public int update(LocalPlaylistStreamEntity stream) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfLocalPlaylistStreamEntity.handle(stream);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The count is summed over all entities, and all of them run within a single transaction.
   */
  @Override
  public int update(Collection<LocalPlaylistStreamEntity> stream) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfLocalPlaylistStreamEntity.handleMultiple(stream);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The parent's insert and update each open their own transaction, and both nest inside this one,
   * so they commit or roll back together. For a new pair, the insert adds the row and the update
   * rewrites it, returning 1. For an existing pair, the insert is skipped and the update returns
   * 1.
   */
  @Override
  public long upsert(final LocalPlaylistStreamEntity localPlaylistStreamEntity) {
    __db.beginTransaction();
    try {
      long _result = super.upsert(localPlaylistStreamEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the statement
    // returns to the pool even if the delete throws. The method returns the number of rows
    // removed.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteBatch(final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBatch.acquire();
    int _argIndex = 1;
    // Bound before the transaction starts. Every link of the playlist is removed and no count is
    // returned.
    _stmt.bindLong(_argIndex, playlistId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBatch.release(_stmt);
    }
  }

  @Override
  public int deletePlaylistItem(final long playlistId, final long streamId) {
    __db.assertNotSuspendingTransaction();
    // Binds playlistId at 1 and streamId at 2 to follow the WHERE order. Returns the number of
    // links removed, which is 0 when none matched.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylistItem.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, streamId);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePlaylistItem.release(_stmt);
    }
  }

  @Override
  public Flowable<List<LocalPlaylistStreamEntity>> getAll() {
    final String _sql = "SELECT * FROM local_playlist_stream_join";
    // The statement must live as long as the Flowable because every emission reruns it, so it is
    // released only in the callable's finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means the query does not run inside a transaction. The array names the tables
    // whose changes cause a new emission.
    return RxRoom.createFlowable(__db, false, new String[]{"local_playlist_stream_join"}, new Callable<List<LocalPlaylistStreamEntity>>() {
      @Override
      public List<LocalPlaylistStreamEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop; a missing column throws.
          final int _cursorIndexOfPlaylistUid = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
          final int _cursorIndexOfStreamUid = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_stream_id");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final int _cursorIndexOfCreationAt = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_at");
          // Sized from the row count, so the list does not have to grow while it fills.
          final List<LocalPlaylistStreamEntity> _result = new ArrayList<LocalPlaylistStreamEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final long _tmpPlaylistUid;
            _tmpPlaylistUid = _cursor.getLong(_cursorIndexOfPlaylistUid);
            final long _tmpStreamUid;
            _tmpStreamUid = _cursor.getLong(_cursorIndexOfStreamUid);
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            final Date _tmpCreationAt;
            final Long _tmp;
            // Checked with isNull, so a NULL creation_at reaches Converters.fromTimestamp as null
            // instead of being read with getLong.
            if (_cursor.isNull(_cursorIndexOfCreationAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreationAt);
            }
            _tmpCreationAt = Converters.fromTimestamp(_tmp);
            // The constructor takes playlist, stream, creation date and then index, which is not
            // the order of the columns.
            _result.add(new LocalPlaylistStreamEntity(_tmpPlaylistUid,_tmpStreamUid,_tmpCreationAt,_tmpIndex));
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

  /**
   * Runs at once on the calling thread rather than as a Flowable, and releases the statement in
   * finally.
   */
  @Override
  public int getPlaylistStreamCount(final long playlistId) {
    final String _sql = "SELECT COUNT(playlist_stream_id) FROM local_playlist_stream_join WHERE playlist_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT always gives one row; the 0 fallback covers only a cursor that has none.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * COALESCE yields -1 for a playlist without links, so the maximum plus one is the next position.
   * Links at 0, 1 and 2 give 2, so the next is 3. An empty playlist gives -1, so the next is 0.
   */
  @Override
  public Flowable<Integer> getMaximumIndexOf(final long playlistId) {
    final String _sql = "SELECT COALESCE(MAX(`index`), -1) FROM local_playlist_stream_join WHERE playlist_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    // Observes only the join table, so any link change, even in another playlist, reruns this
    // query.
    return RxRoom.createFlowable(__db, false, new String[]{"local_playlist_stream_join"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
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

  /**
   * Emits the playlist's streams in ascending index order, but only those that also have a
   * stream_downloaded row with stream_is_downloaded = 1. A linked stream without such a row is
   * left out.
   */
  @Override
  public Flowable<List<DownloadInfoModel>> getLocalStreamsOf(final long playlistId) {
    final String _sql = "SELECT  uid, title, channel_title, video_id, thumbnail_url, duration, stream_id, creation_at, stream_format, stream_resolution, stream_size, stream_url, stream_url_local, stream_is_downloaded, `index` FROM streams INNER JOIN (SELECT stream_id, stream_format, stream_resolution, stream_size, stream_url, stream_url_local, stream_is_downloaded  FROM stream_downloaded WHERE stream_is_downloaded = 1 ) ON uid = stream_id INNER JOIN (SELECT playlist_stream_id, creation_at, `index`  FROM local_playlist_stream_join WHERE playlist_id = ?) ON uid = playlist_stream_id ORDER BY `index` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    // Observes all three joined tables, so a change to stream details, download state or playlist
    // links triggers a new emission.
    return RxRoom.createFlowable(__db, false, new String[]{"streams","stream_downloaded","local_playlist_stream_join"}, new Callable<List<DownloadInfoModel>>() {
      @Override
      public List<DownloadInfoModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column in the SELECT list is resolved by name. The subqueries keep the source
          // column names, so the lookups match.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfChannelTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_title");
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
          final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_id");
          final int _cursorIndexOfCreationAt = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_at");
          final int _cursorIndexOfStreamFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_format");
          final int _cursorIndexOfStreamResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_resolution");
          final int _cursorIndexOfStreamSize = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_size");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_url");
          final int _cursorIndexOfStreamUrlLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_url_local");
          final int _cursorIndexOfStreamIsDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_is_downloaded");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final List<DownloadInfoModel> _result = new ArrayList<DownloadInfoModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpStreamResolution;
            _tmpStreamResolution = _cursor.getString(_cursorIndexOfStreamResolution);
            final String _tmpStreamSize;
            _tmpStreamSize = _cursor.getString(_cursorIndexOfStreamSize);
            final String _tmpStreamUrl;
            _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            final String _tmpStreamUrlLocal;
            _tmpStreamUrlLocal = _cursor.getString(_cursorIndexOfStreamUrlLocal);
            final String _tmpThumbnailUrl;
            _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
            final String _tmpVideoId;
            _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpChannelTitle;
            _tmpChannelTitle = _cursor.getString(_cursorIndexOfChannelTitle);
            final String _tmpStreamFormat;
            _tmpStreamFormat = _cursor.getString(_cursorIndexOfStreamFormat);
            // The nine text columns go through the constructor in this order: format, resolution,
            // size, url, local url, thumbnail, video id, title and channel title. The numeric,
            // date and flag fields are set afterwards through setters.
            final DownloadInfoModel _item = new DownloadInfoModel(_tmpStreamFormat,_tmpStreamResolution,_tmpStreamSize,_tmpStreamUrl,_tmpStreamUrlLocal,_tmpThumbnailUrl,_tmpVideoId,_tmpTitle,_tmpChannelTitle);
            final long _tmpUid;
            _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final long _tmpStreamUid;
            // The join makes stream_id equal uid in every row, yet both are stored: uid through
            // setUid and stream_id through setStreamUid.
            _tmpStreamUid = _cursor.getLong(_cursorIndexOfStreamId);
            _item.setStreamUid(_tmpStreamUid);
            final Date _tmpCreationAt;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreationAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreationAt);
            }
            _tmpCreationAt = Converters.fromTimestamp(_tmp);
            _item.setCreationAt(_tmpCreationAt);
            final boolean _tmpIsDownloaded;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStreamIsDownload);
            // Any non-zero value maps to true. The subquery keeps only rows marked 1, so every
            // item here is true.
            _tmpIsDownloaded = _tmp_1 != 0;
            _item.setDownloaded(_tmpIsDownloaded);
            final int _tmpIndex;
            // index is also the sort key, so the items follow their stored position order.
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            _item.setIndex(_tmpIndex);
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
