/*
 * The binding and dialog for the popup ad. The image path travels in the fragment arguments and is
 * read back when the views are set up.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import com.zenbefen.android.lib_architecture.R
import java.io.File

/** The binding of dialog_advertisement. */
class DialogAdvertisementBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    /**
     * Both lookups throw at construction if the layout lacks the id, since the fields are
     * non-null.
     */
    val image: ImageView = root.findViewById(R.id.advertisement_image)
    val close: ImageView = root.findViewById(R.id.advertisement_close)
}

/** The home screen's popup ad: the downloaded image at [path], closed by its button. */
class AdvertisementDialog() : BaseBindingDialog<DialogAdvertisementBinding>() {
    // Kept in the arguments, so the system can make the dialog again.
    constructor(path: String) : this() {
        arguments = Bundle().apply { putString("path", path) }
    }

    /**
     * Read from the arguments on every access; it throws if the dialog was built without a path.
     */
    private val path get() = requireArguments().getString("path")!!

    override val layoutId = R.layout.dialog_advertisement

    override fun onInitViews() {
        // The image is loaded from the local file at path.
        ImageLoader.load(requireContext(), File(path), binding.image)
        binding.close.setOnClickListener { dismiss() }
    }
}
