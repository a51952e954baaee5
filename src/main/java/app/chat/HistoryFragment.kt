/*
 * Shows the trip records for one chosen day, with a circular day selector for picking the day and
 * a month/year picker dialog for switching month. Both paths end in loadHistory, which asks
 * HistoryViewModel for that day's records. The result comes back through the tripForms LiveData
 * observed from onCreate and goes either into the RecyclerView adapter or into an empty-state
 * text. The fields currentYear, currentMonth and currentDay are shared by every path and start
 * from the clock at construction. baseYear and baseMonth stay fixed at the construction month;
 * they cap the picker and decide how the selector is drawn, and the view model has to exist
 * (onCreate) before any view callback reaches loadHistory.
 */
package app.chat

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TripHistoryAdapter
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.network.UserPrefs
import com.mixpanel.android.mpmetrics.MixpanelAPI
import app.ui.ext.inflate2
import app.util3.AnalyticsTracker
import app.viewholder.DailyHistoryView
import app.viewmodel.HistoryViewModel
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.TripFormsEntity
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.ui.widget.DailyEarningCircleProgress
import com.zenlenix.hcs.view.activity.HistoryMonthlyActivity
import com.zenlenix.hcs.view.activity.JobDetailsActivity
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import io.zenlenix.thailand.dms.prod.R
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

class HistoryFragment : BaseFragment(), DailyEarningCircleProgress.DateSelectedListener,
    DailyHistoryView.TripSelectionListener,
    DatePickerDialog.OnDateSetListener {
    /**
     * Set to true in onCreate and readable from outside the fragment.
     */
    var ready = false
    private var tracker: MixpanelAPI? = null

    companion object Factory {
        private var instance: HistoryFragment? = null

        fun create(): HistoryFragment {
            return HistoryFragment()
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: HistoryViewModel
    private lateinit var historyAdapter: TripHistoryAdapter

    @Inject
    lateinit var userManager: UserPrefs
    /**
     * Only read in this class; while it is null, both showMonthPicker and onDateSet fall back to a
     * calendar for the current moment.
     */
    private var selectedDate: Date? = null
    private var recordCount = 0
    /**
     * Short month name in the device locale, used for the month label after a picker choice.
     */
    private val sdfMonth: SimpleDateFormat = SimpleDateFormat("MMM", Locale.getDefault())
    private var flag: Boolean? = true
    private var calendar = Calendar.getInstance()
    /**
     * currentYear and currentMonth are reassigned on each picker choice, but currentDay keeps the
     * construction day for the fragment's whole life.
     */
    private var currentDay = calendar.get(Calendar.DAY_OF_MONTH)
    private var currentYear = calendar.get(Calendar.YEAR)
    private var currentMonth = calendar.get(Calendar.MONTH)
    /**
     * Fixed at construction; these mark the latest month the picker allows and the month that
     * updateCalendar draws as only partly elapsed.
     */
    private val baseYear = calendar.get(Calendar.YEAR)
    private val baseMonth = calendar.get(Calendar.MONTH)
    /**
     * getMaximum returns the largest day count any month can have (31 for the Gregorian calendar),
     * not the length of the current month.
     */
    private var maxDays = calendar.getMaximum(Calendar.DAY_OF_MONTH)

    /**
     * Sets the day to 1 before calling getActualMaximum so a leftover day cannot push the month
     * forward. For example, month 1 with year 2024 gives 29, because months are zero-based and 1
     * is February.
     */
    private fun getDaysInMonth(month: Int, year: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * The placeholder text is written only while recordCount is 0; in every case the list is
     * hidden and the empty text is shown.
     */
    private fun showEmptyState() {
        requireView().findViewById<RecyclerView>(ResourceIds.historyList).visibility = View.GONE
        if (recordCount == 0)
            requireView().findViewById<TextView>(ResourceIds.emptyText).text =
                getString(R.string.no_record)
        requireView().findViewById<TextView>(ResourceIds.emptyText).visibility = View.VISIBLE
    }

    /**
     * The month index goes straight into shortMonths, so it must be zero-based. monthYearText is
     * built from monthText's freshly set text, so the two assignments must stay in this order.
     */
    private fun showMonthTitle(year: Int, month: Int) {
        requireView().findViewById<TextView>(ResourceIds.monthText).text =
            DateFormatSymbols.getInstance().shortMonths[month]
        requireView().findViewById<TextView>(ResourceIds.monthYearText).text = resources.getString(
            R.string.current_month_year,
            requireView().findViewById<TextView>(ResourceIds.monthText).text.toString(),
            year.toString()
        )
    }

    /**
     * Registers this fragment for day taps and sizes the ring to the real length of the current
     * month. For example, on day 15 of a 30-day month, 14 days are marked as earning and day 15 is
     * selected.
     */
    private fun setupProgress() {
        val progress = requireView().findViewById<DailyEarningCircleProgress>(ResourceIds.earningProgress)
        progress.setDateSelectedListener(this)
        progress.setTotalDaysOfMonth(getDaysInMonth(currentMonth, currentYear))
        progress.setEarningDaysOfMonth(currentDay - 1)
        progress.setSelectedDate(currentDay, currentMonth, currentYear)
    }

    /**
     * Creates a new adapter on every call; initViews is also called from onDateSet, so earlier
     * trips drop out of the list until the next result arrives.
     */
    private fun setupHistoryList() {
        historyAdapter = TripHistoryAdapter(this)

        val layoutManager =
            LinearLayoutManager(context)
        val list = requireView().findViewById<RecyclerView>(ResourceIds.historyList)
        list.layoutManager = layoutManager
        list.adapter = historyAdapter
    }

    /**
     * The list is set up first so that the adapter exists before any day-selection callback can
     * deliver records.
     */
    private fun initViews() {
        setupHistoryList()
        setupProgress()
        showMonthTitle(currentYear, currentMonth)
    }

    /**
     * Both observers use the fragment's own lifecycle and are registered once, from onCreate.
     */
    private fun observeViewModel() {
       viewModel.loading.observe(this, Observer { handleLoading(it) })
      viewModel.tripForms.observe(this, Observer { handleHistoryResponse(it) })
     }

    /**
     * Maps the loading flag onto BaseFragment's onDismiss and onCancel; a null value takes the
     * onCancel branch.
     */
    private fun handleLoading(isVisible: Boolean?) {
        if (isVisible == true) {
            this.onDismiss()
        } else {
            this.onCancel()
        }
     }

    /**
     * A non-SUCCESS status and a successful empty list both show the empty state. Any other
     * successful result goes to the adapter, and the list is then made visible.
     */
    private fun handleHistoryResponse(response: ViewModelResponse<List<TripFormsEntity>>) {

        if (response.status === Status.SUCCESS) {
            if (response.data?.isEmpty() == true) {
                showEmptyState()
            } else {
                historyAdapter.setTrips(response.data!!)
                refreshHistoryList()
            }
        } else {
            showEmptyState()
        }

    }

    /**
     * Logs the analytics event before opening the picker.
     */
    private fun onMonthClick(v: View) {
        tracker?.track("history_change_month")
        showMonthPicker()
    }

    /**
     * For the construction month, the ring is filled up to the given day out of maxDays and
     * redrawn with invalidateView(true). For any other month, the ring is filled completely: a
     * 30-day month gets 30 earning days out of 30. In both cases the selection is then pushed to
     * the widget through updateSelection.
     */
    private fun updateCalendar(month: Int, year: Int, day: Int) {

        if (month == baseMonth && year == baseYear) {
            val progress =
                requireView().findViewById<DailyEarningCircleProgress>(ResourceIds.earningProgress)
            progress.setEarningDaysOfMonth(day)
            progress.setDragDayThumb(day)
            progress.setTotalDaysOfMonth(maxDays)
            progress.invalidateView(true)
            progress.setSelectedDate(day, month, year)
        } else {

            val progress =
                requireView().findViewById<DailyEarningCircleProgress>(ResourceIds.earningProgress)
            progress.setEarningDaysOfMonth(getDaysInMonth(month, year))
            progress.setTotalDaysOfMonth(getDaysInMonth(month, year))
            progress.invalidateView(false)
            progress.setSelectedDate(day, month, year)
        }
        requireView().findViewById<DailyEarningCircleProgress>(ResourceIds.earningProgress)
            .updateSelection(month, year, day)

    }

    /**
     * The day spinner is hidden, so only month and year are really chosen. maxDate uses the
     * construction month and currentDay, so later months cannot be picked, and the default comes
     * from selectedDate or the current time.
     */
    private fun showMonthPicker() {
        val currentCalender: Calendar = selectedDate?.let {
            val tempCalender = Calendar.getInstance()
            tempCalender.time = it
            tempCalender
        } ?: Calendar.getInstance()

        val year = currentCalender.get(Calendar.YEAR)

        val builder = SpinnerDatePickerDialogBuilder()
            .showTitle(true)
            .context(context)
            .callback(this)
            .showDaySpinner(false)
            .spinnerTheme(R.style.AppTheme)
            .maxDate(baseYear, baseMonth, currentDay)
            .defaultDate(
                year,
                currentCalender.get(Calendar.MONTH),
                currentCalender.get(Calendar.DAY_OF_MONTH)
            )
        val dialog = builder.build()
        dialog.setTitle(getString(R.string.select_the_month))
        dialog.show()
    }

    /**
     * Hides the empty text and shows the list before notifying it, so a list hidden by
     * showEmptyState reappears.
     */
    private fun refreshHistoryList() {
        val list = requireView().findViewById<RecyclerView>(ResourceIds.historyList)
        list.visibility = View.VISIBLE
        requireView().findViewById<TextView>(ResourceIds.emptyText).visibility = View.GONE
        historyAdapter.notifyDataSetChanged()
        (list.adapter as TripHistoryAdapter).notifyDataSetChanged()
    }

    /**
     * Combines the tapped day with the currently chosen month and year, so after a picker choice
     * the tap applies to that month.
     */
    override fun onDateSelected(day: Int) {

        Log.i("HistoryRecord", "Setected Day, Y->$currentYear,M->$currentMonth,D->$day")
        loadHistory(currentYear, currentMonth, day)

    }

    /**
     * Stores the picked month and year. If they match selectedDate's month (or the current month),
     * the views are rebuilt and currentDay is loaded. Otherwise the day label is reset and the
     * ring is redrawn from day 1. For example, with the current month at 5 and a pick of month 3,
     * this calls updateCalendar(3, year, 1) and then loads day 1 of month 3.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        currentYear = year
        currentMonth = month
        Log.d("DateSelected", "Selected:" + currentYear + " Y: " + year + " M: " + month)

        val selectedCalendar: Calendar = selectedDate?.let {
            val tempCalender = Calendar.getInstance()
            tempCalender.time = it
            tempCalender
        } ?: Calendar.getInstance()

        var dayToLoad = currentDay
        if (currentYear == selectedCalendar.get(Calendar.YEAR) && selectedCalendar.get(Calendar.MONTH) == month) {
            initViews()
        } else {
            // The day is written into dayText first and then parsed back from it, so
            // updateCalendar receives 1.
            requireView().findViewById<TextView>(ResourceIds.dayText).text = "1"
            dayToLoad = 1
            updateCalendar(
                month,
                currentYear,
                requireView().findViewById<TextView>(ResourceIds.dayText).text.toString()
                    .toInt()

            )

        }
        // Builds a Date only to format the month name; the day is whatever the picker reported,
        // since its day spinner is hidden.
        val calender = Calendar.getInstance()
        calender.set(year, month, day)
        val selectedMonth = calender.time

        requireView().findViewById<TextView>(ResourceIds.monthText).text =
            sdfMonth.format(selectedMonth)

        requireView().findViewById<TextView>(ResourceIds.monthYearText).text =
            resources.getString(
                R.string.current_month_year,
                sdfMonth.format(selectedMonth),
                year.toString()
            )
        // Loads for the day the view selects: currentDay when views are rebuilt, otherwise day 1.
        loadHistory(currentYear, currentMonth, dayToLoad)

    }

    /**
     * viewModelFactory must be injected before this runs, because the view model is created from
     * it here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tracker = AnalyticsTracker.getMixpanel(requireContext())
        ready = true
        instance = HistoryFragment()

        viewModel = ViewModelProvider(this, viewModelFactory)
            .get(HistoryViewModel::class.java)
        observeViewModel()
     }

    /**
     * The tracker is flushed on both pause and destroy so that queued events are sent before the
     * fragment goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        AnalyticsTracker.flush(tracker)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsTracker.flush(tracker)
    }

    /**
     * Views are initialised before the click listeners are attached. The month label opens the
     * picker, and the monthly button opens the monthly history screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.action_history)
        initViews()
        // Changes only this calendar's zone; currentDay, currentMonth and currentYear were already
        // read from it at construction and are not recomputed.
        calendar.timeZone = TimeZone.getTimeZone("SGT")
        requireView().findViewById<TextView>(ResourceIds.monthYearText)
            .setOnClickListener { view ->
                onMonthClick(
                    view
                )
            }
        requireView().findViewById<LinearLayout>(ResourceIds.monthlyButton)
            .setOnClickListener { view -> onHistoryClick(view) }

    }

    /**
     * Opens the job details screen for the tapped trip's jobAssignmentId with request code 1.
     */
    override fun onTripSelected(data: TripFormsEntity) {
        AnalyticsTracker.trackEvent(tracker, "history_view_trip_detail")
        startActivityForResult(
            JobDetailsActivity.createIntent(
                requireContext(),
                data.jobAssignmentId,
                false
            ), 1
        )
    }

    /**
     * Passes the zero-based currentMonth through unchanged, together with currentYear.
     */
    private fun onHistoryClick(v: View) {
        startActivity(
            HistoryMonthlyActivity.createIntent(
                requireContext(),
                currentYear,
                currentMonth
            )
        )
    }

    // Calendar months are zero-based; the view model takes 1-12.
    private fun loadHistory(year: Int, month: Int, day: Int) {
        viewModel.loadDailyRecords(year, month + 1, day)
    }

    /**
     * With a null container, no view is returned.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return container?.inflate2(R.layout.fragment_history, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
