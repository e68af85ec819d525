/*
 * Gives the Android release string from Build.VERSION.RELEASE.
 */
package unnamed

import android.os.Build

/** What SystemUtil does not tell of the device. */
object DeviceUtil {
    fun getSystemVersion(): String = Build.VERSION.RELEASE
}
