/*
 * Shows picked image files in a RecyclerView followed by one extra add tile, and reports taps back
 * through an ImageEventListener. The row count is always one more than the number of files, so the
 * last position binds as the placeholder; when the list is empty, that is the only row. Image rows
 * load their file with Glide and show a delete button, while the placeholder row loads a fixed add
 * icon. The listener decides what a tap does, and the adapter never changes imagesFiles itself.
 */
package app.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ext.hide
import app.ui.ext.makeInvisible
import app.ui.ext.makeVisible
import com.bumptech.glide.Glide
import io.zenlenix.thailand.dms.prod.R
import pl.aprilapps.easyphotopicker.MediaFile

class ImageAttachmentAdapter(
    private val context: Context,
    private val imagesFiles: MutableList<MediaFile>,
    eventListener: ImageAttachmentAdapter.ImageViewHolder.ImageEventListener
) : RecyclerView.Adapter<ImageAttachmentAdapter.ImageViewHolder>() {
    private var eventListener: ImageViewHolder.ImageEventListener? = null
    private val imageWidth: Int
    private val imageHeight: Int
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // Positions below imagesFiles.size are image rows. For example, with three files,
        // positions 0 to 2 show images and position 3 is the add tile.
        if (imagesFiles.isNotEmpty() && position < imagesFiles.size) {
            // Each branch sets the image view, the placeholder and the delete button explicitly,
            // because a recycled holder may have last shown the other kind of row.
            holder.imageView.makeVisible()
            holder.placeholderView.makeInvisible()
            Glide.with(holder.itemView.context).load(imagesFiles[position].file).into(holder.imageView)
            holder.deleteButton.makeVisible()
            holder.deleteButton.setOnClickListener {
                // The position passed is the one captured when this row was bound.
                eventListener?.onImageClick(position)
            }
        } else {
            holder.imageView.makeInvisible()
            holder.placeholderView.makeVisible()
            Glide.with(holder.itemView.context).load(R.drawable.ic_add_image).into(holder.placeholderView)
            holder.deleteButton.hide()
            holder.placeholderView.setOnClickListener { eventListener?.onAddClick() }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.view_image, parent, false)
        return ImageViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // Both branches yield size plus one, which gives 1 for an empty list.
        return if (imagesFiles.isNotEmpty()) {
            1 + imagesFiles.size
        } else {
            1
        }
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView
        val placeholderView: ImageView
        private val imageFrame: FrameLayout
        val deleteButton : ImageView

        interface ImageEventListener {
            fun onImageClick(position: Int)
            fun onAddClick()
        }

        init {
            imageView = itemView.findViewById(R.id.image_view)
            placeholderView = itemView.findViewById(R.id.image_view_placeholder)
            deleteButton = itemView.findViewById(R.id.btnDelete)
            imageFrame = itemView.findViewById(R.id.imageFrame)
        }
    }

    init {
        this.eventListener = eventListener
        // Converts 200 dp to whole pixels using the display density of the given context.
        imageWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200f, context.resources.displayMetrics).toInt()
        imageHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200f, context.resources.displayMetrics).toInt()
    }
}
