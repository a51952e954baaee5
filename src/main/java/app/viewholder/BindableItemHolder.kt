package app.viewholder

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base view holder that binds an item of type [T]
 */
abstract class BindableItemHolder<T : Any>(
    open val containerView: View?
) : RecyclerView.ViewHolder(containerView!!) {
    /**
     * Bind data to views. Override to implement specific data mapping
     */
    abstract fun bind(data: T, extras: Bundle? = null)
    
    /**
     * Context of the item view
     */
    val context: Context get() = itemView.context
    
    /**
     * Get resources for string lookups
     */
    val resources: Resources get() = context.resources
    
    /**
     * Get string with formatting arguments
     */
    fun getString(stringId: Int, vararg formatArgs: String): String {
        // Only String format arguments are accepted; they are spread into Context.getString as a
        // vararg.
        return context.getString(stringId, *formatArgs)
    }
}
