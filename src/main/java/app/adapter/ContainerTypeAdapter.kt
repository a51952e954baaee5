/*
 * Lists container types in a ListAdapter and allows one of them to be selected. Each row shows an
 * image, loaded by Glide or replaced by a fallback drawable, plus the type and a description. The
 * selected state is kept twice: as the isSelected flag on the entity objects and as
 * selectedPosition. A tap flags the item, unflags and redraws the previously selected row, records
 * the new position and calls the listener. selectPosition and clearSelection let the owner set or
 * clear that state from outside.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.util3.containerTypeName
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zenlenix.hcs.entity.ContainerTypeDiffUtil
import com.zenlenix.hcs.entity.ContainerTypeEntity
import io.zenlenix.thailand.dms.prod.R

class ContainerTypeAdapter(private val context: Context, private val clickListener: OnContainerTypeSelectedListener): ListAdapter<ContainerTypeEntity, ContainerTypeAdapter.ContainerTypeViewHolder>(ContainerTypeDiffUtil) {

    interface OnContainerTypeSelectedListener {
        fun onSelect(item: ContainerTypeEntity, position: Int)
    }

    /**
     * Adapter position of the current selection; -1 means none is recorded.
     */
    private var selectedPosition = -1
    /**
     * Checked first in the click handler; while false, taps do nothing.
     */
    private var selectionEnabled = true

    inner class ContainerTypeViewHolder(val view: View): RecyclerView.ViewHolder(view) {

        @SuppressLint("NotifyDataSetChanged")
        fun bind(item: ContainerTypeEntity) {

            // Rows without a file URL get the fixed drawable and skip the Glide request entirely.
            if (item.fileUrl.isNullOrEmpty()){
                view.findViewById<AppCompatImageView>(ResourceIds.imgViewContainerInfo).setImageResource(R.drawable.ic_container_types_20_gp)
            }else{
                val circularProgressDrawable = CircularProgressDrawable(view.context)
                circularProgressDrawable.strokeWidth = 4f
                circularProgressDrawable.centerRadius = 25f
                circularProgressDrawable.start()
                // No animation and a full disk cache; the spinner shows until the image arrives.
                val options = RequestOptions()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(circularProgressDrawable)

                Glide.with(view.findViewById<CardView>(ResourceIds.cardViewContainerImg).context)
                    .load(item.fileUrl)
                    .apply (options)
                    .into(view.findViewById<AppCompatImageView>(ResourceIds.imgViewContainerInfo))
            }

            view.findViewById<AppCompatTextView>(ResourceIds.tvContainerType).text = item.type

            // Falls back to a name derived from the type when the description is null or empty; a
            // null type is passed as an empty string.
            view.findViewById<AppCompatTextView>(ResourceIds.tvContainerDescription).text = if(!item.description.isNullOrEmpty())
                item.description
            else containerTypeName(item.type ?: "")

            // The background is set on every bind because views are recycled and may carry the
            // previous row's colour.
            if (item.isSelected == true){
                view.findViewById<ConstraintLayout>(ResourceIds.layoutContainerInfo).setBackgroundColor(ContextCompat.getColor(view.context, R.color.color_container_info_selected))
            } else {
                view.findViewById<ConstraintLayout>(ResourceIds.layoutContainerInfo).setBackgroundColor(ContextCompat.getColor(view.context, R.color.common_white))
            }


            view.setOnClickListener {
                if(!selectionEnabled) return@setOnClickListener
                // Tapping the already selected row neither repeats the callback nor changes the
                // recorded position.
                if(item.isSelected == true) return@setOnClickListener
                item.isSelected = true
                view.findViewById<ConstraintLayout>(ResourceIds.layoutContainerInfo).setBackgroundColor(ContextCompat.getColor(view.context, R.color.color_container_info_selected))
                // Example: with selectedPosition 2 and a tap on row 5, item 2 is unflagged and
                // redrawn, selectedPosition becomes 5 and the listener receives (item, 5).
                if(selectedPosition > -1 && selectedPosition != adapterPosition) {
                    getItem(selectedPosition).isSelected = false
                    // A non-empty payload lets RecyclerView rebind the same holder without a
                    // crossfade change animation; bind still redraws the whole row.
                    notifyItemChanged(selectedPosition, Unit)
                }
                selectedPosition = adapterPosition
                clickListener.onSelect(item, adapterPosition)
            }

        }
    }

    /**
     * Always records the position, but only in read-only mode flags the item and redraws its row.
     * Otherwise the next tap on another row unflags whatever item sits at this position.
     */
    fun selectPosition(position: Int, isReadonly: Boolean) {
        selectedPosition = position
        if(isReadonly){
            getItem(position).isSelected = true
            notifyItemChanged(position, Unit)
        }

    }

    /**
     * Unflags and redraws the row but leaves selectedPosition unchanged; a negative position is
     * ignored.
     */
    fun clearSelection(position: Int){
        if(position > -1) {
            getItem(position).isSelected = false
            notifyItemChanged(position, Unit)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContainerTypeViewHolder {
        return ContainerTypeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_container_type, parent, false))
    }

    override fun onBindViewHolder(holder: ContainerTypeViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

}
