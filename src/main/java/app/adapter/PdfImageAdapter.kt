/*
 * Shows each MediaFile in imagesFiles as an image loaded with Glide, one row per file.
 * visibleItems stays empty until the first view holder is created. After that it refers to the
 * same list the adapter reads from.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import io.zenlenix.thailand.dms.prod.R
import pl.aprilapps.easyphotopicker.MediaFile

class PdfImageAdapter(private val context: Context,private val imagesFiles: MutableList<MediaFile>) :
    RecyclerView.Adapter<PdfImageAdapter.PdfViewHolder>() {

    var visibleItems: List<MediaFile> = emptyList()
        private set

    override fun onBindViewHolder(holder: PdfViewHolder, position: Int) {
        // The position range comes from getItemCount, which reads the same list, so rows and files
        // match one to one.
        Glide.with(holder.itemView.context).load(imagesFiles[position].file).into(holder.imageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PdfViewHolder {
        visibleItems =
            imagesFiles
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.view_image_pdf, parent, false)
        return PdfViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return imagesFiles.size
    }

    class PdfViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.image_view_pdf)
        }
    }

}
