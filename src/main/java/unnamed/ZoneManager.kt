/*
 * Offers a locator that reads the last known location from any enabled provider, together with the
 * mobile network operator's name. The locator is handed out only while the app holds the location
 * permissions, and it answers its callback at once, exactly once.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.telephony.TelephonyManager
import com.zenbefen.android.lib_base.base.BaseApplication

/** Where the device is, and whose mobile network it is on. */
class ZoneLocation(val longitude: Double, val latitude: Double, val operators: String?)

/** Finds the device's location once. */
interface Locator {
    fun locate(callback: (ZoneLocation) -> Unit)
}

/**
 * The device's locator: the system's last known location, where the app may read it; none
 * otherwise.
 */
object ZoneManager {
    private val systemLocator = object : Locator {
        // The lint check is suppressed because getLocator returns this locator only after the
        // permission check.
        @SuppressLint("MissingPermission")
        override fun locate(callback: (ZoneLocation) -> Unit) {
            val context = BaseApplication.getInstance()
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Tries the enabled providers in the order LocationManager lists them and takes the
            // first that has a cached fix. It never requests a new fix.
            val location = manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
            // Null when the telephony service is not a TelephonyManager.
            val operator = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName
            // Without a cached fix, both coordinates are reported as 0.0.
            callback(ZoneLocation(location?.longitude ?: 0.0, location?.latitude ?: 0.0, operator))
        }
    }

    /**
     * Returns null while the permissions are missing. The check runs on every call, so a
     * permission granted later takes effect.
     */
    fun getLocator(): Locator? =
        systemLocator.takeIf { PrivacyConfig.hasPermissions(BaseApplication.getInstance(), PrivacyConfig.locationPermissions()) }
}
