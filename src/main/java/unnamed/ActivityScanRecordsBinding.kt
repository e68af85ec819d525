/*
 * View lookups for the scan-history screen.
 */
package unnamed

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.zenbefen.android.comp_scan.R

/** The binding of activity_scan_records, the scan history. */
class ActivityScanRecordsBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    /**
     * All views are looked up once, at construction. Each id must be in the layout: since the
     * fields are non-null, a missing one makes the constructor throw.
     */
    val titleBar: View = root.findViewById<View>(R.id.title_bar)
    val recyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.recycler_view)
    val emptyView: View = root.findViewById<View>(R.id.empty_view)
    val backButton: View = root.findViewById<View>(R.id.back_button)
    val clearAllButton: View = root.findViewById<View>(R.id.clear_all_button)
}
