/*
 * Room database with one table, table_scan_record_list, and one DAO. createOpenHelper wraps an
 * anonymous RoomOpenHelper.Delegate in a SupportSQLiteOpenHelper made by the configuration's
 * factory. The delegate creates the table and the master row, drops the table, fires the
 * RoomDatabase.Callback list and checks the stored schema. onOpen stores the opened database in
 * mDatabase and starts the invalidation tracker that createInvalidationTracker builds for the same
 * table. clearAllTables and the lazily built ScanRecordDao_Impl both work through this instance.
 */
package com.zenbefen.android.lib_room.database;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import unnamed.ScanRecordDao;
import unnamed.ScanRecordDao_Impl;

/**
 * The main class providing API to access database
 */
public final class HmasDataBase_Impl extends HmasDataBase {
  /**
   * Volatile so a thread that reads a non-null value in scanRecordDao's unlocked check also sees
   * the DAO fully constructed.
   */
  public volatile ScanRecordDao _scanRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // Schema version 1 goes to the delegate. RoomOpenHelper calls the delegate's methods on
    // create, open and migration, and also takes the two hash literals at the end of this call.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // record_time is the primary key, so the table holds at most one row per record_time
        // value, and neither column accepts NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_scan_record_list` (`record_time` INTEGER NOT NULL, `record_content` TEXT NOT NULL, PRIMARY KEY(`record_time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The same hash literal is passed to RoomOpenHelper below; change both together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '290a383f9d113fa7f94f405112590af7')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // Only the entity table is dropped here; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `table_scan_record_list`");
        // mCallbacks may be null. Each entry is called in list order, after the table is dropped.
        if (HmasDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = HmasDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) HmasDataBase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        // Callbacks run in list order, and a null list skips them.
        if (HmasDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = HmasDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) HmasDataBase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // mDatabase is set before internalInitInvalidationTracker and the callbacks run, so they all see this _db.
        HmasDataBase_Impl.this.mDatabase = _db;
        HmasDataBase_Impl.this.internalInitInvalidationTracker(_db);
        if (HmasDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = HmasDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) HmasDataBase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is done after a migration.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // These column entries mirror the CREATE TABLE statement in createAllTables; change both together.
        final HashMap<String, TableInfo.Column> _columnsTableScanRecordList = new HashMap<String, TableInfo.Column>(2);
        // true marks the column NOT NULL, and 1 is its position in the primary key; record_content
        // gets 0 on the next line because it is not part of the key. The null default matches the
        // DDL, which declares none.
        _columnsTableScanRecordList.put("record_time", new TableInfo.Column("record_time", "INTEGER", true, 1, null, 1));
        _columnsTableScanRecordList.put("record_content", new TableInfo.Column("record_content", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableScanRecordList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableScanRecordList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableScanRecordList = new TableInfo("table_scan_record_list", _columnsTableScanRecordList, _foreignKeysTableScanRecordList, _indicesTableScanRecordList);
        // Reads the columns, foreign keys and indices the database actually has, for the equals
        // check against the expected TableInfo built above.
        final TableInfo _existingTableScanRecordList = TableInfo.read(_db, "table_scan_record_list");
        // Any difference, such as an extra column or a nullable record_content, yields an invalid
        // result whose message prints both versions.
        if (!_infoTableScanRecordList.equals(_existingTableScanRecordList)) {
          return new RoomOpenHelper.ValidationResult(false, "table_scan_record_list(com.zenbefen.android.lib_room.entity.ScanRecordInfo).\n"
                  + " Expected:\n" + _infoTableScanRecordList + "\n"
                  + " Found:\n" + _existingTableScanRecordList);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "290a383f9d113fa7f94f405112590af7", "5c2d9b6a4ee5e09923525aa46bdffa06");
    // The file name comes from the configuration and _openCallback is the callback, so opening
    // through the returned helper runs the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so observers of this tracker hear only of changes to
    // table_scan_record_list.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_scan_record_list");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // One entry, holding the converters that ScanRecordDao_Impl reports it needs.
    _typeConvertersMap.put(ScanRecordDao.class, ScanRecordDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // An empty list, like the empty spec set above, so there are no automatic migrations for this
    // schema.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public void clearAllTables() {
    // Checks the calling thread before the blocking delete and VACUUM below.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `table_scan_record_list`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when the DELETE throws; if setTransactionSuccessful was not reached, the
      // transaction rolls back.
      super.endTransaction();
      // A full WAL checkpoint first writes logged pages into the main file. The returned cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when the caller holds an outer one the file
      // is left unshrunk.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ScanRecordDao scanRecordDao() {
    // Double-checked locking. The unlocked read serves later calls, and the second check inside
    // the lock stops two threads that both saw null from building two DAOs.
    if (_scanRecordDao != null) {
      return _scanRecordDao;
    } else {
      synchronized(this) {
        if(_scanRecordDao == null) {
          _scanRecordDao = new ScanRecordDao_Impl(this);
        }
        return _scanRecordDao;
      }
    }
  }
}
