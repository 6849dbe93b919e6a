package com.tordatia.ssg.stepcounter.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data-access object for the StepsMetadata table, in the form room-compiler generates. Each
 * method blocks the calling thread until the database work finishes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StepsMetadataDAO_Impl implements StepsMetadataDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StepsMetadata> __insertionAdapterOfStepsMetadata;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  public StepsMetadataDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStepsMetadata = new EntityInsertionAdapter<StepsMetadata>(__db) {
      @Override
      public String createQuery() {
        // A row of the same hour is replaced, which is what upsert means for this table.
        return "INSERT OR REPLACE INTO `StepsMetadata` (`hour`,`timestamp`,`fake_steps`,`fake_step_reasons`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StepsMetadata value) {
        stmt.bindString(1, value.getHour());
        stmt.bindLong(2, value.getTimestamp());
        stmt.bindLong(3, value.getFakeSteps());
        if (value.getFakeStepReasons() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFakeStepReasons());
        }
      }
    };
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StepsMetadata WHERE timestamp < ?";
        return _query;
      }
    };
  }

  @Override
  public void upsert(final StepsMetadata metadata) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStepsMetadata.insert(metadata);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAll(final long cutoff) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.acquire();
    _stmt.bindLong(1, cutoff);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAll.release(_stmt);
    }
  }

  @Override
  public StepsMetadata get(final String hour) {
    final String _sql = "SELECT * FROM StepsMetadata WHERE hour = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (hour == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, hour);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<StepsMetadata> _result = readAll(_cursor);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StepsMetadata> getStepsMetadata(final long startDate, final long endDate) {
    final String _sql = "SELECT * FROM StepsMetadata WHERE timestamp >= ? AND timestamp <= ? ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, startDate);
    _statement.bindLong(2, endDate);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readAll(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private static List<StepsMetadata> readAll(final Cursor _cursor) {
    final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
    final int _cursorIndexOfFakeSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "fake_steps");
    final int _cursorIndexOfFakeStepReasons = CursorUtil.getColumnIndexOrThrow(_cursor, "fake_step_reasons");
    final List<StepsMetadata> _result = new ArrayList<StepsMetadata>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final StepsMetadata _item = new StepsMetadata();
      _item.setHour(_cursor.getString(_cursorIndexOfHour));
      _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
      _item.setFakeSteps(_cursor.getInt(_cursorIndexOfFakeSteps));
      _item.setFakeStepReasons(_cursor.isNull(_cursorIndexOfFakeStepReasons) ? null : _cursor.getString(_cursorIndexOfFakeStepReasons));
      _result.add(_item);
    }
    return _result;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
