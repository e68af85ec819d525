/*
 * Data bindings for the home layouts: each class looks its views up by id once, at construction,
 * and exposes them as fields. Only the two bindings with a tab bar react to setVariable. Both
 * route it to bindTabs, which accepts just the viewModel variable. The Impl classes add nothing to
 * their bases.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import com.zenbefen.android.lib_hogeview.view.BottomTabView
import com.zenbefen.android.mod_home.R

/** The binding of activity_home: the pager of the home page (and of a drawer, where there is one). */
open class HomeBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    /**
     * findViewById runs in the constructor, so the root must already hold the view; otherwise a
     * null reaches a non-null property and construction fails.
     */
    val viewpager: DrawerViewPager = root.findViewById(R.id.viewpager)
}

class ActivityHomeBindingImpl(component: DataBindingComponent?, root: View) : HomeBinding(component, root)

/** Sets the tab bar's adapter from the [HomeViewModel] bound as viewModel. */
private fun bindTabs(bottomTab: BottomTabView, variableId: Int, value: Any?): Boolean {
    /**
     * Returning false tells the caller the variable was not handled here.
     */
    if (variableId != BR.viewModel) return false
    /**
     * Binding a null viewModel clears the bar's adapter, and so does one whose tabs are not yet
     * built.
     */
    bottomTab.adapter = (value as HomeViewModel?)?.tabAdapter
    return true
}

/** The binding of fragment_home: the tab pages' container above the tab bar. */
open class FragmentHomeBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    val bottomTab: BottomTabView = root.findViewById(R.id.bottom_tab)
    val childFragmentContainer: FrameLayout = root.findViewById(R.id.child_fragment_container)

    override fun setVariable(variableId: Int, value: Any?) = bindTabs(bottomTab, variableId, value)
}

class FragmentHomeBindingImpl(component: DataBindingComponent?, root: View) : FragmentHomeBinding(component, root)

/** The binding of fragment_bottom_navigation_bar: the tab bar of the bump styles, in a window of its own. */
open class BottomNavigationBarBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    val bottomTab: BottomTabView = root.findViewById(R.id.bottom_tab)
    val bumpImageView: ImageView = root.findViewById(R.id.bumpImageView)

    override fun setVariable(variableId: Int, value: Any?) = bindTabs(bottomTab, variableId, value)

    fun setViewModel(viewModel: HomeViewModel) = setVariable(BR.viewModel, viewModel)
}

class FragmentBottomNavigationBarBindingImpl(component: DataBindingComponent?, root: View) : BottomNavigationBarBinding(component, root)

/** The binding of activity_flutter_redirect. */
class ActivityFlutterRedirectBindingImpl(component: DataBindingComponent?, root: View) : StaticBinding(component, root)
