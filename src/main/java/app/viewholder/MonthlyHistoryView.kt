package app.viewholder

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.common.BuddhistDateFormatter
import com.zenlenix.hcs.entity.MonthlyHistory
import io.zenlenix.thailand.dms.prod.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * ViewHolder for monthly history items
 */
class MonthlyHistoryView(
    itemView: View, 
    private val listener: DateSelectionListener
) : BindableItemHolder<MonthlyHistory>(itemView) {
    
    private var date = Date()
    
    /**
     * Bind data to the view
     */
    override fun bind(data: MonthlyHistory, extras: Bundle?) {
        // Date formatters
        val formatter = SimpleDateFormat("EEE, dd MMM yyyy ", Locale.ENGLISH)
        val enDf = SimpleDateFormat("EEE, dd MMM yyyy ", Locale("th"))
        // With a null tripFormDate the date text is cleared.
        if (data.tripFormDate == null) itemView.findViewById<AppCompatTextView>(R.id.today_date_txt).text = ""
        data.tripFormDate?.let { tripDate ->
            if (Locale.getDefault().language == "th") {
                // Format date in Thai with Buddhist year
                itemView.findViewById<AppCompatTextView>(R.id.today_date_txt).also {
                    // A Thai default locale goes through BuddhistDateFormatter; any other locale
                    // uses English names.
                    it.text = BuddhistDateFormatter.formatMillis(tripDate.time, "EEE, dd MMM yyyy ")
                }
            } else {
                // Format date in English
                itemView.findViewById<AppCompatTextView>(R.id.today_date_txt).text =
                    formatter.format(tripDate)
            }
        }
        
        // Set amount
        itemView.findViewById<AppCompatTextView>(R.id.today_amount).also { amountView ->
            amountView.text = data.amount.toString()
            
            // Set click listener
            itemView.setOnClickListener {
                Log.i("History", "Monthly Item clicked: ${data.tripFormDate}")
                // The listener is only notified when tripFormDate is non-null.
                data.tripFormDate?.let { listener.onDateSelected(it) }
            }
        }
    }
    
    /**
     * Interface for date selection callback
     */
    interface DateSelectionListener {
        fun onDateSelected(date: Date)
    }
}
