/*
 * Stores and reads StepChunk rows in one SQLite table through Room, with every column mapped by
 * hand to and from the entity's getters and setters. Writes go through prepared statements: an
 * INSERT OR IGNORE adapter, a delete-by-key adapter and three shared DELETE statements. Each write
 * runs inside its own transaction on the shared RoomDatabase. Reads run a query, walk the cursor
 * building one StepChunk per row, and close the cursor and release the query in a finally block.
 * The timestamp queries split rows at a boundary: cleanup drops rows strictly older than a value,
 * while the filtered read returns rows strictly newer.
 */
package com.tordatia.ssg.stepcounter.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class StepChunkDAO_Impl implements StepChunkDAO {
  // The one database handed in by the caller; every adapter, shared statement and query in this
  // class runs against it, so all of them share its connection and transaction state.
  private final RoomDatabase __db;

  // Inserts StepChunk rows with a fixed 25-column statement; the column order in its SQL must
  // match the bind positions used in bind below.
  private final EntityInsertionAdapter<StepChunk> __insertionAdapterOfStepChunk;

  // Deletes a StepChunk by its unique_key alone; no other field of the passed object affects which
  // rows go.
  private final EntityDeletionOrUpdateAdapter<StepChunk> __deletionAdapterOfStepChunk;

  // Reusable DELETE for rows older than a cutoff; it must be acquired before use and released
  // afterwards so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfChunksCleanup;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUniqueKey;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  // Builds every adapter and shared statement up front from the same database. Each one supplies
  // only its SQL text and binding logic here; Room prepares the statement when it is acquired.
  public StepChunkDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStepChunk = new EntityInsertionAdapter<StepChunk>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row that would break a table constraint is skipped without an error,
        // so a batch insert keeps going past such a row rather than failing or overwriting. The 25
        // placeholders are bound by position, so adding a column means changing this list, the
        // placeholder count and every index in bind together.
        return "INSERT OR IGNORE INTO `StepChunk` (`unique_key`,`step_count`,`timestamp`,`location_timestamp`,`location_uuid`,`location_latitude`,`location_longitude`,`location_accuracy`,`location_speed`,`location_altitude`,`location_distance_filter`,`location_desired_accuracy`,`location_course`,`location_provider`,`location_is_mock`,`platform`,`activity_type`,`activity_confidence`,`session_id`,`total_day_steps`,`total_day_fake_steps`,`gf_total_steps`,`fake_step_count`,`fake_step_reasons`,`step_count_mode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StepChunk value) {
        // Reference-typed fields (String and Long) are bound as SQL NULL when absent; primitive
        // fields such as step count and the location doubles are always bound as values, so they
        // can never be stored as NULL through this path.
        if (value.getUniqueKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueKey());
        }
        stmt.bindLong(2, value.getStepCount());
        if (value.getTimestamp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTimestamp());
        }
        if (value.getLocationTimestamp() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getLocationTimestamp());
        }
        if (value.getLocationUuid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLocationUuid());
        }
        // Latitude, longitude and the other location doubles are bound as they are; a chunk with
        // no location fix stores whatever default values the entity holds.
        stmt.bindDouble(6, value.getLocationLatitude());
        stmt.bindDouble(7, value.getLocationLongitude());
        stmt.bindDouble(8, value.getLocationAccuracy());
        stmt.bindDouble(9, value.getLocationSpeed());
        stmt.bindDouble(10, value.getLocationAltitude());
        stmt.bindDouble(11, value.getLocationDistanceFilter());
        stmt.bindDouble(12, value.getLocationDesiredAccuracy());
        stmt.bindLong(13, value.getLocationCourse());
        if (value.getLocationProvider() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLocationProvider());
        }
        // SQLite has no boolean type, so the mock-location flag is stored as 1 for true and 0 for
        // false; the readers turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.isMockLocation() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        if (value.getPlatform() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPlatform());
        }
        if (value.getActivityType() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getActivityType());
        }
        stmt.bindLong(18, value.getActivityConfidence());
        if (value.getSessionId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSessionId());
        }
        // The four day-total and fake-step counters occupy positions 20 to 23 in the same order as
        // the column list, so swapping two getters here would silently store each value in the
        // wrong column.
        stmt.bindLong(20, value.getTotalDaySteps());
        stmt.bindLong(21, value.getTotalDayFakeSteps());
        stmt.bindLong(22, value.getGfTotalSteps());
        stmt.bindLong(23, value.getFakeStepCount());
        if (value.getFakeStepReasons() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getFakeStepReasons());
        }
        if (value.getStepCountMode() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getStepCountMode());
        }
      }
    };
    // Deletion matches only on unique_key. A chunk whose key is null binds NULL, and since NULL
    // never equals anything in SQL, such a chunk deletes no rows.
    this.__deletionAdapterOfStepChunk = new EntityDeletionOrUpdateAdapter<StepChunk>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `StepChunk` WHERE `unique_key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StepChunk value) {
        if (value.getUniqueKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueKey());
        }
      }
    };
    // Deletes by age; the cutoff is compared with strict less-than, so a row whose timestamp
    // equals the cutoff survives. Rows with a NULL timestamp never satisfy the comparison and are
    // never removed by this statement.
    this.__preparedStmtOfChunksCleanup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stepchunk WHERE timestamp < ?";
        return _query;
      }
    };
    // Same NULL rule as the delete adapter: passing a null key matches no rows.
    this.__preparedStmtOfDeleteByUniqueKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stepchunk WHERE unique_key = ?";
        return _query;
      }
    };
    // Empties the whole table with no condition.
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stepchunk";
        return _query;
      }
    };
  }

  // Inserts every chunk of the varargs array in a single transaction, so either all rows that pass
  // the constraints are committed or, if an exception escapes, none are. An empty array commits an
  // empty transaction.
  @Override
  public void insertAll(final StepChunk... stepChunks) {
    // Blocking DAO calls are not allowed inside a suspending Room transaction; this check throws
    // before any work begins if the call comes from one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStepChunk.insert(stepChunks);
      // Marks the transaction for commit only after the insert returns; if insert throws, this
      // line is skipped and endTransaction rolls the whole batch back.
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction on every path, committing when it was marked successful and rolling
      // back otherwise, so the connection never stays inside an open transaction.
      __db.endTransaction();
    }
  }

  // Single-row form of the same transactional insert; a row skipped by OR IGNORE leaves the
  // transaction successful and nothing is reported to the caller.
  @Override
  public void insert(final StepChunk stepChunk) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStepChunk.insert(stepChunk);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // List form of the batch insert; all elements share one transaction, in list order.
  @Override
  public void insert(final List<StepChunk> chunks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStepChunk.insert(chunks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row keyed by this chunk's unique_key inside a transaction. The affected-row count
  // from handle is not returned, so the caller cannot tell whether a row matched.
  @Override
  public void remove(final StepChunk stepChunk) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStepChunk.handle(stepChunk);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every chunk with timestamp < the given value. Example: with rows at 100, 200 and 300,
  // chunksCleanup(200) deletes only the row at 100.
  @Override
  public void chunksCleanup(final long timestamp) {
    __db.assertNotSuspendingTransaction();
    // Acquire borrows the shared compiled statement; it is bound before the transaction starts and
    // must be paired with the release in the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfChunksCleanup.acquire();
    _stmt.bindLong(1, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and runs even on failure; without it the shared
      // statement would stay marked in use and later calls would have to prepare a fresh statement
      // every time.
      __preparedStmtOfChunksCleanup.release(_stmt);
    }
  }

  // Deletes by key through the shared statement rather than the entity adapter, so callers need
  // only the key string, not a StepChunk.
  @Override
  public void deleteByUniqueKey(final String uniqueKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUniqueKey.acquire();
    if (uniqueKey == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, uniqueKey);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUniqueKey.release(_stmt);
    }
  }

  // Deletes all rows in one transaction; it leaves the table itself in place.
  @Override
  public void removeAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAll.release(_stmt);
    }
  }

  // Returns chunks whose timestamp is strictly greater than the argument, so it is the complement
  // of chunksCleanup except for rows exactly at the boundary and rows with a NULL timestamp, which
  // appear in neither. Example: rows at 100, 200, 300 with getAll(200) return only the row at 300.
  @Override
  public List<StepChunk> getAll(final long timestamp) {
    final String _sql = "SELECT * FROM stepchunk WHERE timestamp > ?";
    // Borrows a pooled query object sized for one argument; the release in finally hands it back
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, timestamp);
    __db.assertNotSuspendingTransaction();
    // The cursor is used as returned, without copying, and no cancellation signal is passed, so
    // the query can only end by running to completion or throwing.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * does not fix column order, so each index is looked up by name once before the
      // loop; a missing column makes this lookup throw before any row is read.
      final int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_key");
      final int _cursorIndexOfStepCount = CursorUtil.getColumnIndexOrThrow(_cursor, "step_count");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLocationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "location_timestamp");
      final int _cursorIndexOfLocationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "location_uuid");
      final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
      final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
      final int _cursorIndexOfLocationAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "location_accuracy");
      final int _cursorIndexOfLocationSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "location_speed");
      final int _cursorIndexOfLocationAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_altitude");
      final int _cursorIndexOfLocationDistanceFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "location_distance_filter");
      final int _cursorIndexOfLocationDesiredAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "location_desired_accuracy");
      final int _cursorIndexOfLocationCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "location_course");
      final int _cursorIndexOfLocationProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "location_provider");
      final int _cursorIndexOfMockLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location_is_mock");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfActivityType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_type");
      final int _cursorIndexOfActivityConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_confidence");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfTotalDaySteps = CursorUtil.getColumnIndexOrThrow(_cursor, "total_day_steps");
      final int _cursorIndexOfTotalDayFakeSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "total_day_fake_steps");
      final int _cursorIndexOfGfTotalSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "gf_total_steps");
      final int _cursorIndexOfFakeStepCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fake_step_count");
      final int _cursorIndexOfFakeStepReasons = CursorUtil.getColumnIndexOrThrow(_cursor, "fake_step_reasons");
      final int _cursorIndexOfStepCountMode = CursorUtil.getColumnIndexOrThrow(_cursor, "step_count_mode");
      // The initial capacity is the row count, so the list grows no further while the rows are
      // added; an empty result gives an empty list, never null.
      final List<StepChunk> _result = new ArrayList<StepChunk>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StepChunk _item;
        _item = new StepChunk();
        final String _tmpUniqueKey;
        // Nullable columns are checked with isNull first so an absent value becomes null in the
        // entity instead of a default such as an empty string or 0.
        if (_cursor.isNull(_cursorIndexOfUniqueKey)) {
          _tmpUniqueKey = null;
        } else {
          _tmpUniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
        }
        _item.setUniqueKey(_tmpUniqueKey);
        final int _tmpStepCount;
        // Non-null primitive columns are read without an isNull check; a NULL stored there is read
        // as whatever the cursor returns for NULL.
        _tmpStepCount = _cursor.getInt(_cursorIndexOfStepCount);
        _item.setStepCount(_tmpStepCount);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final Long _tmpLocationTimestamp;
        if (_cursor.isNull(_cursorIndexOfLocationTimestamp)) {
          _tmpLocationTimestamp = null;
        } else {
          _tmpLocationTimestamp = _cursor.getLong(_cursorIndexOfLocationTimestamp);
        }
        _item.setLocationTimestamp(_tmpLocationTimestamp);
        final String _tmpLocationUuid;
        if (_cursor.isNull(_cursorIndexOfLocationUuid)) {
          _tmpLocationUuid = null;
        } else {
          _tmpLocationUuid = _cursor.getString(_cursorIndexOfLocationUuid);
        }
        _item.setLocationUuid(_tmpLocationUuid);
        final double _tmpLocationLatitude;
        _tmpLocationLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
        _item.setLocationLatitude(_tmpLocationLatitude);
        final double _tmpLocationLongitude;
        _tmpLocationLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
        _item.setLocationLongitude(_tmpLocationLongitude);
        final double _tmpLocationAccuracy;
        _tmpLocationAccuracy = _cursor.getDouble(_cursorIndexOfLocationAccuracy);
        _item.setLocationAccuracy(_tmpLocationAccuracy);
        final double _tmpLocationSpeed;
        _tmpLocationSpeed = _cursor.getDouble(_cursorIndexOfLocationSpeed);
        _item.setLocationSpeed(_tmpLocationSpeed);
        final double _tmpLocationAltitude;
        _tmpLocationAltitude = _cursor.getDouble(_cursorIndexOfLocationAltitude);
        _item.setLocationAltitude(_tmpLocationAltitude);
        final double _tmpLocationDistanceFilter;
        _tmpLocationDistanceFilter = _cursor.getDouble(_cursorIndexOfLocationDistanceFilter);
        _item.setLocationDistanceFilter(_tmpLocationDistanceFilter);
        final double _tmpLocationDesiredAccuracy;
        _tmpLocationDesiredAccuracy = _cursor.getDouble(_cursorIndexOfLocationDesiredAccuracy);
        _item.setLocationDesiredAccuracy(_tmpLocationDesiredAccuracy);
        final int _tmpLocationCourse;
        _tmpLocationCourse = _cursor.getInt(_cursorIndexOfLocationCourse);
        _item.setLocationCourse(_tmpLocationCourse);
        final String _tmpLocationProvider;
        if (_cursor.isNull(_cursorIndexOfLocationProvider)) {
          _tmpLocationProvider = null;
        } else {
          _tmpLocationProvider = _cursor.getString(_cursorIndexOfLocationProvider);
        }
        _item.setLocationProvider(_tmpLocationProvider);
        final boolean _tmpIsMockLocation;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMockLocation);
        // Any nonzero integer in the column reads back as true, mirroring the 1/0 written by the
        // insert adapter.
        _tmpIsMockLocation = _tmp != 0;
        _item.setMockLocation(_tmpIsMockLocation);
        final String _tmpPlatform;
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        }
        _item.setPlatform(_tmpPlatform);
        final String _tmpActivityType;
        if (_cursor.isNull(_cursorIndexOfActivityType)) {
          _tmpActivityType = null;
        } else {
          _tmpActivityType = _cursor.getString(_cursorIndexOfActivityType);
        }
        _item.setActivityType(_tmpActivityType);
        final int _tmpActivityConfidence;
        _tmpActivityConfidence = _cursor.getInt(_cursorIndexOfActivityConfidence);
        _item.setActivityConfidence(_tmpActivityConfidence);
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        _item.setSessionId(_tmpSessionId);
        final int _tmpTotalDaySteps;
        _tmpTotalDaySteps = _cursor.getInt(_cursorIndexOfTotalDaySteps);
        _item.setTotalDaySteps(_tmpTotalDaySteps);
        final int _tmpTotalDayFakeSteps;
        _tmpTotalDayFakeSteps = _cursor.getInt(_cursorIndexOfTotalDayFakeSteps);
        _item.setTotalDayFakeSteps(_tmpTotalDayFakeSteps);
        final int _tmpGfTotalSteps;
        _tmpGfTotalSteps = _cursor.getInt(_cursorIndexOfGfTotalSteps);
        _item.setGfTotalSteps(_tmpGfTotalSteps);
        final int _tmpFakeStepCount;
        _tmpFakeStepCount = _cursor.getInt(_cursorIndexOfFakeStepCount);
        _item.setFakeStepCount(_tmpFakeStepCount);
        final String _tmpFakeStepReasons;
        if (_cursor.isNull(_cursorIndexOfFakeStepReasons)) {
          _tmpFakeStepReasons = null;
        } else {
          _tmpFakeStepReasons = _cursor.getString(_cursorIndexOfFakeStepReasons);
        }
        _item.setFakeStepReasons(_tmpFakeStepReasons);
        final String _tmpStepCountMode;
        if (_cursor.isNull(_cursorIndexOfStepCountMode)) {
          _tmpStepCountMode = null;
        } else {
          _tmpStepCountMode = _cursor.getString(_cursorIndexOfStepCountMode);
        }
        _item.setStepCountMode(_tmpStepCountMode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally so both are freed even when mapping
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row in the table with no filter or ordering, so row order is whatever SQLite
  // produces and callers should not rely on it.
  @Override
  public List<StepChunk> getAll() {
    // The columns are listed explicitly with aliases, so their positions are fixed and the loop
    // below reads them by the constant indices 0 to 24 with no name lookup. Any change to this
    // column list must shift those indices to match.
    final String _sql = "SELECT `stepchunk`.`unique_key` AS `unique_key`, `stepchunk`.`step_count` AS `step_count`, `stepchunk`.`timestamp` AS `timestamp`, `stepchunk`.`location_timestamp` AS `location_timestamp`, `stepchunk`.`location_uuid` AS `location_uuid`, `stepchunk`.`location_latitude` AS `location_latitude`, `stepchunk`.`location_longitude` AS `location_longitude`, `stepchunk`.`location_accuracy` AS `location_accuracy`, `stepchunk`.`location_speed` AS `location_speed`, `stepchunk`.`location_altitude` AS `location_altitude`, `stepchunk`.`location_distance_filter` AS `location_distance_filter`, `stepchunk`.`location_desired_accuracy` AS `location_desired_accuracy`, `stepchunk`.`location_course` AS `location_course`, `stepchunk`.`location_provider` AS `location_provider`, `stepchunk`.`location_is_mock` AS `location_is_mock`, `stepchunk`.`platform` AS `platform`, `stepchunk`.`activity_type` AS `activity_type`, `stepchunk`.`activity_confidence` AS `activity_confidence`, `stepchunk`.`session_id` AS `session_id`, `stepchunk`.`total_day_steps` AS `total_day_steps`, `stepchunk`.`total_day_fake_steps` AS `total_day_fake_steps`, `stepchunk`.`gf_total_steps` AS `gf_total_steps`, `stepchunk`.`fake_step_count` AS `fake_step_count`, `stepchunk`.`fake_step_reasons` AS `fake_step_reasons`, `stepchunk`.`step_count_mode` AS `step_count_mode` FROM stepchunk";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<StepChunk> _result = new ArrayList<StepChunk>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StepChunk _item;
        _item = new StepChunk();
        final String _tmpUniqueKey;
        // Index 0 is unique_key because it is the first column in the SELECT; each later index
        // follows the same order as the SQL text above.
        if (_cursor.isNull(0)) {
          _tmpUniqueKey = null;
        } else {
          _tmpUniqueKey = _cursor.getString(0);
        }
        _item.setUniqueKey(_tmpUniqueKey);
        final int _tmpStepCount;
        _tmpStepCount = _cursor.getInt(1);
        _item.setStepCount(_tmpStepCount);
        final Long _tmpTimestamp;
        if (_cursor.isNull(2)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(2);
        }
        _item.setTimestamp(_tmpTimestamp);
        final Long _tmpLocationTimestamp;
        if (_cursor.isNull(3)) {
          _tmpLocationTimestamp = null;
        } else {
          _tmpLocationTimestamp = _cursor.getLong(3);
        }
        _item.setLocationTimestamp(_tmpLocationTimestamp);
        final String _tmpLocationUuid;
        if (_cursor.isNull(4)) {
          _tmpLocationUuid = null;
        } else {
          _tmpLocationUuid = _cursor.getString(4);
        }
        _item.setLocationUuid(_tmpLocationUuid);
        final double _tmpLocationLatitude;
        _tmpLocationLatitude = _cursor.getDouble(5);
        _item.setLocationLatitude(_tmpLocationLatitude);
        final double _tmpLocationLongitude;
        _tmpLocationLongitude = _cursor.getDouble(6);
        _item.setLocationLongitude(_tmpLocationLongitude);
        final double _tmpLocationAccuracy;
        _tmpLocationAccuracy = _cursor.getDouble(7);
        _item.setLocationAccuracy(_tmpLocationAccuracy);
        final double _tmpLocationSpeed;
        _tmpLocationSpeed = _cursor.getDouble(8);
        _item.setLocationSpeed(_tmpLocationSpeed);
        final double _tmpLocationAltitude;
        _tmpLocationAltitude = _cursor.getDouble(9);
        _item.setLocationAltitude(_tmpLocationAltitude);
        final double _tmpLocationDistanceFilter;
        _tmpLocationDistanceFilter = _cursor.getDouble(10);
        _item.setLocationDistanceFilter(_tmpLocationDistanceFilter);
        final double _tmpLocationDesiredAccuracy;
        _tmpLocationDesiredAccuracy = _cursor.getDouble(11);
        _item.setLocationDesiredAccuracy(_tmpLocationDesiredAccuracy);
        final int _tmpLocationCourse;
        _tmpLocationCourse = _cursor.getInt(12);
        _item.setLocationCourse(_tmpLocationCourse);
        final String _tmpLocationProvider;
        if (_cursor.isNull(13)) {
          _tmpLocationProvider = null;
        } else {
          _tmpLocationProvider = _cursor.getString(13);
        }
        _item.setLocationProvider(_tmpLocationProvider);
        final boolean _tmpIsMockLocation;
        final int _tmp;
        // Index 14 is location_is_mock, stored as an integer and turned into a boolean by the
        // nonzero test on the next line.
        _tmp = _cursor.getInt(14);
        _tmpIsMockLocation = _tmp != 0;
        _item.setMockLocation(_tmpIsMockLocation);
        final String _tmpPlatform;
        if (_cursor.isNull(15)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(15);
        }
        _item.setPlatform(_tmpPlatform);
        final String _tmpActivityType;
        if (_cursor.isNull(16)) {
          _tmpActivityType = null;
        } else {
          _tmpActivityType = _cursor.getString(16);
        }
        _item.setActivityType(_tmpActivityType);
        final int _tmpActivityConfidence;
        _tmpActivityConfidence = _cursor.getInt(17);
        _item.setActivityConfidence(_tmpActivityConfidence);
        final String _tmpSessionId;
        if (_cursor.isNull(18)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(18);
        }
        _item.setSessionId(_tmpSessionId);
        final int _tmpTotalDaySteps;
        _tmpTotalDaySteps = _cursor.getInt(19);
        _item.setTotalDaySteps(_tmpTotalDaySteps);
        final int _tmpTotalDayFakeSteps;
        _tmpTotalDayFakeSteps = _cursor.getInt(20);
        _item.setTotalDayFakeSteps(_tmpTotalDayFakeSteps);
        final int _tmpGfTotalSteps;
        _tmpGfTotalSteps = _cursor.getInt(21);
        _item.setGfTotalSteps(_tmpGfTotalSteps);
        final int _tmpFakeStepCount;
        _tmpFakeStepCount = _cursor.getInt(22);
        _item.setFakeStepCount(_tmpFakeStepCount);
        final String _tmpFakeStepReasons;
        if (_cursor.isNull(23)) {
          _tmpFakeStepReasons = null;
        } else {
          _tmpFakeStepReasons = _cursor.getString(23);
        }
        _item.setFakeStepReasons(_tmpFakeStepReasons);
        final String _tmpStepCountMode;
        if (_cursor.isNull(24)) {
          _tmpStepCountMode = null;
        } else {
          _tmpStepCountMode = _cursor.getString(24);
        }
        _item.setStepCountMode(_tmpStepCountMode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Pages through chunks sorted oldest first. Example: get(50, 100) skips the first 100 rows by
  // timestamp and returns the next up to 50, that is rows 101 to 150. In SQLite ascending order,
  // rows with a NULL timestamp come before all others, so they fill the first pages.
  @Override
  public List<StepChunk> get(final int limit, final int offset) {
    final String _sql = "SELECT * FROM stepchunk ORDER BY timestamp ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // In SQLite a negative LIMIT removes the upper bound, so a negative limit returns every row
    // after the offset; a limit of 0 returns an empty list.
    _statement.bindLong(1, limit);
    _statement.bindLong(2, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name as in the filtered getAll, since SELECT * leaves their
      // positions to the table definition.
      final int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_key");
      final int _cursorIndexOfStepCount = CursorUtil.getColumnIndexOrThrow(_cursor, "step_count");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLocationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "location_timestamp");
      final int _cursorIndexOfLocationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "location_uuid");
      final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
      final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
      final int _cursorIndexOfLocationAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "location_accuracy");
      final int _cursorIndexOfLocationSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "location_speed");
      final int _cursorIndexOfLocationAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_altitude");
      final int _cursorIndexOfLocationDistanceFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "location_distance_filter");
      final int _cursorIndexOfLocationDesiredAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "location_desired_accuracy");
      final int _cursorIndexOfLocationCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "location_course");
      final int _cursorIndexOfLocationProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "location_provider");
      final int _cursorIndexOfMockLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location_is_mock");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfActivityType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_type");
      final int _cursorIndexOfActivityConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_confidence");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfTotalDaySteps = CursorUtil.getColumnIndexOrThrow(_cursor, "total_day_steps");
      final int _cursorIndexOfTotalDayFakeSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "total_day_fake_steps");
      final int _cursorIndexOfGfTotalSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "gf_total_steps");
      final int _cursorIndexOfFakeStepCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fake_step_count");
      final int _cursorIndexOfFakeStepReasons = CursorUtil.getColumnIndexOrThrow(_cursor, "fake_step_reasons");
      final int _cursorIndexOfStepCountMode = CursorUtil.getColumnIndexOrThrow(_cursor, "step_count_mode");
      final List<StepChunk> _result = new ArrayList<StepChunk>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StepChunk _item;
        _item = new StepChunk();
        final String _tmpUniqueKey;
        if (_cursor.isNull(_cursorIndexOfUniqueKey)) {
          _tmpUniqueKey = null;
        } else {
          _tmpUniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
        }
        _item.setUniqueKey(_tmpUniqueKey);
        final int _tmpStepCount;
        _tmpStepCount = _cursor.getInt(_cursorIndexOfStepCount);
        _item.setStepCount(_tmpStepCount);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final Long _tmpLocationTimestamp;
        if (_cursor.isNull(_cursorIndexOfLocationTimestamp)) {
          _tmpLocationTimestamp = null;
        } else {
          _tmpLocationTimestamp = _cursor.getLong(_cursorIndexOfLocationTimestamp);
        }
        _item.setLocationTimestamp(_tmpLocationTimestamp);
        final String _tmpLocationUuid;
        if (_cursor.isNull(_cursorIndexOfLocationUuid)) {
          _tmpLocationUuid = null;
        } else {
          _tmpLocationUuid = _cursor.getString(_cursorIndexOfLocationUuid);
        }
        _item.setLocationUuid(_tmpLocationUuid);
        final double _tmpLocationLatitude;
        _tmpLocationLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
        _item.setLocationLatitude(_tmpLocationLatitude);
        final double _tmpLocationLongitude;
        _tmpLocationLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
        _item.setLocationLongitude(_tmpLocationLongitude);
        final double _tmpLocationAccuracy;
        _tmpLocationAccuracy = _cursor.getDouble(_cursorIndexOfLocationAccuracy);
        _item.setLocationAccuracy(_tmpLocationAccuracy);
        final double _tmpLocationSpeed;
        _tmpLocationSpeed = _cursor.getDouble(_cursorIndexOfLocationSpeed);
        _item.setLocationSpeed(_tmpLocationSpeed);
        final double _tmpLocationAltitude;
        _tmpLocationAltitude = _cursor.getDouble(_cursorIndexOfLocationAltitude);
        _item.setLocationAltitude(_tmpLocationAltitude);
        final double _tmpLocationDistanceFilter;
        _tmpLocationDistanceFilter = _cursor.getDouble(_cursorIndexOfLocationDistanceFilter);
        _item.setLocationDistanceFilter(_tmpLocationDistanceFilter);
        final double _tmpLocationDesiredAccuracy;
        _tmpLocationDesiredAccuracy = _cursor.getDouble(_cursorIndexOfLocationDesiredAccuracy);
        _item.setLocationDesiredAccuracy(_tmpLocationDesiredAccuracy);
        final int _tmpLocationCourse;
        _tmpLocationCourse = _cursor.getInt(_cursorIndexOfLocationCourse);
        _item.setLocationCourse(_tmpLocationCourse);
        final String _tmpLocationProvider;
        if (_cursor.isNull(_cursorIndexOfLocationProvider)) {
          _tmpLocationProvider = null;
        } else {
          _tmpLocationProvider = _cursor.getString(_cursorIndexOfLocationProvider);
        }
        _item.setLocationProvider(_tmpLocationProvider);
        final boolean _tmpIsMockLocation;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMockLocation);
        _tmpIsMockLocation = _tmp != 0;
        _item.setMockLocation(_tmpIsMockLocation);
        final String _tmpPlatform;
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        }
        _item.setPlatform(_tmpPlatform);
        final String _tmpActivityType;
        if (_cursor.isNull(_cursorIndexOfActivityType)) {
          _tmpActivityType = null;
        } else {
          _tmpActivityType = _cursor.getString(_cursorIndexOfActivityType);
        }
        _item.setActivityType(_tmpActivityType);
        final int _tmpActivityConfidence;
        _tmpActivityConfidence = _cursor.getInt(_cursorIndexOfActivityConfidence);
        _item.setActivityConfidence(_tmpActivityConfidence);
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        _item.setSessionId(_tmpSessionId);
        final int _tmpTotalDaySteps;
        _tmpTotalDaySteps = _cursor.getInt(_cursorIndexOfTotalDaySteps);
        _item.setTotalDaySteps(_tmpTotalDaySteps);
        final int _tmpTotalDayFakeSteps;
        _tmpTotalDayFakeSteps = _cursor.getInt(_cursorIndexOfTotalDayFakeSteps);
        _item.setTotalDayFakeSteps(_tmpTotalDayFakeSteps);
        final int _tmpGfTotalSteps;
        _tmpGfTotalSteps = _cursor.getInt(_cursorIndexOfGfTotalSteps);
        _item.setGfTotalSteps(_tmpGfTotalSteps);
        final int _tmpFakeStepCount;
        _tmpFakeStepCount = _cursor.getInt(_cursorIndexOfFakeStepCount);
        _item.setFakeStepCount(_tmpFakeStepCount);
        final String _tmpFakeStepReasons;
        if (_cursor.isNull(_cursorIndexOfFakeStepReasons)) {
          _tmpFakeStepReasons = null;
        } else {
          _tmpFakeStepReasons = _cursor.getString(_cursorIndexOfFakeStepReasons);
        }
        _item.setFakeStepReasons(_tmpFakeStepReasons);
        final String _tmpStepCountMode;
        if (_cursor.isNull(_cursorIndexOfStepCountMode)) {
          _tmpStepCountMode = null;
        } else {
          _tmpStepCountMode = _cursor.getString(_cursorIndexOfStepCountMode);
        }
        _item.setStepCountMode(_tmpStepCountMode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts all rows. COUNT(*) without GROUP BY always yields exactly one row, so moveToFirst
  // succeeds and the value is 0 for an empty table rather than coming from the fallback branch.
  @Override
  public int getDocumentCount() {
    final String _sql = "SELECT COUNT(*) FROM stepchunk";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The fallback to 0 applies only when the cursor has no row at all.
      if(_cursor.moveToFirst()) {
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

  // Adds up step_count over every row, regardless of timestamp or session, and returns the total
  // as an int.
  @Override
  public int getUnclaimedSteps() {
    // On an empty table SUM gives one row holding NULL rather than no row, so moveToFirst succeeds
    // and the result comes from getInt on that NULL value, not from the else branch.
    final String _sql = "SELECT SUM(step_count) FROM stepchunk";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  // Reports no type converters, since every entity field is bound and read here directly as a
  // string, integer or double.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
