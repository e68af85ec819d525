/*
 * View lookup for the splash screen's container.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingComponent
import com.zenbefen.android.lib_architecture.R

/** The binding of activity_splash. */
class ActivitySplashBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    /**
     * The constructor throws if the layout lacks this id, since the field is non-null.
     */
    val splashContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.splash_container)
}
