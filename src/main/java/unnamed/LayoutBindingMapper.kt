package unnamed

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * The data-binding mapper of a module: each of its binding layouts by id, known by the tag its
 * root carries ("layout/<name>_0"), and the mappers of the modules it depends on.
 */
open class LayoutBindingMapper(
    private val dependencies: List<DataBinderMapper> = emptyList(),
    private vararg val layouts: Layout,
) : DataBinderMapper() {
    class Layout(val id: Int, val name: String, val bind: (DataBindingComponent?, View) -> ViewDataBinding) {
        val tag get() = "layout/${name}_0"
    }

    /** A module with no binding layouts. */
    constructor() : this(emptyList())

    override fun collectDependencies(): List<DataBinderMapper> =
        listOf(androidx.databinding.library.baseAdapters.DataBinderMapperImpl()) + dependencies

    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        layouts.firstOrNull { it.id == layoutId && it.tag == view.tag }?.bind?.invoke(component, view)

    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int = layouts.firstOrNull { it.tag == tag }?.id ?: 0

    override fun convertBrIdToString(localId: Int): String? = BR.name(localId)
}
