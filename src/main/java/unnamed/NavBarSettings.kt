package unnamed

import android.provider.Settings
import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * Whether this device has the vendor settings that hide the navigation bar.
 */
object NavBarSettings {
    fun hasNavBarMinSetting() = hasGlobal("navigationbar_is_min")

    fun hasForceFsgNavBarSetting() = hasGlobal("force_fsg_nav_bar")

    fun hasGestureNavSetting() =
        Settings.Secure.getString(BaseApplication.getInstance().contentResolver, "navigation_gesture_on") != null

    private fun hasGlobal(name: String) =
        Settings.Global.getString(BaseApplication.getInstance().contentResolver, name) != null
}
