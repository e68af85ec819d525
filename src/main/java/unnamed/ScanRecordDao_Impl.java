/*
 * Implements the scan-history DAO with raw SQL on one Room database. The query maps columns by
 * position into records. Every write goes through one helper that compiles the statement, binds
 * the arguments and runs it in a transaction.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenbefen.android.lib_room.entity.ScanRecordInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ScanRecordDao on the table of HmasDataBase_Impl, written as Room's compiler writes a DAO.
 */
public final class ScanRecordDao_Impl implements ScanRecordDao {
    private final RoomDatabase __db;

    public ScanRecordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<ScanRecordInfo> getAll() {
        // The column order of this SELECT fixes the indexes read below: 0 is the time and 1 the
        // content.
        final Cursor _cursor = __db.query("SELECT `record_time`, `record_content` FROM `table_scan_record_list` ORDER BY `record_time` DESC", null);
        try {
            final List<ScanRecordInfo> _result = new ArrayList<ScanRecordInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new ScanRecordInfo(_cursor.getLong(0), _cursor.getString(1)));
            }
            return _result;
        } finally {
            // The cursor is closed even when reading a row fails.
            _cursor.close();
        }
    }

    @Override
    public void insert(ScanRecordInfo record) {
        // OR REPLACE makes a row that clashes with an existing one on a key replace it, instead of
        // failing.
        write("INSERT OR REPLACE INTO `table_scan_record_list` (`record_time`, `record_content`) VALUES (?, ?)", record.getTimestamp(), record.getContent());
    }

    @Override
    public void delete(long timestamp) {
        write("DELETE FROM `table_scan_record_list` WHERE `record_time` = ?", timestamp);
    }

    @Override
    public void clear() {
        write("DELETE FROM `table_scan_record_list`");
    }

    private void write(String sql, Object... args) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteDatabase _db = __db.getOpenHelper().getWritableDatabase();
        final SupportSQLiteStatement _stmt = _db.compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Long) {
                // SQLite parameters are numbered from 1. Long arguments are bound as integers, and
                // anything else as its String.valueOf text.
                _stmt.bindLong(i + 1, (Long) args[i]);
            } else {
                _stmt.bindString(i + 1, String.valueOf(args[i]));
            }
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Without this mark, endTransaction rolls the write back; an exception from the update
            // skips it and so undoes the change.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
