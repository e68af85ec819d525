/*
 * Holds the home screen's state; attach() must come first. It keeps the activity and, on create,
 * gives the pager an adapter with the single home page. attachView() later reads the tabbar
 * config, builds the tab adapter the bars bind to, and publishes the style and height through
 * LiveData.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.model.Tabbar
import com.zenbefen.android.mod_home.activity.HomeActivity

/**
 * The home screen's state: its pager holds the [HomeFragment], whose tab bar takes its style,
 * height and tabs from the main config's tabbar.
 */
class HomeViewModel : BaseViewModel() {
    private var activity: HomeActivity? = null

    val style = MutableLiveData<String>()

    val tabBarHeight = MutableLiveData<Int?>()

    /** The tab bar's tabs, which the layouts' bar takes from the bound viewModel. */
    var tabAdapter: TabAdapter<Tabbar>? = null
        private set

    /** Puts the home page into the activity's pager once the activity has its views. */
    fun attach(activity: HomeActivity) {
        this.activity = activity
        // Lifecycle replays past events to a new observer, so onCreate arrives even if attach()
        // runs after the activity was created.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Only the page shown is resumed; with one page, that is always the home page.
                activity.binding.viewpager.adapter =
                    object : FragmentPagerAdapter(activity.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                        override fun getCount() = 1

                        override fun getItem(position: Int) = HomeFragment()
                    }
            }
        })
    }

    /**
     * Needs attach() first; before it, activity is null and this throws.
     */
    fun getDrawerStatus(): LiveData<DrawerState?> = activity!!.binding.viewpager.drawerStatus

    /** Gives the home page's tab bar the configured style, height and tabs. */
    fun attachView(fragment: HomeFragment) {
        // With no main config or no tabbar, nothing is built and tabAdapter keeps its previous
        // value.
        val tabbar = ConfigCenter.getMainJson()?.tabbar ?: return
        // An unmatched startSign gives -1, raised to 0 so the first tab is the default.
        val startIndex = tabbar.items.indexOfFirst { it.sign == tabbar.base.startSign }.coerceAtLeast(0)
        tabAdapter = object : TabAdapter<Tabbar>(tabbar) {
            // The count is the number of configured pages, not of tabbar items.
            override fun count() = ConfigCenter.getPages().size

            override fun defaultIndex() = startIndex

            override fun type() = tabbar.base.style ?: "normal"

            override fun bumpHeight() = DensityUtils.dpToPx(tabbar.base.bumpHeight)

            override fun iconDrawable(index: Int, context: Context): Drawable? =
                ContextCompat.getDrawable(context, R.drawable.hmas_tab_icon)
        }
        style.value = tabbar.base.style ?: "normal"
        tabBarHeight.value = DensityUtils.dpToPx(tabbar.base.height)
    }
}
