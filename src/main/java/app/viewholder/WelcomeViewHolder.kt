/*
 * Fills the welcome row with the driver's greeting and a status line chosen by whether a device id
 * is stored; the bound data itself is ignored.
 */
package app.viewholder

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.network.UserPrefs
import app.network.deviceId
import app.network.driverProfile
import io.zenlenix.thailand.dms.prod.R

/**
 * ViewHolder implementation for welcome screen
 */
class WelcomeViewHolder(
    containerView: View,
    private val userPrefs: UserPrefs
) : BindableItemHolder<Any>(containerView) {
    
    override fun bind(data: Any, extras: Bundle?) {
        try {
            // With no stored device id the status line shows no_primemover_message; otherwise it
            // shows joblist_empty_text. The greeting uses an empty name when no profile is stored.
            if (userPrefs.deviceId.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.tvCurrentStatusTxt).text =
                    getString(R.string.job_list_welcome_username, userPrefs.driverProfile?.fullName ?: "")
                itemView.findViewById<TextView>(R.id.tvCurrentjobTxt).text =
                    resources.getString(R.string.no_primemover_message)
            } else {
                itemView.findViewById<TextView>(R.id.tvCurrentStatusTxt).text =
                    getString(R.string.job_list_welcome_username, userPrefs.driverProfile?.fullName ?: "")
                itemView.findViewById<TextView>(R.id.tvCurrentjobTxt).text =
                    resources.getString(R.string.joblist_empty_text)
            }
        } catch (e: NullPointerException) {
            // A NullPointerException during binding is only printed, so the views keep whatever
            // text they already held.
            e.printStackTrace()
        }
    }
}
