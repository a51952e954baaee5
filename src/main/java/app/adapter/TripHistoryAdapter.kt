/*
 * Shows trip forms in a RecyclerView, one DailyHistoryView row per form, each sharing one trip
 * selection listener. Each bind passes the form along with a bundle carrying the isPrime flag
 * taken from showPrime. setTrips swaps the list without notifying the RecyclerView, so the owner
 * must trigger a refresh after calling it.
 */
package app.adapter

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.ext.inflate2
import app.viewholder.DailyHistoryView
import com.zenlenix.hcs.entity.TripFormsEntity
import io.zenlenix.thailand.dms.prod.R

class TripHistoryAdapter(private val listener: DailyHistoryView.TripSelectionListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Copied into each row's bundle under the key "isPrime" when it is bound.
     */
    private var showPrime: Boolean = false
    private var tripForms: List<TripFormsEntity> = emptyList()
    private var amount: Double? = 0.0

    fun setTrips(tripForm: List<TripFormsEntity>){
        tripForms = tripForm
    }

    override fun getItemCount(): Int {
        return tripForms.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row uses one view type and layout, so viewType is ignored.
        return DailyHistoryView(parent.inflate2(R.layout.item_history_job), listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if(holder is DailyHistoryView){
            // A fresh bundle per bind carries the isPrime flag into bind.
            val bundle = Bundle().apply {
                putBoolean("isPrime", showPrime)
            }
            holder.bind(tripForms[position], bundle)
        }
    }

}
