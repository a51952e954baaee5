package com.zenlenix.hcs.view.activity

import analytics.AnalyticsTracker
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import chat.GroupChatFragment
import app.chat.ContainerCollectionFragment
import com.zenlenix.hcs.ui.model.NewJobListItem
import ext.hide
import ext.makeVisible
import io.zenlenix.thailand.dms.prod.R
import session.AnalyticsSession

class NewJobDetailsActivity : BaseActivity(), ContainerCollectionFragment.CollectionCallback, GroupChatFragment.CloseChatListener {

    /**
     * Must be assigned before any bind method or showContainerFragment runs; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var fetchedJobDetails: NewJobListItem
    private var broadcastTripcard: Boolean = false
    private var pendingLocation: String? = null
    private var analyticsSession: AnalyticsSession? = null

    private fun bindLocationViews() {
        // When a warehouse or company name is known it takes the main line and the raw address is shown below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.jobCode1).text =
                Html.fromHtml(fetchedJobDetails.jobCode ?: "", Html.FROM_HTML_MODE_COMPACT)

            val locationFromNameValue = fetchedJobDetails.locationFromWarehouseOrCompanyName
            // An empty name counts as missing, so the raw address moves to the main line and the
            // secondary address view is hidden rather than left blank.
            if (locationFromNameValue.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvLocationFromAddress).hide()
                findViewById<TextView>(R.id.jobLocationFrom).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "", Html.FROM_HTML_MODE_COMPACT)
                findViewById<TextView>(R.id.directionsLNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                findViewById<TextView>(R.id.tvLocationFromAddress).makeVisible()
                findViewById<TextView>(R.id.jobLocationFrom).text =
                    Html.fromHtml(fetchedJobDetails.locationFromWarehouseOrCompanyName ?: "", Html.FROM_HTML_MODE_COMPACT)
                findViewById<TextView>(R.id.directionsLNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationFromWarehouseOrCompanyName ?: "", Html.FROM_HTML_MODE_COMPACT)
                // With a name present, the raw address goes in the secondary line. Null fields
                // render as empty text.
                findViewById<TextView>(R.id.tvLocationFromAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "", Html.FROM_HTML_MODE_COMPACT)
            }

            val locationToNameValue = fetchedJobDetails.locationToWarehouseOrCompanyName
            if (locationToNameValue.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvLocationToAddress).hide()
                findViewById<TextView>(R.id.jobLocationTo).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "", Html.FROM_HTML_MODE_COMPACT)
                findViewById<TextView>(R.id.directionsRNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                findViewById<TextView>(R.id.tvLocationToAddress).makeVisible()
                findViewById<TextView>(R.id.jobLocationTo).text =
                    Html.fromHtml(fetchedJobDetails.locationToWarehouseOrCompanyName ?: "", Html.FROM_HTML_MODE_COMPACT)
                findViewById<TextView>(R.id.directionsRNormal).text =
                    Html.fromHtml(
                        fetchedJobDetails.locationToWarehouseOrCompanyName ?: "",
                        Html.FROM_HTML_MODE_COMPACT
                    )
                findViewById<TextView>(R.id.tvLocationToAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "", Html.FROM_HTML_MODE_COMPACT)
            }
        } else {
            // The flag-taking fromHtml exists only from API 24, so older devices use the
            // single-argument form. Both branches bind the same views, so a change to one needs
            // the same change in the other.
            findViewById<TextView>(R.id.jobCode1).text = Html.fromHtml(fetchedJobDetails.jobCode ?: "")

            val locationFromNameValue = fetchedJobDetails.locationFromWarehouseOrCompanyName
            if (locationFromNameValue.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvLocationFromAddress).hide()
                findViewById<TextView>(R.id.jobLocationFrom).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "")
                findViewById<TextView>(R.id.directionsLNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "")
            } else {
                findViewById<TextView>(R.id.tvLocationFromAddress).makeVisible()
                findViewById<TextView>(R.id.jobLocationFrom).text =
                    Html.fromHtml(fetchedJobDetails.locationFromWarehouseOrCompanyName ?: "")
                findViewById<TextView>(R.id.directionsLNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationFromWarehouseOrCompanyName ?: "")
                findViewById<TextView>(R.id.tvLocationFromAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "")
            }

            val locationToNameValue = fetchedJobDetails.locationToWarehouseOrCompanyName
            if (locationToNameValue.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvLocationToAddress).hide()
                findViewById<TextView>(R.id.jobLocationTo).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "")
                findViewById<TextView>(R.id.directionsRNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "")
            } else {
                findViewById<TextView>(R.id.tvLocationToAddress).makeVisible()
                findViewById<TextView>(R.id.jobLocationTo).text =
                    Html.fromHtml(fetchedJobDetails.locationToWarehouseOrCompanyName ?: "")
                findViewById<TextView>(R.id.directionsRNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationToWarehouseOrCompanyName ?: "")
                findViewById<TextView>(R.id.tvLocationToAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "")
            }
        }

        // Directions are always offered once binding finishes, even when both addresses are empty.
        findViewById<ConstraintLayout>(R.id.llSeeDirections).makeVisible()

        findViewById<ConstraintLayout>(R.id.llSeeDirections).setOnClickListener { onSeeDirectionsClick(this, it) }
    }

    private fun onSeeDirectionsClick(activity: NewJobDetailsActivity, view: View) {
        // The event name is a fixed string, so renaming it splits the analytics history. A null
        // session is passed through unchanged.
        AnalyticsTracker.trackEvent(activity.analyticsSession, "trip_click_see_directions_view")
        activity.showDirectionsDialog()
    }

    private fun bindAgentAndNotes() {
        findViewById<TextView>(R.id.tvAgent).setFormattedText(
            fetchedJobDetails.agentName,
            R.string.job_details_agent_name
        )

        // Null or empty notes hide the whole notes section, so no empty note card appears.
        if (fetchedJobDetails.notes.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.tripDetailNoteLayout).hide()
        } else {
            findViewById<ConstraintLayout>(R.id.tripDetailNoteLayout).makeVisible()
            findViewById<TextView>(R.id.quantityNotes).text = fetchedJobDetails.notes
        }
    }

    private fun showContainerFragment(type: Int) {
        findViewById<FragmentContainerView>(R.id.containerCollection).makeVisible()
        // Bulk mode applies when there are no containers or the first container has no type and
        // size. Only the first element is checked. The !! runs only after isNullOrEmpty returned
        // false, so the list is non-null and has at least one element.
        val isBulkQuantity = fetchedJobDetails.containers.isNullOrEmpty() ||
            fetchedJobDetails.containers!![0].containerTypeAndSize.isNullOrEmpty()
        // replace swaps out any collection fragment already in the container instead of stacking
        // another. An exit animation of 0 means none plays.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_from_bottom,
                0
            )
            .replace(
                R.id.containerCollection,
                ContainerCollectionFragment.create(
                    jobId,
                    type,
                    type == 2,
                    pendingLocation,
                    isBulkQuantity,
                    broadcastTripcard,
                    fetchedJobDetails.isContentSelectable ?: false,
                    this
                )
            )
            .commit()
    }

}
