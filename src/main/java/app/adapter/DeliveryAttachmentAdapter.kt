/*
 * Shows a fixed list of delivery attachments with file name and creation time, and passes a tapped
 * row's entity to the listener. The time uses the Gregorian calendar when the device language is
 * English and the Buddhist calendar for every other language, with the same pattern in both cases.
 * The list is given at construction and this adapter offers no way to replace it.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.common.BuddhistDateFormatter
import app.util.DateUtil
import com.zenlenix.hcs.entity.AttachmentEntity
import io.zenlenix.thailand.dms.prod.R
import java.util.Locale

class DeliveryAttachmentAdapter(
    private val context: Context,
    private val itemList: List<AttachmentEntity>,
    private val listener: OnAttachmentClickListener):
    RecyclerView.Adapter<DeliveryAttachmentAdapter.DeliveryAttachmentViewHolder>(){

    interface OnAttachmentClickListener{
        fun onAttachmentClick(attachment: AttachmentEntity)
    }

    /**
     * Receives the listener explicitly; the context used for the string resource comes from the
     * enclosing adapter.
     */
    inner class DeliveryAttachmentViewHolder(private val view: View, private val listener: OnAttachmentClickListener): RecyclerView.ViewHolder(view){
        fun bind(data: AttachmentEntity){
            view.findViewById<AppCompatTextView>(ResourceIds.tvAttachmentName).text = data.fileName
            // Only the exact language code "en" gets the Gregorian date; any other locale,
            // including ones other than Thai, goes through the Buddhist formatter.
            val createdDate = if(Locale.getDefault().language == "en") DateUtil.formatDate(data.creationTime, "dd-MM-yyyy HH:mm")
            else BuddhistDateFormatter.formatDateBuddhist(data.creationTime, "dd-MM-yyyy HH:mm")
            // The formatted date is passed as the argument to the string resource's format.
            view.findViewById<AppCompatTextView>(ResourceIds.tvAttachmentCreatedOn).text = context.getString(R.string.job_details_epod_created_on, createdDate)
            view.setOnClickListener { onItemClick(data, it) }
        }

        /**
         * The tapped view is not used; only the bound entity is reported.
         */
        private fun onItemClick(data: AttachmentEntity, v: View){
            listener.onAttachmentClick(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryAttachmentViewHolder {
       return DeliveryAttachmentViewHolder(LayoutInflater.from(
           parent.context).inflate(R.layout.item_delivery_attachment, parent, false), listener)
    }

    override fun onBindViewHolder(holder: DeliveryAttachmentViewHolder, position: Int) {
        holder.bind(itemList[position])
    }

    override fun getItemCount(): Int {
        return itemList.size
    }


}
