package com.zenbefen.android.lib_room.database;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ScanRecordDao;
import unnamed.ScanRecordDao_Impl;
import unnamed.cr2;
import unnamed.er2;
import unnamed.i91;
import unnamed.l00;
import unnamed.s63;
import unnamed.sy;
import unnamed.uw1;
import unnamed.v53;
import unnamed.w53;

/**
 * The main class providing API to access database
 */
public final class HmasDataBase_Impl extends HmasDataBase {
  /**
   * Volatile so that the unlocked read in scanRecordDao sees a fully built instance published by
   * another thread.
   */
  public volatile ScanRecordDao _scanRecordDao;

  @Override
  public w53 h(final l00 configuration) {
    final er2 _openCallback = new er2(configuration, new er2.b(1) {
      @Override
      public void a(final v53 _db) {
        // record_time is the primary key, so two records with the same time cannot both be stored.
        _db.o("CREATE TABLE IF NOT EXISTS `table_scan_record_list` (`record_time` INTEGER NOT NULL, `record_content` TEXT NOT NULL, PRIMARY KEY(`record_time`))");
        _db.o("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The same hash literal is passed to er2 below; change both together.
        _db.o("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '290a383f9d113fa7f94f405112590af7')");
      }

      @Override
      public void b(final v53 _db) {
        _db.o("DROP TABLE IF EXISTS `table_scan_record_list`");
        // h may be null. Each entry is called in list order, after the table is dropped.
        if (HmasDataBase_Impl.this.h != null) {
          for (int _i = 0, _size = HmasDataBase_Impl.this.h.size(); _i < _size; _i++) {
            ((cr2.b) HmasDataBase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(final v53 _db) {
        if (HmasDataBase_Impl.this.h != null) {
          for (int _i = 0, _size = HmasDataBase_Impl.this.h.size(); _i < _size; _i++) {
            ((cr2.b) HmasDataBase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(final v53 _db) {
        // Field a is set before w and the callbacks run, so they all see this _db.
        HmasDataBase_Impl.this.a = _db;
        HmasDataBase_Impl.this.w(_db);
        if (HmasDataBase_Impl.this.h != null) {
          for (int _i = 0, _size = HmasDataBase_Impl.this.h.size(); _i < _size; _i++) {
            ((cr2.b) HmasDataBase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void f(final v53 _db) {
        sy.a(_db);
      }

      @Override
      public void e(final v53 _db) {
      }

      @Override
      public er2.c g(final v53 _db) {
        // These column entries mirror the CREATE TABLE statement in a; change both together.
        final HashMap<String, s63.a> _columnsTableScanRecordList = new HashMap<String, s63.a>(2);
        _columnsTableScanRecordList.put("record_time", new s63.a("record_time", "INTEGER", true, 1, null, 1));
        _columnsTableScanRecordList.put("record_content", new s63.a("record_content", "TEXT", true, 0, null, 1));
        final HashSet<s63.c> _foreignKeysTableScanRecordList = new HashSet<s63.c>(0);
        final HashSet<s63.e> _indicesTableScanRecordList = new HashSet<s63.e>(0);
        final s63 _infoTableScanRecordList = new s63("table_scan_record_list", _columnsTableScanRecordList, _foreignKeysTableScanRecordList, _indicesTableScanRecordList);
        final s63 _existingTableScanRecordList = s63.a(_db, "table_scan_record_list");
        // A mismatch returns false, with the expected and found descriptions in the message,
        // instead of throwing.
        if (!_infoTableScanRecordList.equals(_existingTableScanRecordList)) {
          return new er2.c(false, "table_scan_record_list(com.zenbefen.android.lib_room.entity.ScanRecordInfo).\n"
                  + " Expected:\n" + _infoTableScanRecordList + "\n"
                  + " Found:\n" + _existingTableScanRecordList);
        }
        return new er2.c(true, null);
      }
    }, "290a383f9d113fa7f94f405112590af7", "5c2d9b6a4ee5e09923525aa46bdffa06");
    final w53.b _sqliteConfig = w53.b.a(configuration.a).c(configuration.b).b(_openCallback).a();
    final w53 _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public i91 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only table_scan_record_list is listed; there are no shadow or view tables.
    return new i91(this, _shadowTablesMap, _viewTables, "table_scan_record_list");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ScanRecordDao.class, ScanRecordDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<Object>> p() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<uw1> j(
      final Map<Class<Object>, Object> autoMigrationSpecs) {
    // Built from an empty array, so no automatic migrations are returned and autoMigrationSpecs is
    // not read.
    final List<uw1> _autoMigrations = Arrays.asList(new uw1[0]);
    return _autoMigrations;
  }

  @Override
  public ScanRecordDao scanRecordDao() {
    // Double-checked locking: the second null test inside the lock stops two threads from each
    // creating a ScanRecordDao_Impl.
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
