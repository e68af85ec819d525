package unnamed

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.zenbefen.android.comp_scan.R

/** The binding of activity_scan_records, the scan history. */
class ActivityScanRecordsBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    val titleBar: View = root.requireViewById<View>(R.id.title_bar)
    val recyclerView: RecyclerView = root.requireViewById<RecyclerView>(R.id.recycler_view)
    val emptyView: View = root.requireViewById<View>(R.id.empty_view)
    val backButton: View = root.requireViewById<View>(R.id.back_button)
    val clearAllButton: View = root.requireViewById<View>(R.id.clear_all_button)
}
