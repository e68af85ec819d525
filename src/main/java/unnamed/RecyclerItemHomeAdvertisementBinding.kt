/*
 * Looks up the advert layout's views once, at construction. When a lifecycle owner is set, it
 * subscribes the skip label and the PAG enter animation to their LiveData sources.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import org.libpag.PAGView

/**
 * The binding of recycler_item_home_advertisement, a launch advert: the skip button shows
 * [skipText] and the enter button plays the [enterAnimation] file, both followed while the
 * lifecycle owner lives.
 */
class RecyclerItemHomeAdvertisementBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    val advertisement: HogeImageView = root.findViewById(R.id.advertisement)
    val videoContainer: ViewGroup = root.findViewById(R.id.video_container)
    val clEnter: View = root.findViewById(R.id.cl_enter)
    val enterView: PAGView = root.findViewById(R.id.enter_view)
    val linkTextView: TextView = root.findViewById(R.id.link_text_view)
    val skip: TextView = root.findViewById(R.id.skip)

    /**
     * Both sources must be assigned before setLifecycleOwner, because they are only observed
     * there; a source assigned later is never followed.
     */
    var skipText: LiveData<String?>? = null
    var enterAnimation: LiveData<String?>? = null

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        // A null owner still reaches the base binding, but nothing is observed.
        lifecycleOwner ?: return
        skipText?.observe(lifecycleOwner) { skip.text = it }
        // A null path is ignored, so the view keeps its last animation; a null skip text clears
        // the label.
        enterAnimation?.observe(lifecycleOwner) { path -> path?.let { enterView.setPath(it) } }
    }
}
