/*
 * Implements the search-history DAO with Room over the search_history table. Inserts and updates
 * share one binder for the creation date and query columns, and both reads share one
 * cursor-to-entry mapper. getAll returns LiveData that Room re-runs whenever search_history
 * changes. The other methods block the caller and refuse to run inside a suspending transaction,
 * and each write runs in its own transaction.
 */
package com.project.gugu.music.service.database.history.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.project.gugu.music.service.database.Converters;
import com.project.gugu.music.service.database.history.model.SearchHistoryEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SearchHistoryDao_Impl implements SearchHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SearchHistoryEntry> __insertionAdapterOfSearchHistoryEntry;

  private final EntityDeletionOrUpdateAdapter<SearchHistoryEntry> __updateAdapterOfSearchHistoryEntry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWhereQuery;

  public SearchHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The id column is left out, so SQLite assigns it; insertAndReturnId reports that new row id.
    this.__insertionAdapterOfSearchHistoryEntry = new EntityInsertionAdapter<SearchHistoryEntry>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `search_history` (`creation_date`,`search`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistoryEntry value) {
        __bind(stmt, value);
      }
    };
    // Overwrites both data columns of the row whose id equals the entry's id.
    this.__updateAdapterOfSearchHistoryEntry = new EntityDeletionOrUpdateAdapter<SearchHistoryEntry>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `search_history` SET `creation_date` = ?,`search` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistoryEntry value) {
        __bind(stmt, value);
        // The id placeholder is third, after the two placeholders that __bind fills.
        stmt.bindLong(3, value.getId());
      }
    };
    // Compiled once and reused; every acquire must be paired with a release, which
    // deleteAllWhereQuery does in its finally block.
    this.__preparedStmtOfDeleteAllWhereQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM search_history WHERE search = ?";
      }
    };
  }

  /**
   * Fills placeholders 1 and 2 in the column order both queries declare: the date as epoch
   * milliseconds via Converters, and SQL NULL for a null date or query.
   */
  private static void __bind(SupportSQLiteStatement stmt, SearchHistoryEntry value) {
    final Long _tmp = Converters.dateToTimestamp(value.getCreationDate());
    if (_tmp == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, _tmp);
    }
    if (value.getQuery() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getQuery());
    }
  }

  /**
   * Columns are found by name, so SELECT * column order does not matter. The id is set after
   * construction because the entry constructor takes only a date and a query. The cursor is closed
   * even when mapping throws, but releasing the query is left to the caller.
   */
  private List<SearchHistoryEntry> __readList(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
      final int _cursorIndexOfSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "search");
      final List<SearchHistoryEntry> _result = new ArrayList<SearchHistoryEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SearchHistoryEntry _item = new SearchHistoryEntry(
            Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfCreationDate) ? null : _cursor.getLong(_cursorIndexOfCreationDate)),
            _cursor.getString(_cursorIndexOfSearch));
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public LiveData<List<SearchHistoryEntry>> getAll() {
    // Rows with equal timestamps fall back to id descending, so their order stays fixed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM search_history ORDER BY creation_date DESC, id DESC", 0);
    // Room re-runs the callable while the LiveData is observed whenever search_history is
    // invalidated; false means the read is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"search_history"}, false, new Callable<List<SearchHistoryEntry>>() {
      @Override
      public List<SearchHistoryEntry> call() throws Exception {
        return __readList(_statement);
      }

      // Every re-run reuses the statement, so it goes back to Room's pool only when the callable
      // is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public SearchHistoryEntry getEntry(String query) {
    // If the same query text is stored more than once, LIMIT 1 returns just one of those rows; no
    // rows gives null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM search_history WHERE search = ? LIMIT 1", 1);
    // search = NULL is never true in SQL, so a null query always yields null.
    if (query == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, query);
    }
    // Fails fast when a suspending transaction is active, because this blocking read would not
    // join it.
    __db.assertNotSuspendingTransaction();
    try {
      final List<SearchHistoryEntry> _result = __readList(_statement);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _statement.release();
    }
  }

  @Override
  public long insert(SearchHistoryEntry entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A constraint conflict throws out of this method, and endTransaction then rolls back
      // because setTransactionSuccessful was skipped.
      long _result = __insertionAdapterOfSearchHistoryEntry.insertAndReturnId(entry);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(SearchHistoryEntry entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the number of rows changed: 0 when no row has the entry's id.
      int _total = __updateAdapterOfSearchHistoryEntry.handle(entry);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAllWhereQuery(String query) {
    __db.assertNotSuspendingTransaction();
    // Binding happens before the transaction opens; the finally block releases the statement even
    // if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWhereQuery.acquire();
    if (query == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, query);
    }
    __db.beginTransaction();
    try {
      // Returns how many rows had exactly this query text; 0 means none was stored.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllWhereQuery.release(_stmt);
    }
  }
}
