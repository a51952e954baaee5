/*
 * Shows per-day trip records for one month, with the zero-based month and the year read from
 * extras. The heading uses the month name from the default locale's DateFormatSymbols. A
 * ConnectivityLiveData observer swaps the history layout with a connection layout and requests the
 * month's records on each connected report. Results fill the adapter sorted by tripFormDate and a
 * summed trip total. Choosing a date opens HistoryDailyActivity for that day.
 */
package com.zenlenix.hcs.view.activity

import app.adapter.MonthlyHistoryAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.hcs.entity.MonthlyHistory
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.ViewModelResponse
import app.ui.ext.hide
import app.ui.ext.makeVisible
import io.zenlenix.thailand.dms.prod.R.id as ViewIds
import io.zenlenix.thailand.dms.prod.R
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import app.viewholder.MonthlyHistoryView
import app.viewmodel.ConnectivityLiveData
import app.viewmodel.HistoryViewModel

class HistoryMonthlyActivity :
    BaseActivity(),
    MonthlyHistoryView.DateSelectionListener {
    private lateinit var historyMonthlyAdpater: MonthlyHistoryAdapter

    /**
     * Injected, then replaced in onCreate by the instance from viewModelFactory.
     */
    @Inject
    lateinit var viewModel: HistoryViewModel
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private fun setupRecyclerView() {
        historyMonthlyAdpater = MonthlyHistoryAdapter(this)
        findViewById<RecyclerView>(ViewIds.rvOverviewEarningDaily).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvOverviewEarningDaily).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.rvOverviewEarningDaily).adapter = historyMonthlyAdpater
    }

    private fun observeViewModel() {
        viewModel.loading.observe(this) { isLoading -> handleLoading(this, isLoading) }
        viewModel.monthlyHistory.observe(this) { response -> handleHistoryResponse(this, response) }
    }

    /**
     * Maps true to onDismiss, and both false and null to onCancel.
     */
    private fun handleLoading(
        activity: HistoryMonthlyActivity,
        isLoading: Boolean?,
    ) {
        if (isLoading == true) {
            activity.onDismiss()
        } else {
            activity.onCancel()
        }
    }

    private fun handleHistoryResponse(
        activity: HistoryMonthlyActivity,
        response: ViewModelResponse<List<MonthlyHistory>>,
    ) {
        // Non-success responses have no branch and leave the screen unchanged.
        if (Status.SUCCESS == response.status) {
            // An empty month shows the error text, hides the list and writes a total of 0.
            if (response.data == null || response.data!!.isEmpty()) {
                activity.findViewById<View>(ViewIds.tvError).makeVisible()
                activity.findViewById<View>(ViewIds.rvOverviewEarningDaily).hide()
                activity.findViewById<AppCompatTextView>(ViewIds.tvTotalTrip).text =
                    activity.resources.getString(R.string.total_trip, "0")
            } else {
                activity.findViewById<View>(ViewIds.tvError).hide()
                activity.findViewById<View>(ViewIds.rvOverviewEarningDaily).makeVisible()
                // Sums each record's amount; amounts 3, 0 and 5 give a total of 8 in the
                // total_trip string.
                var total = 0
                for (history in response.data!!) {
                    total += history.amount
                }
                activity.findViewById<AppCompatTextView>(ViewIds.tvTotalTrip).text =
                    activity.resources.getString(R.string.total_trip, total.toString())
                // sortedBy returns a new list in ascending tripFormDate order, leaving
                // response.data untouched.
                activity.historyMonthlyAdpater.setRecords(response.data!!.sortedBy { it.tripFormDate })
                activity.historyMonthlyAdpater.notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs on every connectivity report, so regaining a connection fetches the month again.
     */
    private fun handleConnectionState(
        activity: HistoryMonthlyActivity,
        year: Int,
        month: Int,
        isConnected: Boolean,
    ) {
        if (isConnected) {
            activity.findViewById<View>(ViewIds.history_monthly_layout).makeVisible()
            activity.findViewById<View>(ViewIds.connection_layout).hide()
            // Converts the zero-based month to one-based, so January's 0 is sent as 1.
            activity.viewModel.loadMonthlyRecords(year, month + 1)
        } else {
            activity.findViewById<View>(ViewIds.connection_layout).makeVisible()
            activity.findViewById<View>(ViewIds.history_monthly_layout).hide()
        }
    }

    /**
     * Passes Calendar.MONTH unchanged, which is the zero-based form HistoryDailyActivity expects.
     */
    override fun onDateSelected(date: Date) {
        val selectedDate = Calendar.getInstance()
        selectedDate.time = date
        startActivity(
            HistoryDailyActivity.createIntent(
                this@HistoryMonthlyActivity,
                selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH),
            ),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_monthly)
        setToolbarTitleRes(R.string.action_history)
        // Rebinding here makes the observers and handleConnectionState share the ViewModel held by
        // this activity's ViewModelStore.
        viewModel = ViewModelProvider(this, viewModelFactory).get(HistoryViewModel::class.java)
        observeViewModel()
        setupRecyclerView()
        // MONTH must be 0 to 11, since it indexes the month-name array directly.
        val month = intent.getIntExtra("MONTH", -1)
        val year = intent.getIntExtra("YEAR", -1)
        findViewById<AppCompatTextView>(ViewIds.tvMonth).text =
            DateFormatSymbols.getInstance().months[month]
        ConnectivityLiveData(this).observe(this) { isConnected ->
            handleConnectionState(
                this,
                year,
                month,
                isConnected,
            )
        }
    }

    companion object {
        /**
         * The month must be zero-based, because onCreate uses it as an index into
         * DateFormatSymbols months and adds 1 before loading.
         */
        fun createIntent(
            context: Context,
            year: Int,
            month: Int,
        ): Intent {
            val intent = Intent(context, HistoryMonthlyActivity::class.java)
            intent.putExtra("MONTH", month)
            intent.putExtra("YEAR", year)
            return intent
        }
    }
}
