/*
 * Base for list items: a subclass gives a layout id and fills a binding from a bean.
 */
package unnamed

import android.content.Context
import androidx.databinding.ViewDataBinding

/** An item of a list: its layout, and how a bean is bound to the layout's binding. */
abstract class BaseBindingItem<T, B : ViewDataBinding>(private val context: Context) {
    abstract fun getLayoutId(): Int

    abstract fun bindItem(binding: B, bean: T)

    fun ctx() = context
}
