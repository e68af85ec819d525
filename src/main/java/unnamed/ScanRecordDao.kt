/*
 * Blocking access to the scan table; delete removes every record with that timestamp.
 */
package unnamed

import com.zenbefen.android.lib_room.entity.ScanRecordInfo

/** The scan history's table, newest first. */
interface ScanRecordDao {
    fun getAll(): List<ScanRecordInfo>

    fun insert(record: ScanRecordInfo)

    fun delete(timestamp: Long)

    fun clear()
}
