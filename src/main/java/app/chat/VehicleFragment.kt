/*
 * Shows and edits the driver's prime mover and trailer assignment inside one container, switching
 * between a read-only detail card, an empty welcome card and an edit form. Connectivity changes
 * and view-model LiveData decide which card is shown. A successful profile load draws the detail
 * card, while a failed load or a missing deviceId draws the empty card. Saving is a chain: the
 * update button sends the prime mover, its result sends the trailer, and the trailer result runs
 * handleSaveResult. That step reads outcome flags set by both steps, and each submit resets those
 * flags, forceUpdate and submitting first.
 */
package app.chat

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import app.adapter.DropdownItemAdapter
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.common.BuddhistDateFormatter
import app.common.DialogUtils
import app.network.UserPrefs
import app.network.deviceId
import app.network.driverName
import app.network.driverProfile
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.android.schedulers.AndroidSchedulers as UiSchedulers
import span.CustomTypefaceSpan
import app.ui.ext.hide
import app.ui.ext.inflate2
import app.ui.ext.makeInvisible
import app.ui.ext.makeVisible
import app.viewmodel.ConnectivityLiveData
import app.viewmodel.MoverSelectionViewModel
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.TrailerResponseEntity
import com.zenlenix.hcs.entity.ViewModelResponse
import io.zenlenix.thailand.dms.prod.R
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VehicleFragment : BaseFragment() {

    companion object {
        fun newInstance() = VehicleFragment()
    }

    private val tag = "VehicleFragment"

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var userManager: UserPrefs

    private lateinit var viewModel: MoverSelectionViewModel

    /**
     * Fixed to English so month abbreviations stay English for every non-Thai locale; Thai dates
     * go through BuddhistDateFormatter instead.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)

    /**
     * Latest trimmed prime mover text. It is updated on every text change and prefilled from
     * userManager.deviceId when the form opens; the dialog retry paths resend this value.
     */
    private var primeMoverNo = ""
    /**
     * Latest trimmed trailer text. It may hold None or Linked, which are mapped before sending,
     * with None becoming null.
     */
    private var trailerNo: String? = null

    private var primeMoverLoader: DropdownItemAdapter? = null
    private var trailerLoader: DropdownItemAdapter? = null
    private var ready: Boolean = false

    /**
     * These focus flags decide whether newly arrived suggestions open the dropdown or close it.
     */
    private var trailerFocused: Boolean = false
    private var primeMoverFocused: Boolean = false
    private var profile: NewDriverProfileEntity? = null
    private var vehicleFormView: View? = null
    /**
     * Outcome flags of the current save round. They are reset in onUpdateClicked and read together
     * by handleSaveResult once the trailer result arrives.
     */
    private var primeMoverSaved = false
    private var trailerSaved = false
    private var primeMoverAlreadyAssigned = false
    private var trailerAlreadyAssigned = false
    /**
     * Force value passed to the chained trailer update: null on a normal submit, and true only
     * after the user confirms that both vehicles are already assigned.
     */
    private var forceUpdate: Boolean? = null
    /**
     * Set from the update click until a trailer result is handled. While it is set,
     * onSearchTriggered neither refreshes the profile nor shows the empty card.
     */
    private var submitting: Boolean = false
    /**
     * Backing lists reused by each new ArrayAdapter; they are cleared and refilled on every search
     * result.
     */
    private val trailerSuggestions = ArrayList<String>()
    private val primeMoverSuggestions = ArrayList<String>()
    private lateinit var trailerAdapter: ArrayAdapter<String>
    private lateinit var primeMoverAdapter: ArrayAdapter<String>

    /**
     * Starts a save round. All outcome flags and forceUpdate are reset so a previous round cannot
     * affect handleSaveResult. Only the prime mover is sent here; the trailer update is sent from
     * onPrimeMoverUpdated. The prime mover value is read straight from the field, untrimmed,
     * rather than from primeMoverNo.
     */
    private fun onUpdateClicked(view: View) {
        submitting = true
        primeMoverSaved = false
        trailerSaved = false
        primeMoverAlreadyAssigned = false
        trailerAlreadyAssigned = false
        forceUpdate = null
        viewModel.updatePrimeMover(
            primeMover = vehicleFormView!!.findViewById<AutoCompleteTextView>(ResourceIds.etPrimeMoverList)
                .text.toString(),
            null
        )
    }

    /**
     * In job-list mode the profile is reloaded and the job list replaces this fragment. Otherwise
     * the form is removed and the cached profile is redrawn; if profile is still null, nothing is
     * redrawn and the container is left without the form.
     */
    private fun onCancelClicked(view: View) {
        val sourceTag = getSourceArgument()
        if (sourceTag != null && sourceTag == "FROM_JOB_LIST") {
            viewModel.loadDriverProfile()
            navigateToJobList()
        } else {
            requireView().findViewById<LinearLayout>(ResourceIds.llVehicleContainer)
                .removeView(vehicleFormView)
            profile?.let { showVehicleDetail(it) }
            requireView().findViewById<AppCompatTextView>(ResourceIds.tvToolbarEdit).makeVisible()
        }
    }

    private fun onToolbarEditClicked(view: View) {
        showVehicleForm()
    }

    /**
     * Runs for every text emission, including the one sent when the stream is subscribed and the
     * one caused by the prefill setText. The trailer search therefore also fires when the form
     * opens.
     */
    private fun onTrailerTextChanged(text: CharSequence) {
        trailerNo = text.toString().trim()
        updateSubmitButton(vehicleFormView!!)
        viewModel.searchTrailers(text.toString().trim())
    }

    private fun onTrailerSearchError(error: Throwable) = Unit

    private fun onTrailerFocusChanged(view: View, hasFocus: Boolean) {
        trailerFocused = hasFocus
    }

    private fun onPrimeMoverTextChanged(text: CharSequence) {
        primeMoverNo = text.toString().trim()
        updateSubmitButton(vehicleFormView!!)
        viewModel.searchPrimeMovers(text.toString().trim())
    }

    private fun onPrimeMoverSearchError(error: Throwable) = Unit

    private fun onPrimeMoverFocusChanged(view: View, hasFocus: Boolean) {
        primeMoverFocused = hasFocus
    }

    /**
     * The view model, its observers and the connectivity observer are registered here with the
     * fragment as lifecycle owner. LiveData delivers only once the fragment is started, which
     * comes after onViewCreated, so the callbacks that call requireView find a view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ready = true
        viewModel =
            ViewModelProvider(this, viewModelFactory)[MoverSelectionViewModel::class.java]

        primeMoverLoader = DropdownItemAdapter(requireContext())
        trailerLoader = DropdownItemAdapter(requireContext())

        observeViewModel()

        ConnectivityLiveData(requireContext()).observe(this) { isAvailable ->
            onConnectivityChanged(isAvailable)

        }
    }

    /**
     * Enabled only when both fields hold non-whitespace text; it is re-evaluated on each change of
     * either field.
     */
    private fun updateSubmitButton(vehicleForm: View) {
        vehicleForm.findViewById<AppCompatButton>(ResourceIds.btnUpdate).isEnabled =
            !vehicleForm.findViewById<AutoCompleteTextView>(ResourceIds.etPrimeMoverList).text.isBlank() &&
                    !vehicleForm.findViewById<AutoCompleteTextView>(ResourceIds.etTrailerList).text.isBlank()
    }

    /**
     * Turns a formatted label into two parts. Everything from startIndex to the end is replaced by
     * a newline plus the value, and that tail is styled bold in the bundled font. For example, on
     * a 20-character label with startIndex 14, the first 14 characters stay and the last 6 become
     * a newline and the value. startIndex must not exceed the label length, or replace throws. A
     * null value returns the label unchanged and unstyled.
     */
    private fun formatField(
        startIndex: Int,
        label: String,
        data: String?
    ): Spannable {
        val spannable = SpannableStringBuilder(label)
        if (data != null) {
            var endIndex = spannable.length
            // None and Linked (Linked in any case) keep their spelling; every other value is
            // upper-cased with the device locale.
            val valueToDisplay = if (data == "None" || data.equals("Linked", true)) {
                data
            } else {
                data.uppercase(Locale.getDefault())
            }
            spannable.replace(startIndex, endIndex, "\n$valueToDisplay")
            endIndex = spannable.length
            // A relative size of 1 leaves the text size unchanged.
            spannable.setSpan(
                RelativeSizeSpan(1f),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Apply custom bold font
            val customTypeface =
                Typeface.createFromAsset(requireContext().assets, "fonts/common_font_bold.otf")
            // With an inclusive end, text appended after the value would also take this font.
            spannable.setSpan(
                CustomTypefaceSpan(customTypeface),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        return spannable
    }

    /**
     * Replaces the prime mover suggestions with a fresh adapter over the reused list. The dropdown
     * opens only if the field has focus, so results caused by the prefill stay closed. When no
     * form is shown, the view is not touched.
     */
    private fun setPrimeMoverSuggestions(prefixMoverNumbers: List<String>) {
        primeMoverSuggestions.clear()
        primeMoverSuggestions.addAll(prefixMoverNumbers)
        primeMoverAdapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_dropdown_item_1line, primeMoverSuggestions
        )
        vehicleFormView?.apply {
            findViewById<AutoCompleteTextView>(ResourceIds.etPrimeMoverList)?.setAdapter(primeMoverAdapter)
            if (primeMoverFocused) {
                findViewById<AutoCompleteTextView>(ResourceIds.etPrimeMoverList)?.showDropDown()
            } else {
                findViewById<AutoCompleteTextView>(ResourceIds.etPrimeMoverList)?.dismissDropDown()
            }
        }
    }

    /**
     * Same flow as the prime mover suggestions, fed from suggestedTrailerNumbers, which may
     * already start with a None entry added by onTrailerListLoaded.
     */
    private fun setTrailerSuggestions(trailerResponseEntity: TrailerResponseEntity) {
        trailerSuggestions.clear()
        trailerSuggestions.addAll(trailerResponseEntity.suggestedTrailerNumbers)
        trailerAdapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_dropdown_item_1line, trailerSuggestions
        )
        vehicleFormView?.apply {
            findViewById<AutoCompleteTextView>(ResourceIds.etTrailerList)?.setAdapter(trailerAdapter)
            if (trailerFocused) {
                findViewById<AutoCompleteTextView>(ResourceIds.etTrailerList)?.showDropDown()
            } else {
                findViewById<AutoCompleteTextView>(ResourceIds.etTrailerList)?.dismissDropDown()
            }
        }
    }

    /**
     * Binds each view-model stream to its handler. It is called once from onCreate with the
     * fragment as owner, so the observers follow the fragment's lifetime rather than its view's.
     */
    fun observeViewModel() {
        viewModel.getLoading().observe(this) { isLoading ->
            onLoadingChanged(isLoading)
        }
        viewModel.getDriverProfile().observe(this) { response ->
            onDriverProfileLoaded(response)
        }

        viewModel.getMoverUpdateResult().observe(this) { result ->
            onPrimeMoverUpdated(result)
        }

        viewModel.getTrailerUpdateResult().observe(this) { result ->
            onTrailerUpdated(result)
        }
        // This Boolean stream drives the delayed profile refresh in onSearchTriggered.
        viewModel.getPrimeMoverUpdated().observe(this) { result ->
            onSearchTriggered(result)
        }
        viewModel.getPrimeMoverSearchResults().observe(this) { result ->
            onPrimeMoverListLoaded(result)
        }
        viewModel.getTrailerSearchResults().observe(this) { result ->
            onTrailerListLoaded(result)
        }
    }

    /**
     * A true value calls onDismiss; false or null calls onCancel.
     */
    private fun onLoadingChanged(isLoading: Boolean?) {
        if (isLoading == true) onDismiss() else onCancel()
    }

    /**
     * The toolbar edit action is shown whatever the status. On failure, showEmptyVehicleState
     * hides it again straight after.
     */
    private fun onDriverProfileLoaded(response: ViewModelResponse<NewDriverProfileEntity>) {
        val toolbarEdit = requireView().findViewById<AppCompatTextView>(ResourceIds.tvToolbarEdit)
        toolbarEdit.makeVisible()

        when (response.status) {
            Status.SUCCESS -> {
                // data is taken as non-null on SUCCESS; the profile is cached for onCancelClicked
                // to redraw.
                showVehicleDetail(response.data!!)
                profile = response.data
            }

            else -> {
                showEmptyVehicleState(null)
            }
        }
    }

    /**
     * Every prime mover result sends the trailer update first, whatever its status. The full round
     * is judged only when that trailer result reaches onTrailerUpdated.
     */
    private fun onPrimeMoverUpdated(response: ViewModelResponse<CommonResponseEntity>) {
        // The None placeholder is sent as null. Linked is matched with exact case here, so other
        // casings pass through as typed.
        val trailerNoExact = when (trailerNo) {
            "None" -> null
            "Linked" -> "Linked"
            else -> trailerNo
        }
        // forceUpdate is null on a normal submit and true on the retry after both conflicts were
        // confirmed.
        viewModel.updateTrailer(trailerNoExact, forceUpdate)
        when (response.status) {
            Status.SUCCESS -> {
                // A SUCCESS status with no body leaves the flags as onUpdateClicked reset them.
                if (response.data != null) {
                    if (response.data.success) {
                        primeMoverSaved = true
                    } else {
                        primeMoverSaved = false
                        // vehicle_already_assigned is not shown here; it only sets a flag that
                        // handleSaveResult turns into a confirmation dialog. Any other failure
                        // message is taken as non-null and shown at once.
                        if (response.data.message == "vehicle_already_assigned") {
                            primeMoverAlreadyAssigned = true
                        } else {
                            primeMoverAlreadyAssigned = false
                            DialogUtils.showInfoDialog(
                                context = requireActivity(),
                                "",
                                response.data.message!!,
                                getString(R.string.action_dismiss)
                            )
                        }
                    }
                }
            }

            else -> {
                // On a non-success status, the dialog shows the error's localized message, or an
                // empty body when there is none.
                primeMoverAlreadyAssigned = false
                primeMoverSaved = false
                DialogUtils.showInfoDialog(
                    context = requireActivity(),
                    "",
                    response.error?.localizedMessage ?: "",
                    getString(R.string.action_dismiss)
                )
            }
        }
    }

    /**
     * Final step of a save round. On SUCCESS the flags are set and handleSaveResult chooses the
     * toast, a dialog or nothing; a null body skips the flags but still runs it. Any other status
     * only shows an error dialog, so submitting is cleared here instead.
     */
    private fun onTrailerUpdated(response: ViewModelResponse<CommonResponseEntity>) {
        when (response.status) {
            Status.SUCCESS -> {
                if (response.data != null) {
                    if (response.data.success) {
                        trailerSaved = true
                        trailerAlreadyAssigned = false
                    } else {
                        if (response.data.message == "vehicle_already_assigned") {
                            trailerAlreadyAssigned = true
                            trailerSaved = false
                        } else {
                            trailerAlreadyAssigned = false
                            trailerSaved = false
                            DialogUtils.showInfoDialog(
                                context = requireActivity(),
                                "",
                                response.data.message!!,
                                getString(R.string.action_dismiss)
                            )
                        }
                    }
                }
                handleSaveResult()
            }

            else -> {
                trailerAlreadyAssigned = false
                trailerSaved = false
                DialogUtils.showInfoDialog(
                    context = requireActivity(),
                    "",
                    response.error?.localizedMessage ?: "",
                    getString(R.string.action_dismiss)
                )
                submitting = false
            }
        }
    }

    /**
     * Only a true value acts. Without a deviceId the empty card is shown unless a save is running.
     * With one, a profile refresh is scheduled on the main thread after 500 ms.
     */
    private fun onSearchTriggered(isSearchTriggered: Boolean?) {
        if (isSearchTriggered == true) {
            if (userManager.deviceId.isNullOrEmpty()) {
                if (!submitting) {
                    showEmptyVehicleState(null)
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    // submitting is checked both before and after the delay, so a submit started
                    // during the 500 ms wait also stops this refresh.
                    if (submitting) return@launch
                    val delayMillis = 500L
                    delay(delayMillis)
                    if (submitting) return@launch
                    viewModel.refreshDriverProfile()
                }
            }
        }
    }

    /**
     * Non-success statuses are ignored, and SUCCESS data is taken as non-null.
     */
    private fun onPrimeMoverListLoaded(response: ViewModelResponse<List<String>>) {
        when (response.status) {
            Status.SUCCESS -> {
                setPrimeMoverSuggestions(response.data!!)
            }

            else -> Unit
        }
    }

    private fun onTrailerListLoaded(response: ViewModelResponse<TrailerResponseEntity>) {
        when (response.status) {
            Status.SUCCESS -> {
                // For an empty search term, a None entry is inserted first in the response's own
                // list, so the driver can choose no trailer.
                if (response.data!!.isEmptySearchTerm) {
                    response.data.suggestedTrailerNumbers.add(0, "None")
                    setTrailerSuggestions(response.data)
                } else {
                    setTrailerSuggestions(response.data)
                }
            }

            else -> Unit
        }
    }

    /**
     * Online, the vehicle container replaces the offline layout. The content then depends on mode:
     * the edit form when opened from the job list, a profile refresh when a deviceId exists, and
     * otherwise the empty card. Each return online repeats this choice, so in job-list mode the
     * form is rebuilt and typed text is replaced by the prefilled values.
     */
    private fun onConnectivityChanged(isAvailable: Boolean) {
        if (isAvailable) {
            requireView().findViewById<LinearLayout>(ResourceIds.llVehicleContainer).makeVisible()
            requireView().findViewById<ConstraintLayout>(ResourceIds.connection_layout).hide()

            if (!getSourceArgument().isNullOrEmpty() && getSourceArgument() == "FROM_JOB_LIST") {
                showVehicleForm()
            } else if (!userManager.deviceId.isNullOrEmpty()) {
                viewModel.refreshDriverProfile()
            } else {
                showEmptyVehicleState(null)
            }
        } else {
            requireView().findViewById<ConstraintLayout>(ResourceIds.connection_layout).makeVisible()
            requireView().findViewById<LinearLayout>(ResourceIds.llVehicleContainer).hide()
        }
    }

    /**
     * Builds the edit form from scratch each time: the container is emptied, the form inflated,
     * text streams and focus listeners attached, and the fields prefilled. Listeners are attached
     * before setText, so the prefill itself triggers searches and button updates. The toolbar edit
     * action is hidden while the form is open.
     */
    private fun showVehicleForm() {
        requireView().findViewById<AppCompatTextView>(ResourceIds.tvToolbarEdit).makeInvisible()
        requireView().findViewById<LinearLayout>(ResourceIds.llVehicleContainer).removeAllViewsInLayout()

        vehicleFormView = requireView().findViewById<LinearLayout>(ResourceIds.llVehicleContainer)
            .inflate2(R.layout.item_vehicle_info_update, false)
        vehicleFormView?.apply {
            vehicleFormView?.findViewById<AutoCompleteTextView>(ResourceIds.etTrailerList)?.let {
                it.textChanges().doOnError { throwable ->
                    onTrailerSearchError(throwable)
                }.observeOn(UiSchedulers.mainThread()).subscribe { charSequence ->
                    onTrailerTextChanged(charSequence)
                }
            }

            vehicleFormView!!.findViewById<AutoCompleteTextView>(ResourceIds.etTrailerList)
                .setOnFocusChangeListener { view, hasFocus ->
                    onTrailerFocusChanged(view, hasFocus)
                }

            vehicleFormView?.findViewById<AutoCompleteTextView>(ResourceIds.etPrimeMoverList)
                ?.let {
                    it.textChanges().doOnError { throwable ->
                        onPrimeMoverSearchError(throwable)
                    }.observeOn(UiSchedulers.mainThread()).subscribe { charSequence ->
                        onPrimeMoverTextChanged(charSequence)
                    }
                }
            vehicleFormView!!.findViewById<AutoCompleteTextView>(ResourceIds.etPrimeMoverList)
                .setOnFocusChangeListener { view, hasFocus ->
                    onPrimeMoverFocusChanged(view, hasFocus)
                }

            // Prefill values: primeMoverNo comes from deviceId, or is empty when that is null.
            // trailerNo becomes None for a null driverName, Linked for any casing of linked, and
            // driverName otherwise.
            primeMoverNo = userManager.deviceId ?: ""
            trailerNo = when {
                userManager.driverName == null -> "None"
                !userManager.driverName.equals("Linked", true) -> userManager.driverName
                else -> "Linked"
            }
            vehicleFormView?.apply {
                findViewById<AutoCompleteTextView>(ResourceIds.etPrimeMoverList).setText(primeMoverNo)

                findViewById<AutoCompleteTextView>(ResourceIds.etTrailerList).setText(trailerNo)

                findViewById<AppCompatButton>(ResourceIds.btnUpdate).setOnClickListener {
                    onUpdateClicked(it)
                }

                findViewById<TextView>(ResourceIds.tvCancel).setOnClickListener {
                    onCancelClicked(it)
                }
            }

            // The form is added only after all listeners and prefill values are in place.
            requireView().findViewById<LinearLayout>(ResourceIds.llVehicleContainer).addView(
                vehicleFormView
            )
        }

    }

    /**
     * Replaces the main frame with a new job list without adding this transaction to the back
     * stack.
     */
    private fun navigateToJobList() {
        val fragment = JobListFragment.newInstance()
        val fragmentTransaction: FragmentTransaction =
            requireActivity().supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frameLayoutMain, fragment).commit()
    }

    /**
     * Judges a finished round from the flags in priority order: both saved, both already assigned,
     * only the prime mover assigned, then only the trailer assigned. Any other mix, such as one
     * saved and one failed with a message already shown, does nothing more. submitting is cleared
     * at the end in every case, even while a dialog is still open.
     */
    private fun handleSaveResult() {
        if (primeMoverSaved && trailerSaved) {
            val context = requireContext()
            val layout: ViewGroup? = requireActivity().findViewById<ViewGroup>(R.id.custom_toast)
            val inflater: LayoutInflater = LayoutInflater.from(context)
            val layoutView: View = inflater.inflate(R.layout.custom_toast_layout, layout)
            val message: TextView = layoutView.findViewById(ResourceIds.tvToastMessage)
            message.text = getString(R.string.job_details_updated)
            val iconView: AppCompatImageView = layoutView.findViewById(ResourceIds.ivToastIcon)
            iconView.setImageResource(R.drawable.ic_combined_shape)
            val toast = Toast(context)
            toast.duration = Toast.LENGTH_LONG
            toast.view = layoutView
            toast.show();
            // After a full save, job-list mode reloads the profile and leaves; otherwise the
            // detail card is refreshed in place.
            if (getSourceArgument() == "FROM_JOB_LIST") {
                viewModel.loadDriverProfile()
                navigateToJobList()
            } else {
                viewModel.refreshDriverProfile()
            }
        } else if(primeMoverAlreadyAssigned&&trailerAlreadyAssigned){
            DialogUtils.createCustomDialog(
                requireActivity(),
                getLayoutInflater(),
                 resources.getString(R.string.vehicle_existing_prime_mover_and_trailer_message),
                resources.getString(R.string.vehicle_update_confirm_yes),
                { dialog: DialogInterface?, which: Int ->
                    onCancel()
                    dialog!!.dismiss()
                    forceUpdate = true
                    viewModel.updatePrimeMover(primeMoverNo, forceUpdate)
                },
                resources.getString(R.string.vehicle_update_confirm_no),
                { dialog: DialogInterface?, which: Int ->
                    onCancel()
                    dialog!!.dismiss()
                }
            )
        }else if (primeMoverAlreadyAssigned) {
            DialogUtils.createCustomDialog(
                requireActivity(),
                getLayoutInflater(),
                resources.getString(R.string.vehicle_existing_prime_mover_message),
                resources.getString(R.string.vehicle_update_confirm_yes),
                { dialog: DialogInterface?, which: Int ->
                    onCancel()
                    dialog!!.dismiss()
                    forceUpdate = null
                    viewModel.updatePrimeMover(primeMoverNo, true)
                },
                resources.getString(R.string.vehicle_update_confirm_no),
                { dialog: DialogInterface?, which: Int ->
                    onCancel()
                    dialog!!.dismiss()
                }
            )
        } else if (trailerAlreadyAssigned) {
            DialogUtils.createCustomDialog(
                requireActivity(),
                getLayoutInflater(),
                resources.getString(R.string.vehicle_existing_trailer_message),
                resources.getString(R.string.vehicle_update_confirm_yes),
                { dialog: DialogInterface?, which: Int ->
                    onCancel()
                    dialog!!.dismiss()
                    val trailerNoExact = when (trailerNo) {
                        "None" -> null
                        "Linked" -> "Linked"
                        else -> trailerNo
                    }
                    viewModel.updateTrailer(trailerNoExact, true)
                },
                resources.getString(R.string.vehicle_update_confirm_no),
                { dialog: DialogInterface?, which: Int ->
                    onCancel()
                    dialog!!.dismiss()
                }
            )
        }
        submitting = false
    }

    /**
     * Clears the container and shows the welcome card. The welcome text is filled only when data
     * is null, which every caller in this class passes, and filling it requires
     * userManager.driverProfile to be non-null.
     */
    fun showEmptyVehicleState(data: NewDriverProfileEntity?) {
        requireView().findViewById<AppCompatTextView>(ResourceIds.tvToolbarEdit).makeInvisible()
        requireView().findViewById<LinearLayout>(ResourceIds.llVehicleContainer).removeAllViews()
        val emptyVehicleView =
            requireView().findViewById<LinearLayout>(ResourceIds.llVehicleContainer)
                .inflate2(R.layout.item_empty_vehicle, false)

        if (data == null) {
            emptyVehicleView.findViewById<TextView>(ResourceIds.tvWelcomeVehicle).text =
                getString(R.string.welcome_vehicle, userManager.driverProfile!!.fullName)
        }

        requireView().findViewById<LinearLayout>(ResourceIds.llVehicleContainer).addView(
            emptyVehicleView
        )
    }

    /**
     * Hides the row for null or empty data. Otherwise the label is formatted with the data and
     * split at startIndex for Thai or at endIndex for other languages. Each call in
     * showVehicleDetail passes the Thai offset first and the other offset second.
     */
    private fun setFieldText(
        view: TextView,
        startIndex: Int,
        endIndex: Int,
        data: String?,
        labelResId: Int
    ) {
        val label = getString(labelResId, data)
        if (data.isNullOrEmpty()) {
            view.hide()
        } else {
            view.makeVisible()
            if (Locale.getDefault().language == "th") {
                view.text = formatField(startIndex, label, data)
            } else {
                view.text = formatField(endIndex, label, data)
            }
        }
    }

    /**
     * Rebuilds the detail card. The date, model, number and payload rows hide when empty, while
     * the trailer row is always shown, with None for a null trailer.
     */
    fun showVehicleDetail(data: NewDriverProfileEntity) {
        requireView().findViewById<LinearLayout>(ResourceIds.llVehicleContainer).removeAllViews()
        val vehicleDetailView = requireView().findViewById<LinearLayout>(ResourceIds.llVehicleContainer)
            .inflate2(R.layout.item_vehicle_detail, false)

        if (data.primeMoverDateAssigned != null) {
            vehicleDetailView.findViewById<TextView>(ResourceIds.tvVehicleDate).apply {
                setFieldText(
                    this,
                    19,
                    13,
                    if (Locale.getDefault().language == "th") {
                        // Thai dates go through BuddhistDateFormatter with the same pattern; other
                        // languages use the English dateFormat field.
                        BuddhistDateFormatter.formatMillis(
                            data.primeMoverDateAssigned.time,
                            "dd MMM yyyy"
                        )
                    } else {
                        dateFormat.format(data.primeMoverDateAssigned)
                    },
                    R.string.vehicle_assigned_date
                )
            }
        } else {
            vehicleDetailView.findViewById<TextView>(ResourceIds.tvVehicleDate).hide()
        }

        val primeMoverModel = vehicleDetailView.findViewById<TextView>(ResourceIds.tvVehicleModel)

        setFieldText(
            primeMoverModel,
            14,
            14,
            data.primeMoverModel,
            R.string.vehicle_model
        )
        val primeMoverNo = vehicleDetailView.findViewById<TextView>(ResourceIds.tvVehicleNo)
        setFieldText(
            primeMoverNo,
            17,
            26,
            data.primeMoverNo,
            R.string.vehicle_no
        )
        val trailerNo = vehicleDetailView.findViewById<TextView>(ResourceIds.tvTrailerNo)
        setTrailerText(
            trailerNo,
            18,
            26,
            data.trailerNo,
            R.string.vehicle_trailer_no
        )
        val primeMoverPayload = vehicleDetailView.findViewById<TextView>(ResourceIds.tvVehiclePayload)
        setFieldText(
            primeMoverPayload,
            24,
            20,
            data.primeMoverPayload,
            R.string.vehicle_payload
        )
        requireView().findViewById<LinearLayout>(ResourceIds.llVehicleContainer)
            .addView(vehicleDetailView)
    }

    /**
     * Unlike setFieldText, this never hides the row. The label is formatted with the raw value,
     * which may be null, but the tail after the offset is replaced by the mapped value, so None or
     * Linked is what appears there.
     */
    private fun setTrailerText(
        view: TextView,
        startIndex: Int,
        endIndex: Int,
        data: String?,
        labelResId: Int
    ) {
        val label = getString(labelResId, data)
        view.makeVisible()
        val detailData: String = if (data == null) {
            "None"
        } else if (data.equals("Linked", true)) {
            "Linked"
        } else {
            data
        }

        if (Locale.getDefault().language == "th") {
            view.text = formatField(startIndex, label, detailData)
        } else {
            view.text = formatField(endIndex, label, detailData)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return container?.inflate2(R.layout.fragment_vehicle)
    }

    /**
     * Pairs with startMoverConnection in onViewCreated, so the connection lasts as long as the
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.stopMoverConnection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.action_vehicle)
        viewModel.startMoverConnection()

        requireView().findViewById<AppCompatTextView>(ResourceIds.tvToolbarEdit).setOnClickListener { view ->
            onToolbarEditClicked(view)
        }
    }

    /**
     * The argument key and the value callers compare against are both FROM_JOB_LIST, so job-list
     * mode needs that text under that key.
     */
    private fun getSourceArgument(): String? {
        return arguments?.getString("FROM_JOB_LIST")
    }

    /**
     * get [.ready]
     *
     * @return value of [.ready]
     */
    fun isReady(): Boolean {
        return ready
    }

    /**
     * set [.ready]
     *
     * @param ready to set
     */
    fun setReady(ready: Boolean) {
        this.ready = ready
    }
}
