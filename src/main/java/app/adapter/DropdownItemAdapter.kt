/*
 * Backs a filterable dropdown whose rows each show one string. The item lists live in the
 * companion object, so every instance of this adapter reads and writes the same two lists. Callers
 * assign allItems first. The filter then copies matching entries into filteredItems, which
 * getView, getCount and getItem all index, and notifies the attached view. Until a filter result
 * is published, filteredItems stays empty and the dropdown shows no rows.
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
import io.zenlenix.thailand.dms.prod.R
import java.util.ArrayList
import java.util.Locale

class DropdownItemAdapter(private val context: Context) : BaseAdapter(), Filterable {




    companion object {
        /**
         * Only publishResults changes this list, by clearing it and refilling it from the latest
         * filter result.
         */
        val filteredItems: MutableList<String> = mutableListOf()
        var allItems = emptyList<String>()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView =
            convertView ?: LayoutInflater.from(context).inflate(R.layout.item_drop, parent, false)


        val tv = itemView.findViewById<TextView>(R.id.tv)
        tv.text = filteredItems[position]
        return itemView
    }

    override fun getCount(): Int {
        return filteredItems.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                val results: MutableList<String?> = ArrayList()
                // A null or empty constraint returns every item unfiltered.
                if (TextUtils.isEmpty(constraint)) {
                    results.addAll(allItems)
                } else {
                    for (item in allItems) {
                        // Both sides are uppercased in the default locale, so this is a
                        // case-insensitive substring test: constraint "ab" keeps "Cab" and "ABC".
                        if (item.uppercase(Locale.getDefault()).contains(
                                constraint!!.toString().uppercase(Locale.getDefault())
                            )
                        ) {
                            results.add(item)
                        }
                    }
                }
                filterResults.values = results
                filterResults.count = results.size

                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Cleared first so that entries from an earlier query never stay mixed into the
                // new result.
                filteredItems.clear()

                try {
                    results?.let { filteredItems.addAll(it.values as List<String>) };

                } catch (e: TypeCastException) {

                    e.printStackTrace()
                }

                notifyDataSetChanged()

            }
        }
    }

    override fun getItem(position: Int): Any {
        return filteredItems[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


}
