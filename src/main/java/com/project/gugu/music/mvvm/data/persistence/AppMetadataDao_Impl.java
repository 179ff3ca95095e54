/*
 * Carries out the app_metadata queries against a RoomDatabase. Writes run synchronously inside a
 * transaction that is marked successful only after the statement runs. If an exception is thrown
 * first, endTransaction in the finally block rolls the transaction back. The two delete statements
 * are shared compiled statements acquired and released per call. Each read binds its argument into
 * a pooled RoomSQLiteQuery that a Callable runs later, when the Rx stream is subscribed.
 */
package com.project.gugu.music.mvvm.data.persistence;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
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
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AppMetadataDao_Impl implements AppMetadataDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<AppMetadataEntity> __insertionAdapterOfAppMetadataEntity;
  private final EntityDeletionOrUpdateAdapter<AppMetadataEntity> __updateAdapterOfAppMetadataEntity;
  private final SharedSQLiteStatement __preparedStmtOfDeleteApp;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllApps;

  public AppMetadataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the entity's fields to the three insert placeholders in column order; a null app id or
    // device id is bound as SQL NULL.
    this.__insertionAdapterOfAppMetadataEntity = new EntityInsertionAdapter<AppMetadataEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_metadata` (`app_id`,`deviceId`,`firstReq`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppMetadataEntity value) {
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        final int _tmp;
        // SQLite has no boolean type, so firstReq is stored as 1 or 0 and read back with any
        // non-zero value meaning true.
        _tmp = value.isFirstReq() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__updateAdapterOfAppMetadataEntity = new EntityDeletionOrUpdateAdapter<AppMetadataEntity>(__db) {
      @Override
      public String createQuery() {
        // The row is matched by its primary key, so placeholder 4 repeats the app id. Because the
        // same value feeds SET and WHERE, an update cannot change a row's key.
        return "UPDATE OR ABORT `app_metadata` SET `app_id` = ?,`deviceId` = ?,`firstReq` = ? WHERE `app_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppMetadataEntity value) {
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        final int _tmp;
        _tmp = value.isFirstReq() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getAppId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppId());
        }
      }
    };
    this.__preparedStmtOfDeleteApp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_metadata WHERE app_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllApps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_metadata";
        return _query;
      }
    };
  }

  @Override
  public long insert(AppMetadataEntity appMetadata) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid of the written row, or -1 if none was inserted.
      final long _result = __insertionAdapterOfAppMetadataEntity.insertAndReturnId(appMetadata);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(AppMetadataEntity metadata) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed: 0 when no row has the entity's app id, 1 when
      // one does.
      _total +=__updateAdapterOfAppMetadataEntity.handle(metadata);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteApp(String appId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, so it is released in finally even if
    // execution throws; otherwise later calls could not reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteApp.acquire();
    int _argIndex = 1;
    // A null appId is bound as NULL, and app_id = NULL matches no row in SQL, so nothing is
    // deleted.
    if (appId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteApp.release(_stmt);
    }
  }

  @Override
  public void deleteAllApps() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllApps.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllApps.release(_stmt);
    }
  }

  @Override
  public Flowable<List<AppMetadataEntity>> getApp(String appId) {
    final String _sql = "SELECT * FROM app_metadata WHERE app_id = ?";
    // Takes a pooled query with one bind slot. The argument is bound now, but the SQL runs only
    // inside the Callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    // The Flowable re-runs the Callable whenever app_metadata is invalidated, so subscribers see
    // each change. The false argument means the query does not run inside a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"app_metadata"}, new Callable<List<AppMetadataEntity>>() {
      @Override
      public List<AppMetadataEntity> call() throws Exception {
        // Runs the query each time the callable is invoked; the cursor is closed in finally even
        // if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfFirstReq = CursorUtil.getColumnIndexOrThrow(_cursor, "firstReq");
          // app_id is the primary key, so the list holds zero or one entity.
          final List<AppMetadataEntity> _result = new ArrayList<AppMetadataEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppMetadataEntity _item;
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final String _tmpDeviceId;
            _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            // firstReq is not a constructor argument, so it is set afterwards, overriding the
            // field's default of true.
            _item = new AppMetadataEntity(_tmpAppId,_tmpDeviceId);
            final boolean _tmpFirstReq;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFirstReq);
            _tmpFirstReq = _tmp != 0;
            _item.setFirstReq(_tmpFirstReq);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when the callable is garbage-collected, since every
        // re-query reuses it.
        _statement.release();
      }
    });
  }

  @Override
  public Single<String> getDeviceId(String appId) {
    final String _sql = "SELECT deviceId FROM app_metadata WHERE app_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    // createSingle runs the callable per subscription and emits either its value or its exception.
    return RxRoom.createSingle(new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if(_cursor.moveToFirst()) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          // A missing row and a row whose deviceId is NULL both end here. The Single then fails
          // with EmptyResultSetException rather than emitting null, which RxJava does not allow.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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
