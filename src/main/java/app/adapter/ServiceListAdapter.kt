/*
 * Displays service items with a search filter, switching between three layouts. It shows a default
 * row when no items have been set, a not-found row when a search matches nothing, and one row per
 * matching item otherwise. setItems stores the full list and resets the displayed list to a copy
 * of it. The filter builds a new displayed list from allItems, publishes it and calls
 * notifyDataSetChanged. The view type value is itself a layout resource id, which
 * onCreateViewHolder inflates directly into a ServiceItemViewHolder wired to the click listener.
 */
package app.adapter

import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.viewholder.BaseViewHolder
import app.viewholder.ServiceItemViewHolder
import com.zenlenix.hcs.entity.ServiceItems
import io.zenlenix.thailand.dms.prod.R
import java.util.ArrayList
import java.util.Locale

class ServiceListAdapter(private val clickListener: ServiceClickListener) :
    RecyclerView.Adapter<BaseViewHolder>(), Filterable {
    /**
     * Replaced as a whole by setItems and by each published filter result; every row index refers
     * to this list.
     */
    var displayedItems: List<ServiceItems> = emptyList()

    var allItems: List<ServiceItems> = emptyList()
        private set

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The single default or not-found row has no item behind it, so binding is skipped for it.
        if (displayedItems.isNullOrEmpty()) {
            return
        }
        (holder as ServiceItemViewHolder).bind(displayedItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        Log.d("LOG_TAG", "view type: $viewType")
        return ServiceItemViewHolder(
            LayoutInflater.from(parent.context).inflate(viewType, parent, false),
            clickListener
        )
    }

    fun setItems(list: List<ServiceItems>) {
        // The displayed list is copied while allItems keeps the given reference, and the filter
        // always reads from allItems, so each search starts from the full list.
        displayedItems = list.toList()
        allItems = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // One row is kept for the default or not-found layout when nothing is displayed.
        return if (displayedItems.isNullOrEmpty()) {
            1
        } else {
            displayedItems!!.size
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // allItems is checked first, so an empty data set shows the default row rather than the
        // not-found row.
        if (allItems.isNullOrEmpty()) {
            return R.layout.item_service_default
        }
        return if (displayedItems.isNullOrEmpty()) {
            R.layout.item_service_result_not_found
        } else {
            R.layout.item_service
        }
    }


    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val size = allItems.size
                Log.d("LOG_TAG", "constraints: $constraint, $size")
                val results: MutableList<ServiceItems?> = ArrayList()
                if (TextUtils.isEmpty(constraint)) {
                    results.clear()
                    results.addAll(allItems)
                } else {
                    for (item in allItems) {
                        // Spaces are removed from the constraint and from each field before
                        // comparing, and contains ignores case. For example, " Air Con " becomes
                        // "AirCon", which matches the name "Air Conditioner" once that becomes
                        // "airconditioner".
                        val constraintTentative = constraint!!.toString().trim()
                            .replace(" ", "")
                        // When both fields are present, an item matches on either one; when only
                        // one is present, it matches on that one. An item with neither field is
                        // kept only for an empty constraint.
                        if (item.name != null && !item.name.isEmpty()
                            && item.serviceType != null && !item.serviceType
                                .isEmpty()
                        ) {
                            val name =
                                item.name.replace(" ", "").lowercase(Locale.getDefault())
                            val serviceType = item.serviceType.replace(" ", "")
                                .lowercase(Locale.getDefault())
                            if (name.contains(
                                    constraintTentative,
                                    true
                                ) || serviceType.contains(
                                    constraintTentative, true
                                )
                            ) {
                                results.add(item)
                            }
                        } else if (item.name == null
                            || item.name.isEmpty()
                        ) {
                            if (item.serviceType != null && !item.serviceType
                                    .isEmpty()
                            ) {
                                val serviceType = item.serviceType.replace(" ", "")
                                    .lowercase(Locale.getDefault())
                                if (serviceType.contains(
                                        constraintTentative,
                                        true
                                    )
                                ) {
                                    results.add(item)
                                }
                            }
                        } else if (item.name != null && !item.name.isEmpty()) {
                            if (item.serviceType == null
                                || item.serviceType.isEmpty()
                            ) {
                                val name =
                                    item.name.replace(" ", "").lowercase(Locale.getDefault())
                                if (name.contains(
                                        constraintTentative,
                                        true
                                    )
                                ) {
                                    results.add(item)
                                }
                            }
                        }
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = results
                filterResults.count = results.size
                Log.d("LOG_TAG", "filter result list: " + filterResults.count)
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                results?.values?.let {
                    try {
                        // The list is the one performFiltering built, and getItemViewType shows
                        // the not-found row when it is empty.
                        displayedItems = it as List<ServiceItems>
                        notifyDataSetChanged()
                    } catch (e: TypeCastException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    interface ServiceClickListener {
        fun onServiceSelected(item: ServiceItems)
        fun onServiceDetails(item: ServiceItems)
    }
}
