package unnamed

import android.database.Cursor
import android.os.Bundle

internal object CursorUtils {
    /**
     * Sets the extras of the cursor.
     *
     * @param cursor the cursor whose extras are to be replaced.
     * @param extras the new extras Bundle.
     */
    @JvmStatic
    fun applyExtras(cursor: Cursor, extras: Bundle): Unit {
        // Cursor.setExtras needs API 23, so callers must guard older devices.
        cursor.extras = extras
    }
}
