/*
 * Gathers static Android helpers in a companion object: navigation and status bar detection and
 * visibility, screen and process info, theme and orientation, grayscale filters, launcher
 * component switching and pinned shortcuts. Helpers that take a Context mostly resolve it to an
 * Activity through findActivity, which unwraps ContextWrapper layers, and then act on that
 * activity's window. Shared state lives in the companion: a reused Point for screen size, a
 * process name cached by the first successful lookup, and a lazily built gray Paint. Global
 * grayscale swaps the window manager's internal root-view list for an observable list whose
 * callback grays each inserted view. Shortcut creation is asynchronous: Glide loads the icon, and
 * only then does ShortcutTarget ask the launcher to pin it.
 */
package unnamed

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.TaskDescription
import android.app.Application
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.content.res.Resources
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zenbefen.android.lib_base.base.BaseApplication

import java.lang.reflect.Method
import java.util.ArrayList

/**
 * Has no instance members; every helper is reached as SystemUtil.name through the companion.
 */
class SystemUtil {
    companion object {
        /**
         * Shared mutable buffer filled by loadScreenSize and read by both getScreenWidth and
         * getScreenHeight, so each read returns whatever size the last refresh left in it, or 0 by
         * 0 if none has run.
         */
        private val screenSize = Point()

        // 当前进程名称
        private var processName: String = ""
        /**
         * Built once, on the first setViewGrayscale call, and then shared by every view that
         * method grays; setGlobalGrayscale builds its own Paint instead.
         */
        private var grayPaint: Paint? = null

        /** 导航栏 **/

        // 当前是否存在导航栏，以下条件之一满足则认为没有导航栏
        // 1、手机没有虚拟按键的getNavigationBarHeight返回0
        fun hasNavigationBar(context: Context): Boolean {
            // Checks run in order and any one that finds the bar hidden returns false; only when
            // none applies does the metrics comparison decide. A framework without a
            // navigation_bar_height resource gives 0 here and counts as having no bar.
            if (getNavigationBarHeight(context) == 0) {
                return false
            }
            // 2、部分手机开启了导航栏最小化
            if (NavBarSettings.hasNavBarMinSetting() && isNavBarMinimized(context)) {
                return false
            }
            if (NavBarSettings.hasForceFsgNavBarSetting() && isForceFsgNavBar(context)) {
                return false
            }
            // Gesture navigation also counts as no bar; otherwise the answer comes from comparing
            // the real and the usable display sizes.
            return if (NavBarSettings.hasGestureNavSetting() && isGestureNavEnabled(context)) {
                false
            } else hasNavigationBarByMetrics(context)
        }

        /**
         * Works in two layers: the FLAG_FULLSCREEN window flag, then either the
         * WindowInsetsController on API 30 and above or systemUiVisibility bits below it. A
         * context that does not unwrap to an Activity leaves window null, and the call then does
         * nothing.
         */
        fun hideSystemBars(context: Context?) {
            val window = getActivityWindow(context)
            if (window != null) {
                // 设置全屏标志
                val attr = window.attributes
                attr?.flags = attr!!.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN

                // Assigning the attributes back is what notifies the window of the changed flag.
                window.attributes = attr
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window?.decorView?.windowInsetsController
                        ?.apply {
                            hide(WindowInsets.Type.navigationBars())
                            hide(WindowInsets.Type.statusBars())
                        }
            } else {
                // SYSTEM_UI_FLAG_FULLSCREEN: 隐藏状态栏
                // SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION: 隐藏导航栏, 弹出主页时无法被隐藏
                // SYSTEM_UI_FLAG_HIDE_NAVIGATION: 隐藏导航栏, 弹出主页时导航栏不再丢失
                // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN: 覆盖状态栏，使得状态栏背景透明
                // SYSTEM_UI_FLAG_IMMERSIVE_STICKY: 拉出导航栏、状态栏时不改变系统栏的大小，相邻的内容隐藏系统栏
                window?.decorView?.apply {
                    // IMMERSIVE_STICKY lets a swipe reveal the bars for a moment before they hide
                    // again; the assignment replaces every existing visibility bit rather than
                    // adding to them.
                    systemUiVisibility = (
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            )
                }
            }
        }

        /**
         * Reverses hideSystemBars: it clears only FLAG_FULLSCREEN and shows both bar types.
         */
        fun showSystemBars(context: Context?) {
            val window = getActivityWindow(context)
            if (window != null) {
                // 清除全屏标志
                val attr = window.attributes
                // ANDing with the inverted flag clears that single bit and keeps the other window
                // flags; for example, 0x400 or 0x80 becomes 0x80.
                attr.flags = attr.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()

                window.attributes = attr
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window?.decorView?.windowInsetsController
                        ?.apply {
                            show(WindowInsets.Type.navigationBars())
                            show(WindowInsets.Type.statusBars())
                        }
            } else {
                // 显示状态栏，内容延伸到状态栏下方，状态栏使用深色图标
                window?.decorView?.apply {
                    // Overwrites every earlier visibility bit, including a style chosen through
                    // setStatusBarStyle; afterwards getStatusBarStyle reports WHITE because the
                    // light-status-bar bit is set.
                    systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                }
            }
        }


        /**
         * Compares the real display size with the app-usable size. Example in portrait: real
         * height 2400, usable 2274, bar 126; 126 + 2274 is not above 2400, and the 126-pixel gap
         * gives true. With usable height 2400, 126 + 2400 exceeds 2400 and the result is false.
         */
        private fun hasNavigationBarByMetrics(context: Context): Boolean {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val realDisplayMetrics = DisplayMetrics()
            display.getRealMetrics(realDisplayMetrics)
            val realHeight = realDisplayMetrics.heightPixels
            val realWidth = realDisplayMetrics.widthPixels
            val displayMetrics = DisplayMetrics()
            display.getMetrics(displayMetrics)
            val displayHeight = displayMetrics.heightPixels
            val displayWidth = displayMetrics.widthPixels
            // 可用尺寸加上导航栏高度超过真实尺寸时，认为没有导航栏
            if (displayHeight > displayWidth) {
                if (getNavigationBarHeight(context) + displayHeight > realHeight) {
                    return false
                }
            } else if (getNavigationBarHeight(context) + displayWidth > realWidth) {
                return false
            }
            // A positive gap in either dimension counts as a bar; equal sizes mean none.
            return realWidth - displayWidth > 0 || realHeight - displayHeight > 0
        }

        val statusBarHeight: Int
            // 获取状态栏高度
            get() {
                var result = 0
                // A missing resource yields id 0, so the height stays 0. The value is the
                // configured system dimension, reported even while the bar is hidden.
                val resourceId = BaseApplication.getInstance().resources.getIdentifier("status_bar_height", "dimen", "android")
                if (resourceId > 0) {
                    result = BaseApplication.getInstance().resources.getDimensionPixelSize(resourceId)
                }
                return result
            }

        /** 屏幕信息 **/

        // 获取屏幕宽度
        fun getScreenWidth(wm: WindowManager): Int {
            // Refreshes the shared Point before reading; getSize reports the app-usable area,
            // which leaves out system decorations such as a visible navigation bar.
            loadScreenSize(wm)
            return screenSize.x
        }

        // 获取屏幕高度
        fun getScreenHeight(wm: WindowManager?): Int {
            // A null manager skips the refresh and returns the last cached height, or 0 if nothing
            // was loaded yet.
            if (wm != null) {
                loadScreenSize(wm)
            }
            return screenSize.y
        }

        private fun loadScreenSize(wm: WindowManager) {
            wm.defaultDisplay.getSize(screenSize)
        }

        // 获取屏幕密度
        fun getDensity(context: Context): Float {
            // Density is the dp-to-pixel scale, e.g. 440 dpi / 160 = 2.75.
            return context.resources.displayMetrics.density
        }

        /** 系统信息 **/

        // 获取安卓操作系统版本号
        val androidVersion: String
            get() = "Android " + Build.VERSION.RELEASE

        // 获取应用版本号
        val versionName: String
            get() {
                // Falls back to the empty string when the lookup throws NameNotFoundException,
                // after printing the trace.
                val manager = BaseApplication.getInstance().packageManager
                var name = ""
                try {
                    val info = manager.getPackageInfo(BaseApplication.getInstance().packageName, 0)
                    name = info.versionName!!
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                return name
            }

        // 获取应用名称
        val appName: String
            get() {
                // An empty string on a failed lookup is what makes createTaskDescription return
                // null.
                val packageManager = BaseApplication.getInstance().packageManager
                var applicationInfo: ApplicationInfo? = null
                try {
                    applicationInfo = packageManager.getApplicationInfo(BaseApplication.getInstance().packageName, 0)
                } catch (ignored: PackageManager.NameNotFoundException) {
                }
                return if (applicationInfo == null) "" else packageManager.getApplicationLabel(applicationInfo) as String
            }

        // 获取当前进程名称
        fun getCurrentProcessName(context: Context): String {
            // Tries the sources in order: the cached name, Application.getProcessName on API 28
            // and above, reflection on ActivityThread, then the running-process list. The first
            // non-empty answer is cached in processName for later calls; if every source fails,
            // the empty string is returned and nothing is cached, so the next call retries them
            // all.
            if (!TextUtils.isEmpty(processName)) {
                return processName
            }
            val processNameP = getProcessNameFromApplication()
            if (!TextUtils.isEmpty(processNameP)) {
                processName = processNameP!!
                return processNameP
            }
            var processNameT = getProcessNameFromActivityThread()
            if (!TextUtils.isEmpty(processNameT)) {
                processName = processNameT!!;
                return processNameT
            }
            processNameT = getProcessNameFromActivityManager(context)
            if (!TextUtils.isEmpty(processNameT)) {
                processName = processNameT!!;
                return processNameT
            }
            return processName
        }

        // API 28及以上直接从Application获取
        private fun getProcessNameFromApplication(): String? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else null
        }

        /**
         * Matches this process's pid against the processes the ActivityManager reports; a null
         * list or no match gives null.
         */
        private fun getProcessNameFromActivityManager(context: Context?): String? {
            if (context == null) {
                return null
            }
            val pid: Int = Process.myPid()
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val infoList = am.runningAppProcesses
            if (infoList != null) {
                for (info in infoList) {
                    if (info.pid == pid) {
                        return info.processName
                    }
                }
            }
            return null
        }

        private fun getProcessNameFromActivityThread(): String? {
            var result: String? = null
            // Reflectively calls ActivityThread.currentProcessName(); any failure, such as a
            // missing class or method, is caught and printed and leaves the result null, and a
            // non-String return is ignored.
            kotlin.runCatching {
                val cls: Class<*> = Class.forName(
                    "android.app.ActivityThread", false,
                    Application::class.java.getClassLoader()
                )
                val method: Method = cls.getDeclaredMethod("currentProcessName")
                method.isAccessible = true
                // The method is static, so invoke gets null as its target.
                val processName: Any? = method.invoke(null)
                if (processName is String) {
                    result = processName
                }
            }.onFailure { e ->
                e.printStackTrace()
            }
            return result
        }

        /** 启动 **/

        // 打开web
        fun openUrl(context: Context, url: String) {
            // Callers need an Activity context, since no FLAG_ACTIVITY_NEW_TASK is added, and an
            // app that can view the URI, or startActivity throws.
            val uri = Uri.parse(url)
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = uri
            context.startActivity(intent)
        }

        /** The push client id this device is reached by, once the push SDK has given one. */
        fun getDeviceToken(context: Context): String = PreferenceStore.getString("flutter.hmas_geTuiClientId")

        /**
         * Masks uiMode down to its night bits before comparing; an undefined night mode counts as
         * not dark.
         */
        fun isDarkMode(context: Context): Boolean =
            (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES

        /** Empties the app's cache folders. */
        fun clearCache(context: Context) {
            // Deletes the contents of each cache folder but keeps the folders themselves; a null
            // listFiles result or a missing external cache dir skips that folder.
            context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
            context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
        }

        /** The size of the app's cache folders, as "1.5M". */
        fun getCacheSize(context: Context): String {
            // Sums the lengths of every regular file under both cache folders. The US locale keeps
            // a dot as separator: 1572864 bytes / 1048576 = 1.5, shown as "1.5M".
            val bytes = listOfNotNull(context.cacheDir, context.externalCacheDir)
                .sumOf { dir -> dir.walkTopDown().filter { it.isFile }.sumOf { it.length() } }
            return String.format(java.util.Locale.US, "%.1fM", bytes / 1024.0 / 1024.0)
        }

        // 判断当前进程(按名称)
        fun isCurrentProcess(processName: String): Boolean {
            // Compares with this process's cached or freshly looked-up name, using the application
            // as context.
            return processName == getCurrentProcessName(BaseApplication.getInstance())
        }

        // 创建任务显示说明
        fun createTaskDescription(): TaskDescription? {
            val appName = appName
            // An empty app name gives null rather than a description with a blank label.
            if (TextUtils.isEmpty(appName)) {
                return null
            }
            val taskDescription: TaskDescription
            // API 33 brings the Builder; older levels use the label-only constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                taskDescription = TaskDescription.Builder()
                        .setLabel(appName)
                        .build()
            } else {
                @Suppress("DEPRECATION")
                taskDescription = TaskDescription(appName)
            }
            return taskDescription
        }

        /**
         * Recurses through each wrapper's baseContext until it reaches an Activity or a
         * non-wrapper; an application context ends in null.
         */
        fun findActivity(context: Context?): Activity? {
            if (context == null) {
                return null
            }
            if (context is Activity) {
                return context
            }
            return if (context is ContextWrapper) {
                // 逐层取 baseContext 查找 Activity
                findActivity(context.baseContext)
            } else null
        }

        /**
         * Null whenever findActivity finds no Activity; every window helper in this class then
         * does nothing.
         */
        fun getActivityWindow(context: Context?): Window? {
            return findActivity(context)?.window
        }

        // 设置屏幕方向
        fun setActivityOrientation(context: Context?, orientation: Int) {
            // Takes a raw ActivityInfo.SCREEN_ORIENTATION value, unlike setScreenOrientation,
            // which takes an OrientationMode ordinal.
            findActivity(context)?.requestedOrientation = orientation
        }

        // 设置样式
        fun setStatusBarStyle(activity: Activity, style: Int) {
            // Toggles only the light-status-bar bit and keeps the other bits: BLACK clears it,
            // WHITE sets it, and any other value changes nothing.
            if (style == StatusBarStyle.BLACK.value) {
                activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            } else if (style == StatusBarStyle.WHITE.value) {
                activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        // 获取样式
        fun getStatusBarStyle(activity: Activity): Int {
            // WHITE whenever the light flag is set, whatever other bits are set beside it.
            return if ((activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                StatusBarStyle.WHITE.value
            } else {
                StatusBarStyle.BLACK.value
            }
        }

        // 设置单个View的灰色滤镜
        fun setViewGrayscale(view: View) {
            // Saturation 0 turns the matrix into a luminance-only filter, so every color maps to a
            // gray.
            if (grayPaint == null) {
                val paint = Paint()
                val cm = ColorMatrix()
                cm.setSaturation(0f)
                paint.colorFilter = ColorMatrixColorFilter(cm)
                grayPaint = paint
            }
            // A hardware layer draws the view, children included, through the paint's color
            // filter.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, grayPaint)
        }

        // 设置全局灰色滤镜
        fun setGlobalGrayscale(enable: Boolean) {
            // Reads the private mViews list of root views from WindowManagerGlobal by reflection
            // and replaces it. Enabling swaps in an ObservableList with a GrayscaleCallback, so
            // root views inserted later by new windows get the gray paint; disabling puts a plain
            // ArrayList copy back, so new roots are no longer grayed. Any exception is logged and
            // printed.
            try {
                val paint = Paint()
                val cm = ColorMatrix()
                cm.setSaturation(0f)
                val filter = ColorMatrixColorFilter(cm)
                paint.colorFilter = filter
                val clazz = Class.forName("android.view.WindowManagerGlobal")
                val getInstMethod = clazz.getDeclaredMethod("getInstance")
                getInstMethod.isAccessible = true
                // getInstance is static; the class object passed as the target is ignored by
                // invoke.
                val instance = getInstMethod.invoke(clazz)
                val mViewsField = clazz.getDeclaredField("mViews")
                mViewsField.isAccessible = true
                val mViewsValue = mViewsField.get(instance)
                if (enable) {
                    LogUtil.log("SystemUtil", "全局置灰")
                    val list = ObservableList<View?>()
                    list.addListener(GrayscaleCallback(paint))
                    // The listener is attached before the existing views are copied in, so those
                    // copies can reach GrayscaleCallback as well.
                    list.addAll(mViewsValue as ArrayList<View?>)
                    // The indexed assignment is Field.set; the new list replaces the framework's
                    // own, so later window additions go into it.
                    mViewsField[instance] = list
                } else {
                    LogUtil.log("SystemUtil", "取消全局置灰")
                    val list = ArrayList<View>()
                    list.addAll(mViewsValue as ArrayList<View>)
                    mViewsField[instance] = list
                }
            } catch (e: Exception) {
                LogUtil.log("SystemUtil", "全局置灰发生异常:" + e.message)
                e.printStackTrace()
            }
        }

        /** 界面设置 **/

        // 获取NavigationBar高度
        fun getNavigationBarHeight(context: Context): Int {
            // Reads the configured bar size, not whether a bar is shown, so the value can be
            // nonzero while the bar is hidden; hasNavigationBar adds the other checks.
            var navHeightID = 0
            val navHeightName = "navigation_bar_height"
            val resources: Resources = context.resources
            navHeightID = resources.getIdentifier(navHeightName, "dimen", "android")
            return if (navHeightID > 0) {
                resources.getDimensionPixelSize(navHeightID)
            } else {
                0
            }
        }

        // 是否开启全屏手势
        private fun isForceFsgNavBar(context: Context): Boolean {
            val defValue = 0
            // A key the device lacks reads as the default 0, which counts as off.
            return Settings.Global.getInt(context.contentResolver, "force_fsg_nav_bar", defValue) != 0
        }

        // 是否启动导航栏最小化
        private fun isNavBarMinimized(context: Context): Boolean {
            val defValue = 0
            return Settings.Global.getInt(context.contentResolver, "navigationbar_is_min", defValue) != 0
        }

        // 检测是否开启了全屏手势
        private fun isGestureNavEnabled(context: Context): Boolean {
            // Read from Settings.Secure, unlike the two Global keys above; a missing key also
            // reads as 0.
            val value = Settings.Secure.getInt(context.contentResolver, "navigation_gesture_on", 0)
            return value != 0
        }

        fun getSystemProperty(key: String, defaultValue: String): String {
            var value = defaultValue
            try {
                // Calls SystemProperties.get(String, String) by reflection; for this static call
                // the class passed as target is ignored.
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java, String::class.java)
                // defaultValue is returned for a key that is not set, or when the reflective call throws.
                value = get.invoke(c, key, defaultValue) as String
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return value
        }

        // 获取屏幕方向
        fun getScreenOrientation(activity: Activity): Int {
            val orientation: Int
            val mode: OrientationMode
            orientation = activity.requestedOrientation
            // Maps the requested orientation back to an OrientationMode ordinal; anything outside
            // the three sensor modes, such as plain portrait (1), becomes UNDEFINED.
            mode = when (orientation) {
                10 -> OrientationMode.SENSOR // SCREEN_ORIENTATION_FULL_SENSOR
                7 -> OrientationMode.SENSOR_PORTRAIT // SCREEN_ORIENTATION_SENSOR_PORTRAIT
                6 -> OrientationMode.SENSOR_LANDSCAPE // SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> OrientationMode.UNDEFINED
            }
            return mode.ordinal
        }

        // 设置夜间模式
        fun setNightMode(mode: Int): Boolean {
            // Takes a ThemeMode ordinal; an unknown value returns false before AppCompat is
            // touched. setDefaultNightMode applies to the whole app.
            val result =
                    if (mode == ThemeMode.FOLLOW_SYSTEM.ordinal) {
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    } else if (mode == ThemeMode.DARK.ordinal) {
                        AppCompatDelegate.MODE_NIGHT_YES
                    } else if (mode == ThemeMode.LIGHT.ordinal) {
                        AppCompatDelegate.MODE_NIGHT_NO
                    } else {
                        return false
                    }
            AppCompatDelegate.setDefaultNightMode(result)
            return true
        }

        fun setScreenOrientation(activity: Activity, type: Int): Boolean {
            val result: Int
            // Inverse of getScreenOrientation: an OrientationMode ordinal becomes the matching
            // constant, e.g. SENSOR_PORTRAIT gives 7; UNDEFINED or any other value returns false
            // and leaves the activity unchanged.
            result = if (type == OrientationMode.SENSOR.ordinal) {
                ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            } else if (type == OrientationMode.SENSOR_PORTRAIT.ordinal) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            } else if (type == OrientationMode.SENSOR_LANDSCAPE.ordinal) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                return false
            }
            activity.requestedOrientation = result
            return true
        }


        private fun disableComponent(componentName: ComponentName, pm: PackageManager) {
            // Skips the write when the component is already disabled; DONT_KILL_APP keeps the
            // process alive while the state changes.
            if (pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                return
            }
            pm.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            )
        }

        private fun enableComponent(componentName: ComponentName, pm: PackageManager) {
            // Same pattern as disableComponent: no write when the component is already enabled.
            if (pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return
            }
            pm.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            )
        }

        /**
         * Enables the new component before disabling the old one; both names are class names
         * resolved in this context's package.
         */
        fun switchComponent(context: Context, oldName: String, newName: String) {
            val pm = context.packageManager
            val componentName = ComponentName(context, newName)
            enableComponent(componentName, pm)
            val old = ComponentName(context, oldName)
            disableComponent(old, pm)
        }

        /**
         * Glide target that holds the shortcut details until the icon arrives; pinning happens
         * only in onResourceReady, so nothing is pinned if the load fails or below API 26.
         */
        private class ShortcutTarget(
                val activity: Activity,
                val shortcutName: String,
                val intent: Intent,
                val outlink: String
        ) : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val shortcutManager = ContextCompat.getSystemService(activity, ShortcutManager::class.java)!!
                    // When the launcher does not support pinning, nothing happens and nothing is
                    // reported.
                    if (shortcutManager.isRequestPinShortcutSupported) {
                        // The loaded icon must be a BitmapDrawable for the cast below to succeed.
                        val shortcutInfo: ShortcutInfo = ShortcutInfo.Builder(activity, shortcutName)
                                .setIcon(IconCompat.createWithBitmap((resource as BitmapDrawable).bitmap).toIcon(activity))
                                .setShortLabel(shortcutName)
                                .setIntent(intent)
                                .build()
                        // The result intent and its extras are wrapped in a broadcast
                        // PendingIntent, which the system sends once the shortcut is pinned.
                        val resultIntent: Intent = shortcutManager.createShortcutResultIntent(shortcutInfo)
                        resultIntent.putExtra("duplicate", false)
                        resultIntent.putExtra("isShortcut", true)
                        resultIntent.putExtra("outlink", outlink)
                        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same
                        // PendingIntent and overwrite its extras with the latest outlink.
                        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                                activity,
                                0,
                                resultIntent,
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                        shortcutManager.requestPinShortcut(shortcutInfo, pendingIntent.intentSender)
                        LogUtil.log("SystemUtil", "创建快捷方式")
                    }
                }
            }
        }

        /**
         * Returns at once; the pin request comes later from the Glide callback, whose load is tied
         * to the activity's lifecycle.
         */
        fun createShortcut(activity: Activity, shortcutName: String, shortcutIconUrl: String, outlink: String, intent: Intent) {
            val target = ShortcutTarget(activity, shortcutName, intent, outlink)
            Glide.with(activity).load(shortcutIconUrl).into(target)
        }

        /**
         * Only insertions act; changes and removals are ignored, so views leaving the list keep
         * the layer they had.
         */
        private class GrayscaleCallback(private val paint: Paint) : ObservableList.ObservableListener {
            override fun onChanged(list: ArrayList<*>, position: Int, count: Int) {
            }

            // 新加入的View设置灰色滤镜
            override fun onInserted(list: ArrayList<*>, position: Int, count: Int) {
                // Applies the shared gray paint to the view at the insert position.
                val view: View = list[position] as View
                view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
            }

            override fun onRemoved(list: ArrayList<*>, position: Int, count: Int) {
            }

        }
    }
}
