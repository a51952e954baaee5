/*
 * Backs a filterable dropdown of container numbers. Android's Filter builds the matches from
 * itemList in performFiltering and hands them to publishResults. That method copies them into the
 * companion list, which is what getCount, getItem and getView read. Because that list lives in the
 * companion object, every instance shows the most recent filter run, and it stays empty until a
 * filter has published.
 */
package app.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.zenlenix.hcs.entity.ManifestContainerEntity
import io.zenlenix.thailand.dms.prod.R
import java.util.Locale
import kotlin.TypeCastException

class ContainerDropAdapter(

    private val context: Context,
    private var itemList: List<ManifestContainerEntity>
): BaseAdapter(), Filterable{

    companion object{
        // Filtered results, shared by all instances
        private val items: MutableList<ManifestContainerEntity> = ArrayList()

        /**
         * Returns the live list, not a copy, so callers see the current filter results and any
         * change they make alters what the adapter shows.
         */
        fun getItems(): MutableList<ManifestContainerEntity>{
            return items
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Recycles convertView when given and inflates a row only when there is none to reuse.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_drop, parent, false)
        val tv = view.findViewById<TextView>(R.id.tv)
        tv.text = items[position].containerNumber
        return view
    }

    override fun getFilter(): Filter {
        return object: Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                val values: MutableList<ManifestContainerEntity> = ArrayList()
                // A null or empty constraint matches everything, including entries whose container
                // number is null or empty.
                if (TextUtils.isEmpty(constraint)) {
                    values.addAll(itemList)
                } else {
                    for (value in itemList) {
                        // With a non-empty constraint, entries without a container number are
                        // skipped, so they appear only in the unfiltered list.
                        if (!value.containerNumber.isNullOrEmpty()
                        ) {
                            // Both the container number and the constraint are uppercased, so
                            // "abc" and "ABC" both match "abc123".
                            if (value.containerNumber
                                    .uppercase(Locale.getDefault()).contains(constraint!!.toString().uppercase(Locale.getDefault()))
                            ) {
                                values.add(value)
                            }
                        }
                    }
                }
                // Count and values are set together from the same list.
                results.values = values
                results.count = values.size
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Cleared first, so a null result leaves the dropdown empty instead of showing
                // stale matches.
                items.clear()
                try {
                    if (results != null) {
                        // The values are cast without a type check; a cast failure is printed and
                        // the list stays empty.
                        items.addAll(results.values as List<ManifestContainerEntity>)
                    }
                } catch (e: TypeCastException) {
                    e.printStackTrace()
                }
                // Called in every case, so the view also refreshes after the list has been
                // emptied.
                notifyDataSetChanged()
            }
        }
    }
}
