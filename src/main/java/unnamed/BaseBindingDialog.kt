/*
 * Base dialog fragment that inflates a data-binding layout, fills its variables and then hands off
 * to subclass hooks. onCreate sets a frameless style with the NoBackgroundDialog theme.
 * onCreateView inflates layoutId, applies every bindingVariables entry, then calls onInitViews
 * before onInitData, so both hooks can use binding. onStart applies the touch-outside setting once
 * the dialog exists.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.zenbefen.android.lib_architecture.R

abstract class BaseBindingDialog<T : ViewDataBinding> : BaseDialogFragment() {
    /**
     * Assigned in onCreateView; reading it before then throws, because it is lateinit.
     */
    protected lateinit var binding: T

    protected abstract val layoutId: Int

    protected open val bindingVariables: Map<Int, Any>
        get() = emptyMap()

    /**
     * 表示是否可以触摸到Dialog区域外关闭dialog
     */
    protected open val isCancelableOnTouchOutside: Boolean
        get() = false

    protected open fun onInitData() {}
    protected open fun onInitViews() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_FRAME, R.style.NoBackgroundDialog
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        bindingVariables.forEach {
            binding.setVariable(it.key, it.value)
        }
        onInitViews()
        onInitData()
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(isCancelableOnTouchOutside)
    }
}
