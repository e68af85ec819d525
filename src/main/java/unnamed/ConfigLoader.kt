/*
 * Singleton made eagerly in its companion; load only passes the context to AssetReader.init.
 */
package unnamed

import android.content.Context

/**
 * Makes the bundled configs readable: the assets behind ConfigCenter's first load.
 */
class ConfigLoader private constructor() {
    fun load(context: Context) = AssetReader.init(context)

    companion object {
        private val instance = ConfigLoader()

        fun getInstance() = instance
    }
}
