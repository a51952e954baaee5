/*
 * Binds one trip-form row. It shows or hides the reference and booking codes, picks a job-type
 * icon with a container or vehicle description, and forwards row taps to the listener given at
 * construction.
 */
package app.viewholder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.ext.hide
import app.ui.ext.makeVisible
import app.ui.ext.setHtmlText
import com.zenlenix.hcs.entity.TripFormsEntity
import io.zenlenix.thailand.dms.prod.R

/**
 * View holder for trip history items in daily history
 */
class DailyHistoryView(
    itemView: View,
    private val itemListener: TripSelectionListener
) : BindableItemHolder<TripFormsEntity>(itemView) {
    
    /**
     * Interface for handling trip selection events
     */
    interface TripSelectionListener {
        /**
         * Called with the bound entity when its row is tapped.
         */
        fun onTripSelected(trip: TripFormsEntity)
    }
    
    /**
     * Bind trip data to views
     */
    override fun bind(data: TripFormsEntity, extras: Bundle?) {
        // Reference code
        if (data.referenceCode.isNullOrEmpty().not()) {
            // Making the view visible again matters because a recycled row may still be hidden
            // from an earlier bind.
            itemView.findViewById<TextView>(R.id.tvReferenceNo).also { refView ->
                refView.makeVisible()
                refView.text = data.referenceCode
            }
        } else {
            // The view is hidden when the code is null or empty.
            itemView.findViewById<TextView>(R.id.tvReferenceNo).hide()
        }
        
        // Booking reference
        if (data.bookingReference.isNullOrEmpty().not()) {
            itemView.findViewById<TextView>(R.id.tvBookingRef).also { bookingView ->
                bookingView.makeVisible()
                bookingView.text = data.bookingReference
            }
        } else {
            itemView.findViewById<TextView>(R.id.tvBookingRef).hide()
        }
        
        // Container/Vehicle info
        val containerInfo = if (data.isContainerizedJob == true) {
            // Handle container job display
            itemView.findViewById<ImageView>(R.id.ivJobTypeImg)
                .setImageResource(R.drawable.ic_container_size_type)
            
            // Container jobs show the type and size, or "-" when it is missing. A null
            // isContainerizedJob is treated as not containerized.
            if (!data.containerTypeAndSize.isNullOrEmpty()) {
                data.containerTypeAndSize
            } else {
                "-"
            }
        } else {
            // Handle non-container job display
            itemView.findViewById<ImageView>(R.id.ivJobTypeImg)
                .setImageResource(R.drawable.ic_truck_prime_mover)
            
            // Short syntax: both not null and not empty
            when {
                // For example, vehicle "Truck" and trailer "Flatbed" give "Truck + Flatbed".
                !data.vehicleTypeName.isNullOrEmpty() &&
                !data.trailerTypeName.isNullOrEmpty() -> {
                    "${data.vehicleTypeName} + ${data.trailerTypeName}"
                }
                // With only one of the two names present, that name alone is shown; with neither,
                // the text is "-".
                !data.vehicleTypeName.isNullOrEmpty() -> data.vehicleTypeName
                !data.trailerTypeName.isNullOrEmpty() -> data.trailerTypeName
                else -> "-"
            }
        }
        
        // Display container/vehicle info
        itemView.findViewById<TextView>(R.id.tvVehicleType).setHtmlText(containerInfo)
        
        // Handle item click
        itemView.setOnClickListener {
            // The listener is replaced on every bind, so a recycled row always reports the trip it
            // currently shows.
            itemListener.onTripSelected(data)
        }
    }
}
