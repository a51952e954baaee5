/*
 * Lists the trips for one day of the history. The day, zero-based month and year come from extras
 * written by createIntent. The date heading uses Buddhist-era formatting when the device language
 * is Thai and an English pattern otherwise. The view model is then asked for that day's records
 * with a one-based month. Loading and trip LiveData drive the dialog callbacks and the list, and
 * tapping a trip opens JobDetailsActivity.
 */
package com.zenlenix.hcs.view.activity

import app.adapter.TripHistoryAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.TripFormsEntity
import com.zenlenix.hcs.entity.ViewModelResponse
import app.common.BuddhistDateFormatter
import app.ui.ext.hide
import app.ui.ext.makeVisible
import io.zenlenix.thailand.dms.prod.R.id as ViewIds
import io.zenlenix.thailand.dms.prod.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import app.viewholder.DailyHistoryView
import app.viewmodel.HistoryViewModel

class HistoryDailyActivity :
    BaseActivity(),
    DailyHistoryView.TripSelectionListener {
    /**
     * Assigned in onCreate from the injected factory and used by observeViewModel, so it must be
     * set before observers are attached.
     */
    private lateinit var viewModel: HistoryViewModel
    /**
     * Created in setupRecyclerView and fed by handleHistoryResponse.
     */
    private lateinit var historyAdapter: TripHistoryAdapter

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private fun setupRecyclerView() {
        historyAdapter = TripHistoryAdapter(this)
        findViewById<RecyclerView>(ViewIds.rvOverviewEarningDailyDate).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.rvOverviewEarningDailyDate).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvOverviewEarningDailyDate).adapter = historyAdapter
    }

    private fun observeViewModel() {
        viewModel.loading.observe(this) { isLoading -> handleLoading(this, isLoading) }
        viewModel.tripForms.observe(this) { response -> handleHistoryResponse(this, response) }
    }

    /**
     * Maps true to onDismiss, and both false and null to onCancel.
     */
    private fun handleLoading(
        activity: HistoryDailyActivity,
        isLoading: Boolean?,
    ) {
        if (isLoading == true) {
            activity.onDismiss()
        } else {
            activity.onCancel()
        }
    }

    private fun handleHistoryResponse(
        activity: HistoryDailyActivity,
        response: ViewModelResponse<List<TripFormsEntity>>,
    ) {
        if (Status.SUCCESS == response.status) {
            // A null or empty list only hides the RecyclerView and leaves the adapter's previous
            // trips in place.
            if (response.data == null || response.data!!.isEmpty()) {
                activity.findViewById<View>(ViewIds.rvOverviewEarningDailyDate).hide()
            } else {
                activity.historyAdapter.setTrips(response.data)
                activity.findViewById<View>(ViewIds.rvOverviewEarningDailyDate).makeVisible()
                activity.historyAdapter.notifyDataSetChanged()
            }
        } else {
            // Any non-success status shows the error's message, and assumes response.error is
            // non-null.
            activity.onMessage(response.error!!.message.toString(), "Error")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_daily)
        setToolbarTitleRes(R.string.action_history)
        viewModel = ViewModelProvider(this, viewModelFactory)[HistoryViewModel::class.java]
        // Observing before setupRecyclerView is safe because LiveData delivers only once the
        // activity reaches STARTED, after onCreate has built the adapter.
        observeViewModel()
        setupRecyclerView()
        val simpleDateFormat = SimpleDateFormat("EEE, dd MMM yyyy ", Locale.ENGLISH)
        val simpleDateFormatLocal = SimpleDateFormat("EEE, dd MMM yyyy ", Locale("th"))
        // Missing extras default to -1.
        val day = intent.getIntExtra("DAY", -1)
        var month = intent.getIntExtra("MONTH", -1)
        val year = intent.getIntExtra("YEAR", -1)
        val calendar = Calendar.getInstance()
        // Calendar months are zero-based, so March arrives as 2.
        calendar.set(year, month, day)
        findViewById<TextView>(ViewIds.tvDate).text =
            if (Locale.getDefault().language == "th") {
                BuddhistDateFormatter.formatDate(calendar.time, "EEE, dd MMM yyyy ")
            } else {
                simpleDateFormat.format(calendar.time)
            }
        // The view model takes a one-based month, so March's 2 becomes 3 here.
        month += 1
        viewModel.loadDailyRecords(year, month, day)
    }

    /**
     * Started for result with request code 1.
     */
    override fun onTripSelected(data: TripFormsEntity) {
        startActivityForResult(
            JobDetailsActivity.createIntent(
                this@HistoryDailyActivity,
                data.jobAssignmentId,
                false,
            ),
            1,
        )
    }

    companion object {
        /**
         * The month must be zero-based, as Calendar.MONTH gives, because onCreate passes it
         * straight to Calendar.set.
         */
        fun createIntent(
            context: Context,
            year: Int,
            month: Int,
            day: Int,
        ): Intent {
            val intent = Intent(context, HistoryDailyActivity::class.java)
            intent.putExtra("DAY", day)
            intent.putExtra("MONTH", month)
            intent.putExtra("YEAR", year)
            return intent
        }
    }
}
