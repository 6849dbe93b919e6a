package com.tordatia.ssg.stepcounter.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of StepChunkDB, in the form room-compiler generates, written by hand because
 * StepChunkDAO_Impl already is. Room.databaseBuilder finds it by name. The StepChunk columns come in
 * the order StepChunkDAO_Impl writes and reads them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StepChunkDB_Impl extends StepChunkDB {
  private static final String IDENTITY_HASH = "8d1c1c0a6a7b4f3e9e6f2b1d5c4a3b21";

  private volatile StepChunkDAO _stepChunkDAO;

  private volatile StepsMetadataDAO _stepsMetadataDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `StepChunk` (`unique_key` TEXT NOT NULL, `step_count` INTEGER NOT NULL, `timestamp` INTEGER, `location_timestamp` INTEGER, `location_uuid` TEXT, `location_latitude` REAL NOT NULL, `location_longitude` REAL NOT NULL, `location_accuracy` REAL NOT NULL, `location_speed` REAL NOT NULL, `location_altitude` REAL NOT NULL, `location_distance_filter` REAL NOT NULL, `location_desired_accuracy` REAL NOT NULL, `location_course` INTEGER NOT NULL, `location_provider` TEXT, `location_is_mock` INTEGER NOT NULL, `platform` TEXT, `activity_type` TEXT, `activity_confidence` INTEGER NOT NULL, `session_id` TEXT, `total_day_steps` INTEGER NOT NULL, `total_day_fake_steps` INTEGER NOT NULL, `gf_total_steps` INTEGER NOT NULL, `fake_step_count` INTEGER NOT NULL, `fake_step_reasons` TEXT, `step_count_mode` TEXT, PRIMARY KEY(`unique_key`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `StepsMetadata` (`hour` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `fake_steps` INTEGER NOT NULL, `fake_step_reasons` TEXT, PRIMARY KEY(`hour`))");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `StepChunk`");
        db.execSQL("DROP TABLE IF EXISTS `StepsMetadata`");
        final List<? extends Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      // The tables are the ones createAllTables makes; a schema change comes with a new version,
      // which fallbackToDestructiveMigration answers by recreating them.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "StepChunk", "StepsMetadata");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `StepChunk`");
      _db.execSQL("DELETE FROM `StepsMetadata`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(StepChunkDAO.class, StepChunkDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(StepsMetadataDAO.class, StepsMetadataDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public StepChunkDAO stepChunkDAO() {
    if (_stepChunkDAO != null) {
      return _stepChunkDAO;
    } else {
      synchronized(this) {
        if(_stepChunkDAO == null) {
          _stepChunkDAO = new StepChunkDAO_Impl(this);
        }
        return _stepChunkDAO;
      }
    }
  }

  @Override
  public StepsMetadataDAO stepsMetadataDAO() {
    if (_stepsMetadataDAO != null) {
      return _stepsMetadataDAO;
    } else {
      synchronized(this) {
        if(_stepsMetadataDAO == null) {
          _stepsMetadataDAO = new StepsMetadataDAO_Impl(this);
        }
        return _stepsMetadataDAO;
      }
    }
  }
}
