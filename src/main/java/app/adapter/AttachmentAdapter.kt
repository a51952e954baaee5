/*
 * Shows a job's attachment images in a RecyclerView and lets the user delete them. Each row loads
 * its image URL with Glide behind a spinning placeholder, then shows either the delete button or
 * an upload progress bar, depending on upload state. A delete tap only reports position, fileId
 * and the adapter's jobId to the listener; removing the row is left to removeAt. The list changes
 * through addFile, removeAt, removeUnsuccessful, clearFiles and setFiles. After setFiles it is the
 * caller's own list instance.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.ui.ext.hide
import app.ui.ext.makeInvisible
import app.ui.ext.makeVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zenlenix.hcs.entity.request.JobAttachmentRequest
import io.zenlenix.thailand.dms.prod.R

class AttachmentAdapter(
    private val context: Context,
    private val jobId: Int,
    private val listener: AttachmentViewHolder.OnAttachmentDeleteListener) : RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder>() {

    /**
     * Backs every position and count; setFiles replaces this reference with the caller's list.
     */
    private var files: ArrayList<JobAttachmentRequest> = ArrayList()

    /**
     * Set by indexOfFileId to the matched index, or -1 when the last compared entry did not match.
     */
    private var selectedIndex: Int = -1;

    private fun deleteAttachment(
        position: Int, v: View){

        Log.d("AttachmentTest", "Delete Photo: size: ${files.size} position:${position}")
        try{
            // The position was captured at bind time, so it can be stale if the list shrank since
            // then; an out-of-range index is printed and no callback is made.
            listener.onDelete(position, files[position].fileId, jobId)
        }catch (e: IndexOutOfBoundsException){
            e.printStackTrace()
        }

    }

    /**
     * Linear search returning the first index whose fileId equals the argument, or -1. Example:
     * ids ["a","b"] and lookup "b" sets selectedIndex to -1 at "a", then to 1, and returns 1.
     */
    fun indexOfFileId(fileId: String): Int{
        files.forEachIndexed { index, jobAttachmentRequest ->
            if(jobAttachmentRequest.fileId.equals(fileId)){
                selectedIndex = index
                return index
            }else{
                selectedIndex = -1
            }
        }
        return -1
    }

    /**
     * Returns null only for an empty list; on a non-empty list the index must still be in range or
     * the lookup throws.
     */
    fun getFileAt(index: Int): JobAttachmentRequest?{
        return if(files.isNotEmpty()) files[index] else null
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        val circularProgressDrawable = CircularProgressDrawable(context)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()
        val options = RequestOptions()
            .placeholder(circularProgressDrawable)

        // The holder's current adapter position is used instead of the bound position, and this
        // value is also captured by the delete click listener below.
        val currentPosition = holder.adapterPosition

        // If the position is outside the list, no visibility or image is set, so the recycled view
        // keeps its previous state.
        if(files.isNotEmpty() && currentPosition < files.size){
            holder.attachmentImage.makeVisible()
            holder.holderImage.makeInvisible()

            Glide.with(holder.itemView.context)
                .load(files[currentPosition].fileUrl)
                .apply (options)
                .into(holder.attachmentImage)

            // A file counts as finished if either flag says so; for example progressPercent 100
            // with isSuccess false still hides the bar and shows delete.
            if(files[currentPosition].isSuccess || files[currentPosition].progressPercent == 100){
                holder.progressBar.makeInvisible()
                holder.deleteButton.makeVisible()
            }else{
                holder.progressBar.makeVisible()
                holder.deleteButton.hide()
                holder.progressBar.progress = files[currentPosition].progressPercent
            }
        }

        // The click listener is replaced on every bind, so a rebind refreshes the captured
        // position.
        holder.deleteButton.setOnClickListener{
                view -> deleteAttachment(currentPosition, view)
        }

    }

    override fun getItemCount(): Int {
        return files.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_attachment_image_view, parent, false)
        return AttachmentViewHolder(view)
    }

    class AttachmentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var attachmentImage: ImageView = itemView.findViewById(R.id.img_attachment_view)
        var holderImage: ImageView = itemView.findViewById(R.id.img_attachment_view_holder)
        var deleteButton = itemView.findViewById<ImageView>(R.id.btnAttachmentDelete)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.progress)

        interface OnAttachmentDeleteListener {
            fun onDelete(position: Int, fileId: String, jobId: Int)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeUnsuccessful(){
        // Keeps the same list instance, so a list handed over in setFiles is updated too
        val successfulFiles = files.filter { it.isSuccess }
        files.clear()
        files.addAll(successfulFiles)
        // A full refresh is used because removed rows can sit at any positions.
        notifyDataSetChanged()
    }

    fun removeAt(position: Int){
        files.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds rows from the removed position onward so their delete listeners capture the
        // shifted positions.
        notifyItemRangeChanged(position, files.size)
    }

    fun addFile(file: JobAttachmentRequest){
        files.add(file)
        // The new file is always appended, so the inserted row is the last index.
        notifyItemInserted(files.size - 1)
        Log.d("image_total_size_", "total : ${files.size} ")
    }

    fun clearFiles(){
        // Sends no change notification, so the visible rows stay until the adapter is refreshed
        // elsewhere.
        files.clear()
    }

    fun setFiles(files: ArrayList<JobAttachmentRequest>, isSuccess: Boolean){
        // Stores the caller's list itself, so later adds and removes here also change that list;
        // no notification is sent.
        this.files = files
    }

}
