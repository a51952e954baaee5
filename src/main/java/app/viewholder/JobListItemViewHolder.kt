/*
 * Binds one job entry to its list row and turns taps on the row or its action button into listener
 * calls. bind fills the received time, job code and from/to locations, then chooses
 * status-specific texts and button backgrounds from drawables loaded in init and strings held in a
 * ResourceCache. The bound item and the expanded flag are kept between bind and onClick, so a tap
 * acts on the last non-null item bound. onClick needs bind to have received a non-null item first,
 * because boundData is a lateinit that only bind assigns.
 */
package app.viewholder

import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.network.LocalDataSource
import app.network.UserPrefs
import app.ui.ext.enable
import app.ui.ext.hide
import app.ui.ext.makeVisible
import app.util.DateUtil
import com.google.firebase.analytics.FirebaseAnalytics
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.ui.model.NewJobListItem
import io.zenlenix.thailand.dms.prod.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Takes its strings from a ResourceCache passed in, so the labels are resolved once in that cache
 * rather than on each bind; the row and button taps are reported to eventListener.
 */
class JobListItemViewHolder(
    override val containerView: View,
    private val constantDataManager: LocalDataSource,
    private val userManager: UserPrefs,
    private val eventListener: JobItemListener,
    private val preloadedResources: ResourceCache
) : BindableItemHolder<NewJobListItem>(containerView),
    View.OnClickListener {

    /**
     * Expanded state given by the latest bind; onClick sends its inverse to onItemClick as the
     * requested new state.
     */
    private var expanded: Boolean = false
    /**
     * Set only when bind gets a non-null item; reading it before that throws
     * UninitializedPropertyAccessException, which covers onClick and every show*State helper.
     */
    private lateinit var boundData: NewJobListItem
    /**
     * Reassigned on every bind from the item view's context.
     */
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * These backgrounds are loaded once per holder and reused on every bind; ongoingButtonBg is
     * loaded from the same drawable resource as greenButtonBg.
     */
    private val orangeButtonBg: Drawable?
    private val greenButtonBg: Drawable?
    private val ongoingButtonBg: Drawable?
    private val ongoingItemBg: Drawable?
    private val normalItemBg: Drawable?
    private val greyButtonBg: Drawable?


    init {
        // Listeners are set once here rather than in bind, so a recycled holder keeps one
        // listener, and onClick tells the two views apart by id.
        containerView.findViewById<ConstraintLayout>(ResourceIds.clJobItem).setOnClickListener(this)
        containerView.findViewById<AppCompatButton>(ResourceIds.btJobButton).setOnClickListener(this)
        orangeButtonBg =
            ContextCompat.getDrawable(containerView.context, R.drawable.orange_btn_bg)
        greenButtonBg =
            ContextCompat.getDrawable(containerView.context, R.drawable.green_btn_bg)
        ongoingButtonBg =
            ContextCompat.getDrawable(containerView.context, R.drawable.green_btn_bg)
        ongoingItemBg =
            ContextCompat.getDrawable(containerView.context, R.drawable.job_list_ongoing_item_bgr)
        normalItemBg =
            ContextCompat.getDrawable(containerView.context, R.drawable.job_list_normal_item_bgr)
        greyButtonBg =
            ContextCompat.getDrawable(containerView.context, R.drawable.grey_btn_bg)
    }



    /**
     * Shows the acknowledged status text and a green start-job button; bind then sets whether the
     * button is enabled from the expanded flag.
     */
    private fun showAcknowledgedState(
        isSelected: Boolean,
        expanded: Boolean,
        jobAccepted: Boolean
    ) {
        with(boundData) {
            containerView.findViewById<AppCompatTextView>(ResourceIds.tvJobStatus).text = preloadedResources.acknowledgedLabel
            containerView.findViewById<AppCompatButton>(ResourceIds.btJobButton).text = preloadedResources.startJobLabel
            containerView.findViewById<AppCompatButton>(ResourceIds.btJobButton).background = greenButtonBg
            itemView.tag = boundData.status

        }

    }

    /**
     * Ended jobs get a grey view-details button; the row keeps the normal background that bind set
     * beforehand.
     */
    private fun showEndedState() {
        with(boundData) {
            containerView.findViewById<AppCompatTextView>(ResourceIds.tvJobStatus).text = preloadedResources.endedLabel
            containerView.findViewById<AppCompatButton>(ResourceIds.btJobButton).text = preloadedResources.viewDetailsLabel
            containerView.findViewById<AppCompatButton>(ResourceIds.btJobButton).background = greyButtonBg
            itemView.tag = boundData.status

        }
    }

    /**
     * Overrides the normal row background that bind set just before, so only ongoing jobs show the
     * ongoing item background.
     */
    private fun showOngoingState() {
        with(boundData) {
            itemView.background = ongoingItemBg
            containerView.findViewById<AppCompatTextView>(ResourceIds.tvJobStatus).text = preloadedResources.ongoingLabel
            containerView.findViewById<AppCompatButton>(ResourceIds.btJobButton).text = preloadedResources.viewDetailsLabel
            containerView.findViewById<AppCompatButton>(ResourceIds.btJobButton).background = ongoingButtonBg
            itemView.tag = boundData.status

        }
    }

    /**
     * New jobs hide the status text, so bind must make tvJobStatus visible again before it picks a
     * state, or a recycled row would keep it hidden.
     */
    private fun showNewState() {
        with(containerView.findViewById<AppCompatTextView>(ResourceIds.tvJobStatus)) {
            containerView.findViewById<AppCompatTextView>(ResourceIds.tvJobStatus).hide()
        }
        with(boundData) {
            containerView.findViewById<AppCompatButton>(ResourceIds.btJobButton).text = preloadedResources.acknowledgeLabel
            containerView.findViewById<AppCompatButton>(ResourceIds.btJobButton).background = orangeButtonBg
            itemView.tag = boundData.status

        }
    }

    /**
     * Starts the row background only if it is an animated vector drawable, framework or compat;
     * any other background leaves this a no-op.
     */
    private fun playIconAnimation() {
        val drawable = itemView.background
        if (drawable is AnimatedVectorDrawableCompat) {
            drawable.start()
        } else if (drawable is AnimatedVectorDrawable) {
            drawable.start()
        }
    }

    /**
     * Prefers the warehouse or company name and falls back to the raw locationFrom only when that
     * name is null or empty; for example, name "" and locationFrom "A" gives "A". The result may
     * still be null.
     */
    private fun getFromLocation(): String? {
        return if (!boundData.locationFromWarehouseOrCompanyName.isNullOrEmpty()) {
            boundData.locationFromWarehouseOrCompanyName
        } else {
            boundData.locationFrom
        }
    }

    /**
     * Same fallback as getFromLocation, applied to the destination fields.
     */
    private fun getToLocation(): String? {
        return if (!boundData.locationToWarehouseOrCompanyName.isNullOrEmpty()) {
            boundData.locationToWarehouseOrCompanyName
        } else {
            boundData.locationTo
        }
    }


    /**
     * Resets every view that a status branch changes before it applies the current item's state,
     * because holders are reused for other items. A null item hides the root view and tags the row
     * as Sent.
     */
    fun bind(
        expanded: Boolean,
        item: NewJobListItem?,
        isSelected: Boolean,
        jobAccepted: Boolean
    ) {
        this.expanded = expanded
        // The analytics instance is fetched here, so onClick can log only after a bind.
        mFirebaseAnalytics = itemView.context?.let { FirebaseAnalytics.getInstance(itemView.context) }!!

        if (item == null) {
            itemView.rootView.visibility = View.GONE
            itemView.tag = JobStatus.Sent
        } else {
            with(containerView) {
                itemView.rootView.visibility = View.VISIBLE
                boundData = item

                // Undoes the hide done by showNewState for an earlier item on this holder.
                findViewById<AppCompatTextView>(ResourceIds.tvJobStatus).makeVisible()

                // The text is the label, one space, then what DateUtil.convertDateFormat returns
                // for the received timestamp with the two patterns and the default locale.
                findViewById<AppCompatTextView>(ResourceIds.tvReceivedTime).text =
                    preloadedResources.receivedTimeLabel + " " + DateUtil.convertDateFormat(
                        item.jobReceivedDateTime,
                        "yyyy-MM-dd HH:mm:ss",
                        "HH:mm",
                        Locale.getDefault()
                    )

                // A missing or empty job code hides the name view; otherwise it is shown again,
                // since a previous bind may have hidden it.
                if (boundData.jobCode.isNullOrEmpty()) {
                    findViewById<AppCompatTextView>(ResourceIds.tvJobName).hide()
                } else {
                    findViewById<AppCompatTextView>(ResourceIds.tvJobName).makeVisible()
                    findViewById<AppCompatTextView>(ResourceIds.tvJobName).text =
                        boundData.jobCode ?: ""
                }

                // Location strings are parsed as HTML, with a null location shown as empty text;
                // on releases above N the compact-mode overload is used, and the single-argument
                // form otherwise.
                findViewById<AppCompatTextView>(ResourceIds.tvLocationFrom).text =
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        Html.fromHtml(getFromLocation() ?: "", Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        Html.fromHtml(getFromLocation() ?: "")
                    }
                findViewById<AppCompatTextView>(ResourceIds.tvLocationTo).text =
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        Html.fromHtml(getToLocation() ?: "", Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        Html.fromHtml(getToLocation() ?: "")
                    }

                // Resets to the normal background so that only the ongoing branch below leaves the
                // ongoing background in place.
                itemView.background = normalItemBg
                itemView.tag = boundData.status

                // Each status picks its label, button text and background; every branch except
                // Acknowledged re-enables the button, which a previous Acknowledged bind may have
                // disabled.
                when (item.status) {
                    JobStatus.Sent, JobStatus.Broadcasted -> {
                        showNewState()
                        findViewById<AppCompatButton>(ResourceIds.btJobButton).enable()
                    }

                    JobStatus.Acknowledged -> {
                        showAcknowledgedState(isSelected, expanded, jobAccepted)
                        // The acknowledged button works only while the row is collapsed: expanded
                        // true disables it, expanded false enables it.
                        findViewById<AppCompatButton>(ResourceIds.btJobButton).isEnabled = !expanded
                    }

                    JobStatus.OnGoing -> {
                        showOngoingState()
                        findViewById<AppCompatButton>(ResourceIds.btJobButton).enable()
                    }

                    JobStatus.Ended -> {
                        showEndedState()
                        findViewById<AppCompatButton>(ResourceIds.btJobButton).enable()
                    }

                    else -> {
                        findViewById<AppCompatButton>(ResourceIds.btJobButton).enable()
                    }
                }
            }
        }
    }

    override fun bind(data: NewJobListItem, extras: Bundle?) {
    }

    /**
     * Callbacks for row actions; each receives the bound item, and onItemClick also gets the
     * requested expanded state.
     */
    interface JobItemListener {
        fun onAcknowledgeClick(item: NewJobListItem)
        fun onAcceptClick(item: NewJobListItem)
        fun onBroadcastedClick(item: NewJobListItem)
        fun onItemClick(item: NewJobListItem, expanded: Boolean)
        fun onDetailsClick(item: NewJobListItem)
    }

    /**
     * Every id other than the job button, which here means the row layout, counts as a row tap
     * that asks to toggle expansion.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btJobButton -> {
                // The button action depends on the bound status: Sent asks to accept, Broadcasted
                // reports a broadcast tap, Acknowledged and OnGoing log a select-content analytics
                // event before calling the listener, and any other status does nothing.
                when (boundData.status) {
                    JobStatus.Sent -> eventListener.onAcceptClick(boundData)
                    JobStatus.Broadcasted -> eventListener.onBroadcastedClick(boundData)
                    JobStatus.Acknowledged -> {
                        val params = Bundle()
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "acknowledge_job")
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "acknowledge_button")
                        params.putString(
                            FirebaseAnalytics.Param.CONTENT_TYPE,
                            "image"
                        )
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
                        // The animation is started before the listener runs, so it begins before
                        // the listener handles the acknowledgement.
                        playIconAnimation()
                        eventListener.onAcknowledgeClick(boundData)
                    }

                    JobStatus.OnGoing -> {
                        val params = Bundle()
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "start_job")
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "on-going_button")
                        params.putString(
                            FirebaseAnalytics.Param.CONTENT_TYPE,
                            "image"
                        )
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
                        // Ongoing and ended jobs both open details; only the ongoing path logs an
                        // analytics event first.
                        eventListener.onDetailsClick(boundData)
                    }
                    JobStatus.Ended -> eventListener.onDetailsClick(boundData)
                    else -> Unit
                }
            }


            else -> {
                eventListener.onItemClick(boundData, !expanded)
            }
        }
    }

    // Strings loaded once and shared by all job item holders.
    class ResourceCache(context: Context) {
        private val timeFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
        /**
         * Each value is read from the context's resources when the cache is constructed, so it
         * reflects the configuration at that moment.
         */
        val receivedTimeLabel =
            context.resources.getString(R.string.joblist_item_received_time)
        val acknowledgeLabel = context.resources.getString(R.string.action_acknowledge)
        val acknowledgedLabel =
            context.resources.getString(R.string.job_status_acknowledged)
        val startJobLabel = context.resources.getString(R.string.action_start_job)
        val ongoingLabel = context.resources.getString(R.string.job_status_ongoing)
        val viewDetailsLabel = context.resources.getString(R.string.job_view_details_button)
        val endedLabel = context.resources.getString(R.string.job_status_ended)
        private val cancelledLabel =
            context.resources.getString(R.string.job_status_cancel)


    }
}
