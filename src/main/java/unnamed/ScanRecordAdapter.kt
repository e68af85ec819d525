/*
 * Renders a list of scan records as rows, showing each timestamp to the minute. Taps on a row or
 * on its delete button go to the screen's listeners, with the adapter, the record and its current
 * position.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbefen.android.comp_scan.R
import com.zenbefen.android.lib_room.entity.ScanRecordInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The rows of the scan history: what was read, when, and a button to delete it. */
class ScanRecordAdapter : RecyclerView.Adapter<ScanRecordAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val content: TextView = view.findViewById(R.id.record_content)
        val time: TextView = view.findViewById(R.id.record_time)
        val delete: View = view.findViewById(R.id.record_delete)
    }

    private var data: List<ScanRecordInfo> = emptyList()
    private var onItemClick: ((ScanRecordAdapter, ScanRecordInfo, Int) -> Unit)? = null
    private var onDelete: ((ScanRecordAdapter, ScanRecordInfo, Int) -> Unit)? = null

    fun setData(records: List<ScanRecordInfo>?) {
        // The caller's list itself is kept, not copied, so later changes to it need another
        // setData; null shows no rows.
        data = records ?: emptyList()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (ScanRecordAdapter, ScanRecordInfo, Int) -> Unit) {
        onItemClick = listener
    }

    fun setOnDeleteListener(listener: (ScanRecordAdapter, ScanRecordInfo, Int) -> Unit) {
        onDelete = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_scan_record, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val record = data[position]
        holder.content.text = record.content
        // A new formatter is made on each bind; the timestamp is in milliseconds and is shown to
        // the minute in the device's time zone.
        holder.time.text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(record.timestamp))
        // Listeners are read at click time, so ones set after binding still fire. The position is
        // also taken at that moment, and it can be RecyclerView.NO_POSITION while the row is being
        // removed.
        holder.itemView.setOnClickListener { onItemClick?.invoke(this, record, holder.bindingAdapterPosition) }
        holder.delete.setOnClickListener { onDelete?.invoke(this, record, holder.bindingAdapterPosition) }
    }
}
