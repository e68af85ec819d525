/*
 * Holds the floating-ad layout's views, found once at construction: the slider style with its
 * close button, circle indicator and image banner of ad holders, and a container for tiles. Each
 * id must be in the layout, because these non-null properties fail construction when findViewById
 * returns null.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.indicator.CircleIndicator
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.mod_home.model.FileAdFloatHolder

/** The binding of snack_bar, the home screen's floating ads: a banner, or tiles. */
class SnackBarBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    val sliderStyle: View = root.findViewById(R.id.slider_style)
    val tiledStyle: ViewGroup = root.findViewById(R.id.tiled_style)
    val sliderClose: ImageView = root.findViewById(R.id.slider_close)
    val indicator: CircleIndicator = root.findViewById(R.id.indicator)
    val banner: Banner<FileAdFloatHolder, BannerImageAdapter<FileAdFloatHolder>> = root.findViewById(R.id.banner)
}
