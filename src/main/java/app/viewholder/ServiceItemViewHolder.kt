/*
 * Fills one service row from a ServiceItems entry and wires its call and request buttons to the
 * adapter's click listener. Each optional field toggles its own view group on every bind, so a
 * recycled row does not keep another item's visibility.
 */
package app.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import app.adapter.ServiceListAdapter
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.ui.ext.hide
import app.ui.ext.makeVisible
import com.zenlenix.hcs.entity.ServiceItems

/**
 * Holds the listener from its constructor, and every bind passes that listener to the button
 * handlers.
 */
class ServiceItemViewHolder(
    view: View,
    private val clickListener: ServiceListAdapter.ServiceClickListener
) : BaseViewHolder(view) {

    fun bind(
        data: ServiceItems
    ) {
        with(itemView) {
            findViewById<AppCompatTextView>(ResourceIds.tvServiceName).text = data.name ?: ""

            findViewById<AppCompatTextView>(ResourceIds.tvServiceType).text = data.serviceType ?: ""

            // Each optional section is hidden when its field is null or empty; when it is shown
            // again, its text is set as well.
            if (data.remark.isNullOrEmpty()) {
                findViewById<Group>(ResourceIds.gpServiceDesc).hide()
            } else {
                findViewById<Group>(ResourceIds.gpServiceDesc).makeVisible()
                findViewById<AppCompatTextView>(ResourceIds.tvServiceDesc).text = data.remark
            }
            if (data.address.isNullOrEmpty()) {
                findViewById<Group>(ResourceIds.gpServiceAddress).hide()
            } else {
                findViewById<Group>(ResourceIds.gpServiceAddress).makeVisible()
                findViewById<AppCompatTextView>(ResourceIds.tvServiceAddress).text = data.address
            }
            if (data.contactName.isNullOrEmpty()) {
                findViewById<Group>(ResourceIds.gpServiceContact).hide()
            } else {
                findViewById<Group>(ResourceIds.gpServiceContact).makeVisible()
                findViewById<AppCompatTextView>(ResourceIds.tvServiceContact).text =
                    data.contactName ?: ""
            }
            // The office number controls both the call button and the mobile group, so a missing
            // number removes the call action along with its text.
            if (data.contactOfficeNumber.isNullOrEmpty()) {
                findViewById<AppCompatButton>(ResourceIds.btServiceCall).hide()
                findViewById<Group>(ResourceIds.gpServiceMobile)?.hide()
            } else {
                findViewById<AppCompatButton>(ResourceIds.btServiceCall).makeVisible()
                findViewById<Group>(ResourceIds.gpServiceMobile).makeVisible()
                findViewById<AppCompatTextView>(ResourceIds.tvServiceMobile).text =
                    data.contactOfficeNumber
            }
            // An email only decides whether the request button is shown; its address is never
            // written into a view.
            if (data.email.isNullOrEmpty()) {
                findViewById<AppCompatButton>(ResourceIds.btServiceRequest).hide()
            } else {
                findViewById<AppCompatButton>(ResourceIds.btServiceRequest).makeVisible()
            }
            // Handlers are replaced on each bind so that they capture the current data; otherwise
            // a reused row would report the previous item.
            findViewById<AppCompatButton>(ResourceIds.btServiceCall).setOnClickListener {
                clickListener.onServiceSelected(data)
            }
            findViewById<AppCompatButton>(ResourceIds.btServiceRequest).setOnClickListener {
                clickListener.onServiceDetails(data)
            }
        }
    }
}
