/*
 * Shows MonthlyHistory records in a RecyclerView, one MonthlyHistoryView row per record, each
 * given the shared date selection listener. setRecords swaps the list without notifying the
 * RecyclerView, so the owner must trigger a refresh after calling it.
 */
package app.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.ext.inflate2
import app.viewholder.MonthlyHistoryView
import com.zenlenix.hcs.entity.MonthlyHistory
import io.zenlenix.thailand.dms.prod.R

class MonthlyHistoryAdapter(private val listener: MonthlyHistoryView.DateSelectionListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var records: List<MonthlyHistory> = emptyList()

    fun setRecords(recordsList: List<MonthlyHistory>){
        records = recordsList
    }

    override fun getItemCount(): Int {
        return records.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row uses one view type and layout, so viewType is ignored.
        return MonthlyHistoryView(parent.inflate2(R.layout.item_history_overview_earning_daily), listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if(holder is MonthlyHistoryView){
            holder.bind(records[position])
        }
    }

}
