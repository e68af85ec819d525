/*
 * Base fragment that inflates a data-bound layout and creates its ViewModel in onCreateView.
 * onViewCreated then runs the hooks in a fixed order: initView, binding the shared variables,
 * setting the lifecycle owner, initListeners and initTabs. Subclasses supply the layout, the
 * ViewModel class and optionally the variables.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * A fragment over a data-bound layout and its ViewModel: the views are set up (initView) before
 * the shared view models are bound, then the listeners and the tabs.
 */
abstract class BaseFragment<B : ViewDataBinding, VM : BaseViewModel> : Fragment() {
    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: B

    lateinit var viewModel: VM

    abstract fun getLayoutId(): Int

    abstract fun getViewModelClass(): Class<VM>

    /** The variables of the layout, by their BR ids. */
    open fun getSharedViewModels(): Map<Int, Any> = emptyMap()

    open fun initView() {}

    open fun initListeners() {}

    open fun initTabs() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        // The ViewModel is scoped to this fragment, so it survives configuration changes but is
        // not shared with other fragments.
        viewModel = ViewModelProvider(this)[getViewModelClass()]
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Keys are BR ids; setVariable returns false for an id the layout lacks, and that result
        // is ignored.
        getSharedViewModels().forEach { (id, value) -> binding.setVariable(id, value) }
        // This ties LiveData in the layout to the view's lifecycle, so updates stop once the view
        // is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        initListeners()
        initTabs()
    }
}

/** The app's dialogs. */
open class BaseDialogFragment : DialogFragment()
