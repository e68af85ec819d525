/*
 * Caches the scan records read through the app database's DAO and re-reads them after an insert;
 * the DAO is looked up afresh on each use.
 */
package unnamed

import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_room.database.HmasDataBase
import com.zenbefen.android.lib_room.entity.ScanRecordInfo

/** The scan history: the records as last read, and the changes to them. */
class ScanRecordRepository private constructor() {
    private val dao get() = HmasDataBase.get(BaseApplication.getInstance()).scanRecordDao()

    /** The records, newest first, as of the last [refresh] or change. */
    var records: MutableList<ScanRecordInfo>? = null
        private set

    fun refresh() {
        // Replaces the cached list with a fresh mutable copy, so records stays null until the
        // first refresh or insert.
        records = dao.getAll().toMutableList()
    }

    fun insert(record: ScanRecordInfo) {
        dao.insert(record)
        refresh()
    }

    fun delete(timestamp: Long) {
        dao.delete(timestamp)
    }

    /** Empties the history; the callback gets the message to show. */
    fun clearAll(done: (String) -> Unit) {
        dao.clear()
        done("已清空")
    }

    companion object {
        val instance = ScanRecordRepository()
    }
}
