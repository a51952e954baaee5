/*
 * Shows a container-collection form for one slot of a job, fills it from stored job data and
 * server lookups, and sends the entered container details back through a view model. On creation
 * it registers observers on several view-model streams. The job item arrives first and triggers
 * the container-data load; the type list then builds the size, high-cube and type selectors and
 * binds the stored container for the slot. Typing a well-formed container number asks the view
 * model for that container, whose result either shows a read-only summary or opens manual entry.
 * Submit validates the slot, builds the update arguments from the form and the job's other slot,
 * and closes the screen on success.
 */
package app.chat

import android.Manifest.permission.RECORD_AUDIO
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.gson.Gson
import com.zenlenix.hcs.entity.ContainerNumberEntity
import com.zenlenix.hcs.entity.ContainerResponseEntity
import com.zenlenix.hcs.entity.ContainerTypeEntity
import com.zenlenix.hcs.entity.ManifestContainerEntity
import com.zenlenix.hcs.entity.ServerErrorBody
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.request.LogContainerVoiceInputBody
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.view.activity.NewJobDetailsActivity
import com.testcity.liuyao.searchablespinner.MyAutoCompleteTextView

import app.adapter.ContainerDropAdapter
import app.adapter.ContainerTypeAdapter
import com.mixpanel.android.mpmetrics.MixpanelAPI
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.common.ContainerIconProvider
import app.common.DialogUtils
import app.network.UserPrefs
import app.network.driverProfile
import app.permission.handlePermissionsResult
import app.permission.requestPermissions
import app.ui.ext.checkAndRestore
import app.ui.ext.disable
import app.ui.ext.dimAndDisable
import app.ui.ext.enable
import app.ui.ext.getOrCreateArguments
import app.ui.ext.hide
import app.ui.ext.makeInvisible
import app.ui.ext.makeVisible
import app.ui.ext.restoreAndEnable
import app.ui.ext.setBoldPlaceholderText
import app.ui.ext.uncheckAndDim
import app.util3.AnalyticsTracker
import app.util3.PermissionChecker
import app.util3.containerTypeName
import app.util3.filterContainersBySize
import app.util3.parseIntOrZero
import app.validation.containerNumberRegex
import app.viewmodel.ContainerViewModel

import io.zenlenix.thailand.dms.prod.R

import retrofit2.HttpException

import java.util.Locale

import javax.inject.Inject

/**
 * Fragment that edits the container for one slot of a job and acts as the type adapter's selection
 * listener. Which slot it edits follows from the quantity argument. A quantity of 1 edits index 0
 * of the job's containers. Any other quantity edits index 1, or goes through validateInput when
 * the job is not double-mounted. All view access goes through the private findViewById helper, so
 * the work on views has to happen between onViewCreated and onDestroyView.
 */
class ContainerCollectionFragment :
    BaseFragment(),
    ContainerTypeAdapter.OnContainerTypeSelectedListener {
    // — Region: Fields —
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    // Analytics events
    private var analyticsTracker: MixpanelAPI? = null

    /**
     * Source of the stored driver profile, which logVoiceInput reads for the user id sent with
     * voice-input logs.
     */
    @Inject lateinit var userManager: UserPrefs

    /**
     * Created in onCreate before the observers are registered; the update, lookup and logging
     * calls all go through it.
     */
    private lateinit var viewModel: ContainerViewModel
    /**
     * Built in setupViews, which must run before refreshContainerTypes touches it; this class
     * receives its selection callbacks through onSelect.
     */
    private lateinit var typeAdapter: ContainerTypeAdapter
    /**
     * Created in initSpeechRecognizer during onCreate and released in onDestroy; startListening
     * and the stop tap on the animation both use it.
     */
    private lateinit var speechRecognizer: SpeechRecognizer
    /**
     * Built once per fragment; initSpeechRecognizer adds the language-model and language extras
     * before any listening starts.
     */
    private val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    /**
     * Set only by the job-item observer when the load succeeds, so every reader guards with
     * isInitialized, except validateInput and validateContainer, which are reached only after the
     * submit click's guard.
     */
    private lateinit var jobDetail: NewJobListItem
    /**
     * Size in feet chosen by the radio buttons, one of 20, 40 or 45, and 0 until a size is picked.
     * The validators treat 0 as "no size chosen".
     */
    private var selectedContainerSize = 0
    /**
     * Position of the chosen type in the adapter's filtered list, with -1 meaning none. A value
     * other than -1 is one of the conditions for enabling the submit button.
     */
    private var selectedTypeIndex = -1
    /**
     * Type code of the chosen entry, empty when none. It is joined with the size and the HC flag
     * to find the type-and-size id on submit.
     */
    private var selectedType = ""
    /**
     * Type code from the stored job data that refreshContainerTypes tries to select after
     * filtering. resetTypeSelection empties it whenever the user changes the size or the HC box.
     */
    private var preselectedType = ""
    /**
     * Type list from the server. When the job is double-mounted, only entries marked for double
     * mount are kept. Every size flag, filter and name lookup reads from this list.
     */
    private var containerTypes = listOf<ContainerTypeEntity>()
    /**
     * Set in setupContainerTypes when any type has size 20. The two flags below do the same for 40
     * and 45. They decide which size radios are enabled and the fallback order 20, 40, 45 in
     * selectSizeRadio.
     */
    private var hasTwentyFootType = false
    private var hasFortyFootType = false
    private var hasFortyFiveFootType = false
    /**
     * Tare weight of the container found by lookup, kept as text. On submit it replaces the tare
     * field whenever the lookup summary is showing.
     */
    private var tareWeightText = ""
    /**
     * Id of the container found by lookup, with -1 meaning none. On submit it is sent as the
     * type-and-size id whenever the lookup summary is visible. Tapping edit resets it to -1.
     */
    private var containerId = -1
    /**
     * Set true by bindSeal when a stored seal is shown read-only. The submit check then accepts an
     * empty seal field.
     */
    private var hasSealNumber = false
    /**
     * Set true by bindTareWeight when a read-only stored tare weight parses to a non-zero number.
     * The submit check then accepts an empty tare field.
     */
    private var hasTareWeight = false
    private var isContainerNumberOptional = false
    /**
     * Last text from speech recognition, cleaned and upper-cased. When it is non-empty,
     * logVoiceInput sends a log entry after each update attempt.
     */
    private var speechResult = ""
    /**
     * Null until the user taps edit on the lookup summary. Both values are passed unchanged to
     * every updateContainers call. The edit tap sets one of them to true and the other to null.
     */
    private var firstSlotOverride: Boolean? = null
    private var secondSlotOverride: Boolean? = null

    // — Region: Factory & Callback —
    interface CollectionCallback {
        /**
         * Called after the back arrow and after a successful update, once the fragment has been
         * removed.
         */
        fun onCollectionDone()
    }

    /**
     * Holds the listener in a static slot shared by every instance of this fragment, so each call
     * to create replaces the listener used by earlier instances.
     */
    companion object {
        private var callback: CollectionCallback? = null

        /**
         * Builds the fragment and stores every parameter in its arguments bundle, so the values
         * survive fragment re-creation while the static listener does not.
         * isContainerContentRequired is unwrapped with !!, so callers must pass a non-null value
         * or a NullPointerException is thrown.
         */
        fun create(
            jobId: Int,
            qty: Int,
            doubleMount: Boolean,
            trailerNo: String?,
            is1stCntrTypeSizeNull: Boolean,
            isBroadcastJob: Boolean,
            isContainerContentRequired: Boolean?,
            clickListener: CollectionCallback
        ): ContainerCollectionFragment {
            // The same bundle is fetched for each put, so each key lands in one shared arguments
            // object.
            val fragment = ContainerCollectionFragment()
            fragment.getOrCreateArguments().putInt("EXTRA_JOB_ID", jobId)
            fragment.getOrCreateArguments().putInt("EXTRA_CONTAINER_QTY", qty)
            fragment.getOrCreateArguments().putString("EXTRA_TRAILER_NO", trailerNo)
            fragment.getOrCreateArguments()
                .putBoolean("EXTRA_FIRST_CNTR_SIZE_TYPE_NULL", is1stCntrTypeSizeNull)
            fragment.getOrCreateArguments().putBoolean("EXTRA_DOUBLE_MOUNT", doubleMount)
            fragment.getOrCreateArguments().putBoolean("IS_BROADCAST_JOB", isBroadcastJob)
            fragment.getOrCreateArguments()
                .putBoolean("IS_CONTAINER_CONTENT_REQUIRED", isContainerContentRequired!!)
            callback = clickListener
            return fragment
        }
    }

    /**
     * Each getter below re-reads the arguments bundle on every call. A missing key yields the
     * Bundle defaults: 0, false or null.
     */
    private fun getJobId() = getOrCreateArguments().getInt("EXTRA_JOB_ID")

    private fun getContainerQty() = getOrCreateArguments().getInt("EXTRA_CONTAINER_QTY")

    private fun getTrailerNo(): String? = getOrCreateArguments().getString("EXTRA_TRAILER_NO")

    private fun isBroadcastJob() = getOrCreateArguments().getBoolean("IS_BROADCAST_JOB")

    private fun isContentRequired(): Boolean =
        getOrCreateArguments().getBoolean("IS_CONTAINER_CONTENT_REQUIRED")

    private fun isDoubleMount() = getOrCreateArguments().getBoolean("EXTRA_DOUBLE_MOUNT")

    // — Region: Lifecycle —
    override fun onCreate(savedInstanceState: Bundle?) {
        // Observers are registered here with the fragment as lifecycle owner. LiveData only
        // delivers once the owner is started, which comes after onViewCreated, so every callback
        // finds the view and the type adapter in place.
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, viewModelFactory)[ContainerViewModel::class.java]

        // init analytics
        analyticsTracker = AnalyticsTracker.getMixpanel(requireContext())

        observeViewModel()
        initSpeechRecognizer()
    }

    /**
     * Releases the recognizer created in onCreate and flushes queued analytics events before the
     * fragment goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        speechRecognizer.destroy()
        // flush analytics events on destroy
        analyticsTracker?.flush()
    }

    /**
     * Flushing here as well pushes queued events out each time the screen leaves the foreground,
     * not only when it is destroyed.
     */
    override fun onPause() {
        super.onPause()
        // flush analytics events on pause
        analyticsTracker?.flush()
    }

    /**
     * Hands the permission result to the activity-level helper, so the callbacks set in the mic
     * click's requestPermissions block can run.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        requireActivity().handlePermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The job load starts before setupViews; its result arrives only after the fragment is
        // started, by which point the adapter and the listeners below exist.
        viewModel.loadJobItem(getJobId())
        setupViews()

        // The back arrow removes the fragment first and then notifies the static listener, the
        // same order the success path uses.
        findViewById<AppCompatImageView>(
            ResourceIds.ivBack
        ).setOnClickListener {
            dismissScreen()
            callback?.onCollectionDone()
        }

        // This listener also fires when isChecked is changed in code, for example by
        // setHighCubeChecked or bindContainerTypeAndSize. Each firing clears preselectedType and
        // refilters the type list.
        findViewById<AppCompatCheckBox>(
            ResourceIds.ckConTypeHC
        ).setOnCheckedChangeListener { _, _ ->
            resetTypeSelection()
            updateSubmitButtonState()
        }

        // Runs after each edit of the container-number field, including edits made in code by
        // setText from binding, speech results and dropdown picks. A number that matches the
        // pattern triggers a server lookup whose answer lands in the container-info observer.
        findViewById<MyAutoCompleteTextView>(
            ResourceIds.et_container_info_container_no
        ).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val length = findViewById<MyAutoCompleteTextView>(
                        ResourceIds.et_container_info_container_no
                    ).text.length
                    // An empty field only hides the error label, leaving the lookup summary and
                    // the manual sections as they were.
                    if (length > 0) {
                        val containerNo = findViewById<MyAutoCompleteTextView>(
                            ResourceIds.et_container_info_container_no
                        ).text
                            ?.toString()
                            ?.trim() ?: ""

                        // The lookup starts only for a trimmed value that fully matches the
                        // pattern; a partial entry shows the format error instead.
                        if (containerNumberRegex.matches(containerNo)) {
                            findViewById<AppCompatTextView>(ResourceIds.tvContainerErrorLabel).hide()
                            // Calls the same BaseFragment hook the updating observer calls while
                            // an update is running. The container-info observer later calls
                            // onCancel on both of its paths.
                            onDismiss()

                            viewModel.searchContainer(containerNo)
                        } else {
                            findViewById<AppCompatTextView>(ResourceIds.tvContainerErrorLabel).makeVisible()
                            findViewById<AppCompatTextView>(ResourceIds.tvContainerErrorLabel).text =
                                getString(
                                    R.string.wrong_container_number_format
                                )
                        }
                    } else {
                        findViewById<AppCompatTextView>(ResourceIds.tvContainerErrorLabel).hide()
                    }
                    // The button check runs only while the button is shown, so text set before the
                    // form is laid out does not change its enabled state.
                    if (findViewById<AppCompatButton>(ResourceIds.bt_container_info_update).visibility == VISIBLE
                    ) {
                        updateSubmitButtonState()
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })

        // The seal and tare watchers only re-run the enable check, because neither field starts a
        // lookup.
        findViewById<AppCompatEditText>(
            ResourceIds.et_container_info_seal_number
        ).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    updateSubmitButtonState()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {}

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {}
            })

        findViewById<AppCompatEditText>(
            ResourceIds.et_container_info_tare_weight_number
        ).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    updateSubmitButtonState()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {}

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {}
            })

        // The submit click does nothing until the job item has loaded, because every branch below
        // reads jobDetail.
        findViewById<AppCompatButton>(ResourceIds.bt_container_info_update).setOnClickListener {
            if (!this@ContainerCollectionFragment::jobDetail.isInitialized) return@setOnClickListener

            val containerQty = getContainerQty()

            // Slot choice mirrors bindJobDetail. With a quantity of 1, the stored data of index 0
            // decides which fields are required. Otherwise, for a double-mounted job, index 1
            // decides. For any other job, validateInput applies the fixed rules.
            if (containerQty == 1) {
                val valid = validateContainer(jobDetail.containers?.get(0))
                if (valid) {
                    submitContainerInfo()
                }
            } else {
                if (jobDetail.isDoubleMount) {
                    val valid = validateContainer(jobDetail.containers?.get(1))
                    if (valid) {
                        submitContainerInfo()
                    }
                } else {
                    if (validateInput()) {
                        submitContainerInfo()
                    }
                }
            }
        }

        // The edit tap switches from the read-only lookup summary back to manual entry. The
        // override flag for the slot being edited is set to true and the other to null. For
        // example, a quantity of 1 gives firstSlotOverride = true and secondSlotOverride = null.
        findViewById<AppCompatTextView>(ResourceIds.tvEditContainerInfo)
            .setOnClickListener {
                when (getContainerQty()) {
                    1 -> {
                        firstSlotOverride = true
                        secondSlotOverride = null
                    }
                    else -> {
                        secondSlotOverride = true
                        firstSlotOverride = null
                    }
                }
                // Resetting the id matters because the summary is hidden here. Submit then looks
                // up the type-and-size id by name instead of sending the id of the container found
                // earlier.
                containerId = -1
                findViewById<LinearLayoutCompat>(ResourceIds.emptyContainerInfoLayout).hide()
                findViewById<View>(ResourceIds.containerInfoResultView).hide()
                findViewById<LinearLayoutCompat>(ResourceIds.linearContainerInfo).makeVisible()
                findViewById<LinearLayoutCompat>(ResourceIds.linearContainerSelectionInfo).makeVisible()
                findViewById<ConstraintLayout>(ResourceIds.constraintTareWeight).makeVisible()
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_container_collection, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // — Region: Binding & Observers —
    private fun observeViewModel() {
        // Translates the view model's busy flag into the base fragment's two hooks: onDismiss
        // while updating, onCancel once finished.
        viewModel.getUpdating().observe(this) { updating ->
            if (updating) {
                onDismiss()
            } else {
                onCancel()
            }
        }

        // Only a successful load is handled; any other status leaves the screen waiting, and no
        // container data is requested.
        viewModel.getJobItem().observe(this) { jobObj ->
            if (jobObj.status == Status.SUCCESS) {
                val job = jobObj.data
                // containerExpected is true only when the stored number of the edited slot already
                // matches the number pattern. A null number becomes the text "null" before
                // matching.
                var containerExpected = false
                if (job != null) {
                    jobDetail = job
                }
                // Same slot rule as bindJobDetail: index 0 for a quantity of 1, otherwise index 1
                // when the list has at least two entries. For a non-empty list with one entry and
                // a quantity of 2, containerExpected stays false.
                job?.containers?.let { containers ->
                    if (containers.isNotEmpty()) {
                        if (getContainerQty() == 1) {
                            containerExpected =
                                containerNumberRegex.matches(
                                    jobDetail.containers?.get(0)?.containerNumber.toString()
                                )
                        } else if (containers.size > 1) {
                            containerExpected =
                                containerNumberRegex.matches(
                                    jobDetail.containers?.get(1)?.containerNumber.toString()
                                )
                        }
                    }
                }

                // This request runs after every successful job load, including loads where job
                // data was null, and uses the job id and mount flag from the arguments.
                viewModel.loadContainerData(
                    getJobId(),
                    isDoubleMount(),
                    containerExpected
                )
            }
        }

        // Attaches a fresh dropdown adapter built from the returned containers each time this
        // stream succeeds with data. Picking an entry is handled by the item-click listener set in
        // setupViews.
        viewModel.getContainer().observe(this) {
            if (it.status == Status.SUCCESS && it.data != null) {
                val containers = (it.data as ContainerResponseEntity).containers
                val adapter =
                    ContainerDropAdapter(
                        requireContext(),
                        containers
                    )
                findViewById<MyAutoCompleteTextView>(
                    ResourceIds.et_container_info_container_no
                ).setAdapter(adapter)
                findViewById<MyAutoCompleteTextView>(
                    ResourceIds.et_container_info_container_no
                ).threshold = 1
            }
        }

        // The double-mount filter runs before setupContainerTypes, so the size flags and the
        // auto-selection only ever see types usable for that job. A failed load or null data calls
        // onCancel and builds no selectors.
        viewModel.getContainerTypes().observe(this) {
            if (it.status == Status.SUCCESS) {
                val typeList = it.data

                if (typeList != null) {
                    containerTypes = if (isDoubleMount()) {
                        typeList.containers.orEmpty().filter { container ->
                            container.isForDoubleMount
                        }
                    } else {
                        typeList.containers.orEmpty()
                    }

                    setupContainerTypes()
                } else {
                    onCancel()
                }
            } else {
                onCancel()
            }
        }

        // On success it shows the toast, logs any voice input, removes the fragment and then
        // notifies the listener. On failure the screen stays open and an alert explains the error.
        viewModel.getUpdateResult().observe(this) {
            if (it.status == Status.SUCCESS) {
                DialogUtils.showUpdateToast(requireActivity(), true)
                // log voice input analytics on success
                logVoiceInput()
                dismissScreen()
                callback?.onCollectionDone()
            } else {
                // log voice input analytics even on error
                logVoiceInput()
                // HTTP errors try to read the response body as a ServerErrorBody. If the body is
                // unreadable or has no error object, the generic failure title is shown with the
                // exception message.
                val error = it.error
                if (error is HttpException) {
                    val gson = Gson()
                    val message =
                        runCatching {
                            // runCatching turns a parse failure into null, so a bad body falls
                            // through to the generic alert and no exception escapes.
                            gson.fromJson(error.response()?.errorBody()?.string(), ServerErrorBody::class.java)
                        }.getOrNull()
                    if (message != null && message.error != null) {
                        // With no details, the server message becomes the dialog body and the
                        // title stays empty. With details, the message becomes the title and the
                        // details the body.
                        if (message.error.details.isNullOrEmpty()) {
                            DialogUtils.createAlertDialogWithMessage(
                                requireActivity(),
                                "",
                                message.error.message ?: "",
                                R.string.action_dismiss
                            )
                        } else {
                            DialogUtils.createAlertDialogWithMessage(
                                requireActivity(),
                                message.error.message ?: "",
                                message.error.details ?: "",
                                R.string.action_dismiss
                            )
                        }
                    } else {
                        DialogUtils.createAlertDialogWithMessage(
                            requireActivity(),
                            getString(R.string.job_details_updated_fail),
                            error.localizedMessage ?: "",
                            R.string.action_dismiss
                        )
                    }
                } else {
                    // Errors other than HTTP errors, and a null error, also get the generic title.
                    // A null error shows an empty body.
                    DialogUtils.createAlertDialogWithMessage(
                        requireActivity(),
                        getString(R.string.job_details_updated_fail),
                        error?.localizedMessage ?: "",
                        R.string.action_dismiss
                    )
                }
            }
        }

        // The lookup is accepted only when the status is success, the payload reports success and
        // the first container exists. Any other result reopens manual entry and sets containerId
        // to -1.
        viewModel.getContainerInfo().observe(this) {
            if (it.status == Status.SUCCESS && it.data != null && it.data.success == true && it.data.containers != null &&
                !it.data.containers.isNullOrEmpty() && it.data.containers!![0] != null
            ) {
                // Shows the read-only summary for the found container and hides size, type and
                // tare entry. Submit and the validators check whether this summary is showing to
                // decide which values to send and which to require.
                val container = it.data.containers!![0]
                findViewById<LinearLayoutCompat>(ResourceIds.emptyContainerInfoLayout).hide()
                findViewById<LinearLayoutCompat>(ResourceIds.linearContainerSelectionInfo).hide()
                findViewById<ConstraintLayout>(ResourceIds.constraintTareWeight).hide()

                findViewById<View>(ResourceIds.containerInfoResultView).makeVisible()
                findViewById<LinearLayoutCompat>(ResourceIds.linearContainerInfo).makeVisible()

                // The id and the type, size and high-cube fields are unwrapped with !!, so a found
                // container missing any of them throws here.
                containerId = container?.id!!
                findViewById<AppCompatImageView>(ResourceIds.ivContainerIcon).setImageDrawable(
                    ContainerIconProvider.getContainerIcon(
                        requireContext(),
                        container.highCube!!,
                        container.size!!.toString(),
                        container.type!!
                    )
                )
                findViewById<AppCompatTextView>(ResourceIds.tvContainerType).text = container.type!!
                findViewById<AppCompatTextView>(ResourceIds.tvContainerTypeName).text =
                    containerTypeName(container.type!!)

                // Builds the size label. For example, size 40, high cube true and type GP give
                // "40' HC GP"; without high cube the label is "40' GP".
                if (container.highCube!!) {
                    findViewById<AppCompatTextView>(ResourceIds.tvContainerSizeType).text =
                        "${container.size!!}' HC ${container.type!!}"
                } else {
                    findViewById<AppCompatTextView>(ResourceIds.tvContainerSizeType).text =
                        "${container.size!!}' ${container.type!!}"
                }

                // The tare weight is kept as text for submit. The label gets a " KG" suffix, so a
                // stored 2200 shows as "2200 KG". A null tare weight becomes the text "null".
                tareWeightText = container.tareWeight.toString()
                findViewById<AppCompatTextView>(ResourceIds.tvContainerTareWeight).text = "$tareWeightText KG"

                onCancel()
            } else {
                onCancel()
                containerId = -1
                findViewById<LinearLayoutCompat>(ResourceIds.emptyContainerInfoLayout).hide()
                findViewById<View>(ResourceIds.containerInfoResultView).hide()
                findViewById<ConstraintLayout>(ResourceIds.constraintTareWeight).makeVisible()
                findViewById<LinearLayoutCompat>(ResourceIds.linearContainerInfo).makeVisible()
                findViewById<LinearLayoutCompat>(ResourceIds.linearContainerSelectionInfo).makeVisible()
            }
        }
    }

    // — Region: Job Detail Binding —
    private fun bindJobDetail(jobDetail: NewJobListItem) {
        // Picks the stored container for the slot being edited. Index 0 is used for a quantity of
        // 1. Index 1 is used otherwise, but only when at least two entries exist; with fewer, or
        // with no list, the form is cleared.
        jobDetail.containers?.let {
            if (it.isNotEmpty()) {
                var container: ContainerNumberEntity? = null
                if (getContainerQty() == 1) {
                    container = jobDetail.containers?.get(0)
                } else if (it.size > 1) {
                    container = jobDetail.containers?.get(1)
                }
                container?.let {
                    bindContentType(container)
                    bindContainerNumber(container)
                    bindSeal(container)
                    bindTareWeight(container)
                    // A type-and-size id of 0 skips type binding, so the selectors keep the choice
                    // made in setupContainerTypes.
                    if (container.containerTypeAndSizeId != 0) {
                        bindContainerTypeAndSize(container)
                    }
                } ?: run { clearContainerInfo() }
            } else {
                clearContainerInfo()
            }
        } ?: run { clearContainerInfo() }
        // Re-checks the submit button after binding, because binding can change the hasSealNumber
        // and hasTareWeight flags and the fields.
        updateSubmitButtonState()
    }

    /**
     * Checks one size radio and stores the size. For example, "40" checks the 40 button and sets
     * the size to 40. Any other non-empty text falls back to 20. Null or empty text picks the
     * first available size in the order 20, 40, 45; when none is available, nothing is checked and
     * the size is unchanged.
     */
    private fun selectSizeRadio(containerSize: String?) {
        if (!containerSize.isNullOrEmpty()) {
            when (containerSize) {
                "20" -> {
                    findViewById<AppCompatRadioButton>(ResourceIds.rdTwenty).checkAndRestore()
                    selectedContainerSize = 20
                }

                "40" -> {
                    findViewById<MaterialRadioButton>(ResourceIds.rdForty).checkAndRestore()
                    selectedContainerSize = 40
                }

                "45" -> {
                    findViewById<AppCompatRadioButton>(ResourceIds.rdFortyFive).checkAndRestore()
                    selectedContainerSize = 45
                }
                else -> {
                    // Default to 20ft if unknown size
                    findViewById<AppCompatRadioButton>(ResourceIds.rdTwenty).checkAndRestore()
                    selectedContainerSize = 20
                }
            }
        } else {
            // Fallback to first available type
            if (hasTwentyFootType) {
                findViewById<AppCompatRadioButton>(ResourceIds.rdTwenty).checkAndRestore()
                selectedContainerSize = 20
            } else if (hasFortyFootType) {
                findViewById<MaterialRadioButton>(ResourceIds.rdForty).checkAndRestore()
                selectedContainerSize = 40
            } else if (hasFortyFiveFootType) {
                findViewById<AppCompatRadioButton>(ResourceIds.rdFortyFive).checkAndRestore()
                selectedContainerSize = 45
            }
        }
    }

    /**
     * Binds null to each part, which shows empty editable number, seal and tare fields, then shows
     * the empty-state layout and calls onCancel.
     */
    private fun clearContainerInfo() {
        bindContainerNumber(null)
        bindContentType(null)
        bindSeal(null)
        bindTareWeight(null)
        findViewById<LinearLayoutCompat>(ResourceIds.emptyContainerInfoLayout).makeVisible()
        onCancel()
    }

    /**
     * The content section is shown only when the arguments require content. A stored content type
     * of 1 checks the "one" radio, and any other value, such as 0 or 2, checks the "zero" radio. A
     * null content type leaves both radios as they are.
     */
    private fun bindContentType(container: ContainerNumberEntity?) {
        container?.let {
            if (isContentRequired()) {
                findViewById<LinearLayout>(ResourceIds.llContentSession).makeVisible()
                container.containerContentType?.let {
                    val contentType = it.toInt()

                    findViewById<AppCompatRadioButton>(ResourceIds.rdContentTypeOne).isChecked =
                        contentType == 1

                    findViewById<AppCompatRadioButton>(ResourceIds.rdContentTypeZero).isChecked =
                        contentType != 1
                }
            } else {
                findViewById<LinearLayout>(ResourceIds.llContentSession).hide()
            }
        } ?: run {
            // Without a stored container, the section's visibility still follows the arguments,
            // with no radio changed.
            if (isContentRequired()) {
                findViewById<LinearLayout>(ResourceIds.llContentSession).makeVisible()
            } else {
                findViewById<LinearLayout>(ResourceIds.llContentSession).hide()
            }
        }
    }

    /**
     * Setting the text here goes through the watcher, so a stored number that matches the pattern
     * immediately starts a container lookup.
     */
    private fun bindContainerNumber(container: ContainerNumberEntity?) {
        container?.let {
            if (!it.containerNumber.isNullOrEmpty()) {
                findViewById<LinearLayoutCompat>(ResourceIds.emptyContainerInfoLayout).hide()
                // Spaces are removed before display. For example, "ABCU 123 456 7" becomes
                // "ABCU1234567", which is what the pattern check and the lookup then see.
                findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).setText(
                    it.containerNumber
                        ?.replace(" ", "")
                )
            } else {
                findViewById<LinearLayoutCompat>(ResourceIds.emptyContainerInfoLayout).makeVisible()
            }

            // With or without a stored number, the editable number group is shown and the
            // read-only number text is hidden.
            findViewById<Group>(ResourceIds.gp_container_number).makeVisible()
            findViewById<AppCompatTextView>(ResourceIds.tv_container_non_editable_no).hide()
        } ?: run {
            findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).setText("")
            findViewById<Group>(ResourceIds.gp_container_number).makeVisible()
            findViewById<AppCompatTextView>(ResourceIds.tv_container_non_editable_no).hide()
            findViewById<LinearLayoutCompat>(ResourceIds.emptyContainerInfoLayout).makeVisible()
        }
    }

    /**
     * Decides whether the seal is typed by the driver or shown read-only from stored data. Only
     * the read-only path sets hasSealNumber, which is true when a stored seal exists.
     */
    private fun bindSeal(container: ContainerNumberEntity?) {
        container?.let {
            if (container.isDriverToReportSealNumber) {
                findViewById<AppCompatEditText>(ResourceIds.et_container_info_seal_number).setText(
                    container.sealNumber
                        ?: ""
                )
                findViewById<Group>(ResourceIds.gp_container_seal_input).makeVisible()
                findViewById<AppCompatTextView>(ResourceIds.tv_container_non_editable_seal).hide()
            } else {
                findViewById<Group>(ResourceIds.gp_container_seal_input).hide()
                findViewById<AppCompatTextView>(ResourceIds.tv_container_non_editable_seal).makeVisible()
                // The read-only text gets " -" when no seal is stored, or a space and the seal
                // otherwise, and is passed with the single-seal string resource.
                findViewById<AppCompatTextView>(ResourceIds.tv_container_non_editable_seal).setBoldPlaceholderText(requireContext(), (
                        if (container.sealNumber.isNullOrEmpty()) {
                            hasSealNumber = false
                            " -"
                        } else {
                            hasSealNumber = true
                            " ${container.sealNumber}"
                        }
                        ), R.string.job_details_updated_single_seal)
            }
        } ?: run {
            // With no container, an empty editable seal field is shown and hasSealNumber keeps its
            // earlier value.
            findViewById<AppCompatEditText>(ResourceIds.et_container_info_seal_number).setText("")
            findViewById<Group>(ResourceIds.gp_container_seal_input).makeVisible()
            findViewById<AppCompatTextView>(ResourceIds.tv_container_non_editable_seal).hide()
        }
    }

    /**
     * Mirrors bindSeal for the tare weight. Here a stored value counts only when it parses to a
     * non-zero number, so "0" or an empty value shows " -" and sets hasTareWeight to false.
     */
    private fun bindTareWeight(container: ContainerNumberEntity?) {
        container?.let {
            if (container.isDriverToReportTareWeight) {
                findViewById<AppCompatEditText>(ResourceIds.et_container_info_tare_weight_number).setText(
                    container.tareWeight
                        ?: ""
                )
                findViewById<Group>(ResourceIds.gp_container_tare_weight_number).makeVisible()
                findViewById<AppCompatTextView>(ResourceIds.tv_container_non_editable_tare_weight).hide()
            } else {
                findViewById<Group>(ResourceIds.gp_container_tare_weight_number).hide()
                findViewById<AppCompatTextView>(ResourceIds.tv_container_non_editable_tare_weight).makeVisible()
                findViewById<AppCompatTextView>(ResourceIds.tv_container_non_editable_tare_weight).setBoldPlaceholderText(requireContext(), (
                        if (parseIntOrZero(container.tareWeight) != 0) {
                            // A value such as "2200" parses to 2200, is shown as " 2200" and sets
                            // hasTareWeight to true.
                            hasTareWeight = true
                            " ${container.tareWeight}"
                        } else {
                            hasTareWeight = false
                            " -"
                        }
                        ), R.string.job_details_updated_single_tare_weight)
            }
        } ?: run {
            findViewById<AppCompatEditText>(ResourceIds.et_container_info_tare_weight_number).setText("")
            findViewById<Group>(ResourceIds.gp_container_tare_weight_number).makeVisible()
            findViewById<AppCompatTextView>(ResourceIds.tv_container_non_editable_tare_weight).hide()
        }
    }

    /**
     * Parses stored text such as "40' HC GP" by splitting on single spaces into ["40'", "HC",
     * "GP"]. The first token without its apostrophe gives the size, "40". The last token becomes
     * preselectedType, "GP". The presence of "HC" checks the high-cube box.
     */
    private fun bindContainerTypeAndSize(container: ContainerNumberEntity?) {
        val typeAndSize = container?.containerTypeAndSize
        if (container != null && !typeAndSize.isNullOrEmpty()) {
            // Splitting on a single space means repeated inner spaces create empty tokens; only
            // the first and last tokens and the presence of "HC" are read.
            val cntrAndType = typeAndSize.toString().trim().split(" ")

            if (!cntrAndType.isNullOrEmpty()) {
                findViewById<LinearLayoutCompat>(ResourceIds.emptyContainerInfoLayout).hide()
                val containerSize = cntrAndType.first().replace("'", "")
                preselectedType = cntrAndType.last()

                // Check if this is a high cube container
                val isHighCube = cntrAndType.contains("HC")
                // Checking the box here fires the checkbox listener, which clears preselectedType
                // when the checked state actually changes.
                if (isHighCube) {
                    findViewById<AppCompatCheckBox>(ResourceIds.ckConTypeHC)
                        .isChecked = true
                }

                // Update size radio buttons based on current container types
                updateSizeRadioButtons()

                // Select the appropriate size radio button
                selectSizeRadio(containerSize)

                // The visibility set here is provisional. The block after refreshContainerTypes
                // sets the final state, because the refresh itself shows the type list and calls
                // onCancel.
                if (!container.containerNumber.isNullOrEmpty()) {
                    findViewById<LinearLayoutCompat>(ResourceIds.linearContainerInfo).hide()
                    findViewById<LinearLayoutCompat>(ResourceIds.emptyContainerInfoLayout).makeVisible()
                } else {
                    findViewById<LinearLayoutCompat>(ResourceIds.linearContainerInfo).makeVisible()
                }

                // Refresh container types based on current selections
                refreshContainerTypes()

                // After refreshing, update layout visibility
                if (container.containerNumber.isNullOrEmpty()) {
                    // Final state: with no stored number, the container info section is hidden and
                    // the empty-state layout shown; with a number, the reverse.
                    findViewById<LinearLayoutCompat>(ResourceIds.linearContainerInfo).hide()
                    findViewById<LinearLayoutCompat>(ResourceIds.emptyContainerInfoLayout).makeVisible()
                } else {
                    findViewById<LinearLayoutCompat>(ResourceIds.linearContainerInfo).makeVisible()
                    findViewById<LinearLayoutCompat>(ResourceIds.emptyContainerInfoLayout).hide()
                }
            }
        } else {
            findViewById<LinearLayoutCompat>(ResourceIds.emptyContainerInfoLayout).makeVisible()
        }
    }

    /**
     * Runs each time the type list arrives, in this order: size flags, size radios, initial size,
     * high-cube card, listeners, type refresh, then binding of the job. Binding comes last so that
     * stored size, type and number override the defaults chosen here.
     */
    private fun setupContainerTypes() {
        if (containerTypes.isNotEmpty()) {
            // Check available types and enable/disable corresponding buttons
            val hasHighCube = containerTypes.any { it.highCube }
            // These flags are recomputed from the filtered list each time, so a size missing from
            // a later list is disabled by updateSizeRadioButtons.
            hasTwentyFootType = containerTypes.any { it.size == 20 }
            hasFortyFootType = containerTypes.any { it.size == 40 }
            hasFortyFiveFootType = containerTypes.any { it.size == 45 }

            // Update size radio buttons based on available types
            updateSizeRadioButtons()

            // Set initial selected size if any type is marked as selected
            if (containerTypes.any { it.isSelected == true }) {
                // This local selectedType shadows the String field of the same name; the field is
                // not changed here. The size is unwrapped with !!, which is safe because the any
                // check above guarantees a match.
                val selectedType = containerTypes.firstOrNull { it.isSelected == true }
                selectedContainerSize = selectedType?.size!!
                selectSizeRadio(selectedContainerSize.toString())
            } else {
                // Fallback to first available type
                selectSizeRadio(null)
            }

            // Set high cube checkbox
            if (hasHighCube) {
                // The high-cube card is enabled when any type is high cube. If that type is the
                // only one in the list, the box is checked and locked; otherwise the user may
                // toggle it.
                findViewById<CardView>(ResourceIds.cardHC).restoreAndEnable()
                if (containerTypes.size == 1) {
                    setHighCubeChecked(true)
                } else {
                    findViewById<AppCompatCheckBox>(ResourceIds.ckConTypeHC).enable()
                }
            } else {
                // With no high-cube types, the box is unchecked and locked, so the filter never
                // asks for high-cube entries.
                setHighCubeChecked(false)
            }

            // Content type radio buttons only refresh the submit button
            findViewById<AppCompatRadioButton>(
                ResourceIds.rdContentTypeZero
            ).setOnClickListener {
                updateSubmitButtonState()
            }
            findViewById<AppCompatRadioButton>(
                ResourceIds.rdContentTypeOne
            ).setOnClickListener {
                updateSubmitButtonState()
            }

            // Add listeners for size radio button changes
            findViewById<AppCompatRadioButton>(ResourceIds.rdTwenty).setOnClickListener {
                // Each size tap stores the new size and refilters. resetTypeSelection clears
                // preselectedType first, so a user's change drops the type taken from stored data.
                selectedContainerSize = 20
                resetTypeSelection()
            }
            findViewById<MaterialRadioButton>(ResourceIds.rdForty).setOnClickListener {
                selectedContainerSize = 40
                resetTypeSelection()
            }
            findViewById<AppCompatRadioButton>(ResourceIds.rdFortyFive).setOnClickListener {
                selectedContainerSize = 45
                resetTypeSelection()
            }

            // Refresh container types with the selected size
            refreshContainerTypes()
            // Only bind job detail if it's been initialized
            if (this::jobDetail.isInitialized) {
                // Binding only happens once the job has loaded. When the job item arrives after
                // the types, its observer requests the container data again, which leads back
                // here.
                bindJobDetail(jobDetail)
            } else {
                clearContainerInfo()
            }
        } else {
            clearContainerInfo()
        }
    }

    /**
     * Enables each size radio whose size exists in the current type list. A missing size is
     * unchecked and dimmed. The flags must be set before this runs.
     */
    private fun updateSizeRadioButtons() {
        // Update 20ft radio button
        findViewById<AppCompatRadioButton>(ResourceIds.rdTwenty).apply {
            if (hasTwentyFootType) {
                this.restoreAndEnable()
            } else {
                this.uncheckAndDim()
            }
        }

        // Update 40ft radio button
        findViewById<MaterialRadioButton>(ResourceIds.rdForty).apply {
            if (hasFortyFootType) {
                this.restoreAndEnable()
            } else {
                this.uncheckAndDim()
            }
        }

        // Update 45ft radio button
        findViewById<AppCompatRadioButton>(ResourceIds.rdFortyFive).apply {
            if (hasFortyFiveFootType) {
                this.restoreAndEnable()
            } else {
                this.uncheckAndDim()
            }
        }
    }

    /**
     * Starts recognition with the prepared intent and swaps the mic icon for the animation. The
     * field is cleared and given the listening hint; the recognition listener writes the result.
     */
    private fun startListening() {
        speechRecognizer.startListening(speechIntent)
        findViewById<ImageView>(
                ResourceIds.ivMic
            ).makeInvisible()
        findViewById<LottieAnimationView>(ResourceIds.speechLoading).makeVisible()
        findViewById<LottieAnimationView>(ResourceIds.speechLoading).playAnimation()
        // Clearing the text goes through the watcher, whose empty branch hides the error label.
        findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).apply {
            setText("")
            hint = getString(R.string.speech_to_text_listening)
        }
    }

    // — Region: Input Setup —
    private fun setupViews() {
        // This adapter reports taps through onSelect and is laid out as a vertical staggered grid
        // of three columns. The 1 passed to StaggeredGridLayoutManager is its VERTICAL constant.
        typeAdapter =
            ContainerTypeAdapter(
                requireContext(),
                this@ContainerCollectionFragment
            )
        findViewById<RecyclerView>(
            ResourceIds.recycler_container_type
        ).layoutManager = StaggeredGridLayoutManager(3, 1)
        findViewById<RecyclerView>(ResourceIds.recycler_container_type).adapter = typeAdapter

        // With no item animator, the full refresh in refreshContainerTypes redraws the selection
        // with no change animation.
        findViewById<RecyclerView>(ResourceIds.recycler_container_type).itemAnimator = null

        // Number and seal input are forced to upper case as typed. The number filter also
        // upper-cases text set in code, such as speech results.
        findViewById<MyAutoCompleteTextView>(
            ResourceIds.et_container_info_container_no
        ).filters = arrayOf(InputFilter.AllCaps())
        findViewById<AppCompatEditText>(ResourceIds.et_container_info_seal_number).filters =
            arrayOf(InputFilter.AllCaps())

        // A dropdown pick writes the chosen container's number into the field. The watcher then
        // validates it and starts the lookup.
        findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).setOnItemClickListener {
            adapterView,
            _,
            position,
            _
            ->
            val container = adapterView.adapter.getItem(position) as ManifestContainerEntity
            findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).setText(
                container.containerNumber
            )
        }

        // An analytics event is sent each time the number field loses focus.
        findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                analyticsTracker?.track("containerinfo_click_textfield")
            }
        }

        // Tapping the mic sends an analytics event first. Without the record-audio permission, an
        // explanation dialog is shown and the permission is requested only after the user
        // confirms. Listening starts once every requested permission is granted.
        findViewById<ImageView>(ResourceIds.ivMic).setOnClickListener {
            analyticsTracker?.track("containerinfo_click_mic")

            if (!PermissionChecker.hasPermissions(
                    requireContext(),
                    arrayOf(RECORD_AUDIO)
                )
            ) {
                DialogUtils.createAlertDialogWithMessage(
                    requireActivity(),
                    getString(
                        R.string.speech_to_text_record_audio_permission_title
                    ),
                    getString(
                        R.string.speech_to_text_record_audio_permission_message
                    ),
                    R.string.action_okay,
                    { dialog, _ ->
                        dialog.dismiss()
                        requireActivity().requestPermissions(arrayOf(RECORD_AUDIO)) {
                            setAllGrantedCallback { startListening() }
                            // The rationale and denied-with-rationale callbacks are empty, so a
                            // refusal simply leaves the mic idle.
                            setRationaleCallback { }
                            setDeniedWithRationaleCallback { }
                        }
                    }
                )
            } else {
                startListening()
            }
        }

        // Tapping the animation stops listening and restores the mic icon and an empty hint. The
        // field text is left as it is.
        findViewById<LottieAnimationView>(ResourceIds.speechLoading).setOnClickListener {
            speechRecognizer.stopListening()
            findViewById<LottieAnimationView>(
                ResourceIds.speechLoading
            ).cancelAnimation()
            findViewById<LottieAnimationView>(
                    ResourceIds.speechLoading
                ).makeInvisible()
            findViewById<ImageView>(ResourceIds.ivMic).makeVisible()
            findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).hint = ""
        }
    }

    private fun initSpeechRecognizer() {
        // Runs in onCreate so the recognizer and its listener exist before the mic can be tapped.
        // The intent asks for free-form recognition in the device's default language tag.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(requireContext())
        speechIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
        speechRecognizer.setRecognitionListener(
            object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle) {}

                // Clears the field again when speech actually begins, so text typed between the
                // tap and speech does not remain.
                override fun onBeginningOfSpeech() {
                    findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).apply {
                        setText("")
                        hint = getString(R.string.speech_to_text_listening)
                    }
                }

                override fun onRmsChanged(rmsdB: Float) {}

                override fun onBufferReceived(buffer: ByteArray) {}

                override fun onEndOfSpeech() {}

                // On any recognition error code, the mic UI is restored and both hint and text are
                // cleared. speechResult keeps its earlier value.
                override fun onError(error: Int) {
                    findViewById<LottieAnimationView>(
                        ResourceIds.speechLoading
                    ).cancelAnimation()
                    findViewById<LottieAnimationView>(
                        ResourceIds.speechLoading
                    ).makeInvisible()
                    findViewById<ImageView>(ResourceIds.ivMic).makeVisible()
                    findViewById<MyAutoCompleteTextView>(
                        ResourceIds.et_container_info_container_no
                    ).hint = ""
                    findViewById<MyAutoCompleteTextView>(
                        ResourceIds.et_container_info_container_no
                    ).setText("")
                }

                // Uses the first hypothesis in the recognition results. The !! means a results
                // bundle without that list throws.
                override fun onResults(results: Bundle) {
                    findViewById<LottieAnimationView>(
                        ResourceIds.speechLoading
                    ).cancelAnimation()
                    findViewById<LottieAnimationView>(
                            ResourceIds.speechLoading
                        ).makeInvisible()
                    findViewById<ImageView>(ResourceIds.ivMic).makeVisible()
                    val matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)!!
                    findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).apply {
                        hint = ""
                        // Cleans the spoken text before use. For example, " abcu 123 4567" becomes
                        // "ABCU1234567". The cleaned text is stored in speechResult and then set
                        // in the field, where the watcher checks it and may start a lookup.
                        setText(
                            matches[0].trim().replace(" ", "").uppercase(Locale.ROOT).also {
                                speechResult = it
                            }
                        )
                    }
                }

                override fun onPartialResults(results: Bundle) {}

                override fun onEvent(
                    eventType: Int,
                    params: Bundle
                ) {}
            }
        )
    }

    // Log voice input analytics
    private fun logVoiceInput() {
        // Logs only after speech has produced text. Both update outcomes call this, so each submit
        // attempt after speech sends one entry.
        if (speechResult.isNotEmpty()) {
            val enterContainerNo = findViewById<MyAutoCompleteTextView>(
                ResourceIds.et_container_info_container_no
            ).text.toString().trim()

            // The stored driver profile is unwrapped with !!, so this assumes a profile exists
            // whenever voice input was used.
            val profile = userManager.driverProfile!!
            // The OS release string goes in the device-id slot, next to the model and the system
            // language code.
            val deviceId = Build.VERSION.RELEASE
            val model = Build.MODEL
            val systemLanguage = Locale.getDefault().language

            // The last field is the number actually in the form, sent only when it differs from
            // the recognized text, else empty. For example, speech "ABCU1234567" corrected to
            // "ABCU1234568" sends the corrected value; an unedited result sends "".
            val userInput =
                LogContainerVoiceInputBody(
                    profile.userId,
                    "Android",
                    deviceId,
                    model,
                    systemLanguage,
                    speechResult,
                    enterContainerNo.takeIf { it != speechResult } ?: ""
                )

            // Sent through the view model; no result of this call is observed in this class.
            viewModel.logVoiceInput(userInput)
        }
    }

    // — Region: Job Updates & Validation —
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshContainerTypes() {
        // Rebuilds the type list for the current size and HC state and picks which entry to
        // highlight. The choice is recorded in selectedTypeIndex and selectedType, which submit
        // and the enable check read.
        findViewById<RecyclerView>(ResourceIds.recycler_container_type).makeVisible()

        // Filter types based on size and the high cube checkbox
        val filteredTypes =
            filterContainersBySize(
                containerTypes,
                selectedContainerSize,
                findViewById<AppCompatCheckBox>(ResourceIds.ckConTypeHC).isChecked
            )

        // Clear previous selection
        if (typeAdapter.itemCount > 0) {
            // Clears the highlight at the old index before the new list is submitted. An empty
            // adapter needs no clearing.
            typeAdapter.clearSelection(selectedTypeIndex)
        }

        if (filteredTypes.isNotEmpty()) {
            // A stored type is matched by its type code. For example, a filtered list with codes
            // GP and RF and a stored type RF gives index 1. With no match, selectedTypeIndex
            // becomes -1 and selectedType becomes "".
            if (preselectedType.isNotEmpty()) {
                // If there's a preselected type, find and select it
                selectedTypeIndex = -1
                for (i in 0 until (filteredTypes.size)) {
                    if (preselectedType == filteredTypes.get(i).type) {
                        selectedTypeIndex = i
                        break
                    }
                }
                if (selectedTypeIndex != -1) {
                    filteredTypes.get(selectedTypeIndex).isSelected = true
                    selectedType = filteredTypes.get(selectedTypeIndex).type.orEmpty()
                    typeAdapter.selectPosition(selectedTypeIndex, false)
                } else {
                    selectedType = ""
                }
            } else {
                // With no stored type, a single remaining entry is selected automatically at index
                // 0.
                if (filteredTypes.size == 1) {
                    // If only one option available, select it automatically
                    filteredTypes[0].isSelected = true
                    selectedType = filteredTypes[0].type.orEmpty()
                    typeAdapter.selectPosition(0, false)

                    selectedTypeIndex = 0
                } else {
                    // If no preselected type and multiple options, check for isSelected
                    if (!isDoubleMount()) {
                        // Among several entries on a single-mount job, the first one the server
                        // marked as selected is used. indexOfFirst returns -1 when none is marked,
                        // and nothing is then highlighted.
                        selectedTypeIndex =
                            filteredTypes.indexOfFirst {
                                it.isSelected == true
                            }
                        if (selectedTypeIndex != -1) {
                            selectedType = filteredTypes.get(selectedTypeIndex).type.orEmpty()
                            typeAdapter.selectPosition(selectedTypeIndex, false)
                        }
                    } else {
                        // For double-mounted jobs with several choices, nothing is preselected, so
                        // the driver has to pick a type.
                        selectedTypeIndex = -1
                        selectedType = ""
                    }
                }
            }
        } else {
            // An empty filtered list clears the type code but leaves selectedTypeIndex at its
            // previous value.
            selectedType = ""
        }

        // The list is submitted and then fully redrawn, so the selectPosition calls above appear
        // on screen even when the list contents are unchanged.
        typeAdapter.submitList(filteredTypes)
        typeAdapter.notifyDataSetChanged()
        // Calls the base fragment's onCancel hook after every refresh, the same call the updating
        // observer makes when an update ends.
        onCancel()
    }

    /**
     * Used when the user changes the size or the HC box, so the refilter ignores the type taken
     * from stored job data.
     */
    private fun resetTypeSelection() {
        preselectedType = ""
        refreshContainerTypes()
    }

    /**
     * Collects the form into one updateContainers call. The entered values always go into the
     * positions for the slot being edited, and the stored values of the other slot fill the
     * remaining positions. Tare weight and type id come from the lookup summary when it is
     * showing, otherwise from the manual fields.
     */
    private fun submitContainerInfo() {
        val enterContainerNo =
            findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).text.toString().trim()
        val enterSerialNo = findViewById<AppCompatEditText>(ResourceIds.et_container_info_seal_number).text.toString().trim()
        val enterTareWeight =
            if (findViewById<View>(ResourceIds.containerInfoResultView).visibility == VISIBLE) {
                tareWeightText
            } else {
                findViewById<AppCompatEditText>(ResourceIds.et_container_info_tare_weight_number).text.toString()
            }

        // Builds the name of the chosen type for lookup. For example, size 40, HC checked and type
        // GP give "40' HC GP". The same size and type without HC give "40' GP".
        val containerTypeAndSize =
            "$selectedContainerSize' ${(
                        if (findViewById<AppCompatCheckBox>(
                                ResourceIds.ckConTypeHC
                            ).isChecked
                        ) {
                            "HC "
                        } else {
                            ""
                        }
                    )}$selectedType"

        // With the summary showing, the looked-up containerId is sent. Otherwise the first type
        // whose name equals the built string supplies the id; no match gives null, which is sent
        // as -1.
        val enterContainerTypeAndSizeId =
            if (findViewById<View>(ResourceIds.containerInfoResultView).visibility == VISIBLE) {
                containerId
            } else {
                // Find the matching container type from the full list
                containerTypes.firstOrNull {
                    containerTypeAndSize == it.name
                }?.let {
                    it.id
                }
            }

        // Content type is sent only when the arguments require it: 0 when the zero radio is
        // checked, 1 otherwise, and null when not required.
        val enterContainerContentType =
            if (isContentRequired()) {
                if (findViewById<AppCompatRadioButton>(
                        ResourceIds.rdContentTypeZero
                    ).isChecked
                ) {
                    0
                } else {
                    1
                }
            } else {
                null
            }

        // With a quantity of 1, slot one is edited. For a double-mounted job, slot two's type id,
        // number, seal, tare and content are resent from stored index 1; for a single-mounted job
        // they are sent as 0 or null and the mount flag as false.
        if (getContainerQty() == 1) {
            if (this::jobDetail.isInitialized && jobDetail.isDoubleMount) {
                // A missing type id becomes -1 and the stored tare weight is parsed, with
                // non-numeric text read as 0 by parseIntOrZero.
                val enterCntrTypeSizeId1 = jobDetail.containers?.get(1)?.containerTypeAndSizeId ?: -1
                val enterContainerNo1 = jobDetail.containers?.get(1)?.containerNumber?.toString()
                val enterSealNo1 = jobDetail.containers?.get(1)?.sealNumber?.toString()
                val enterTW1 = parseIntOrZero(jobDetail.containers?.get(1)?.tareWeight)
                val enterTW2 = parseIntOrZero(enterTareWeight)
                val containerContentType1 = jobDetail.containers?.get(1)?.containerContentType

                viewModel.updateContainers(
                    getJobId(),
                    true,
                    enterContainerTypeAndSizeId ?: -1,
                    enterContainerNo,
                    enterCntrTypeSizeId1,
                    enterContainerNo1,
                    getTrailerNo(),
                    null,
                    enterSerialNo,
                    enterSealNo1,
                    enterTW2,
                    enterTW1,
                    firstSlotOverride,
                    secondSlotOverride,
                    enterContainerContentType,
                    containerContentType1
                )
            } else {
                viewModel.updateContainers(
                    getJobId(),
                    false,
                    enterContainerTypeAndSizeId ?: -1,
                    enterContainerNo,
                    0,
                    null,
                    getTrailerNo(),
                    null,
                    enterSerialNo,
                    null,
                    parseIntOrZero(enterTareWeight),
                    0,
                    firstSlotOverride,
                    secondSlotOverride,
                    enterContainerContentType,
                    null
                )
            }
        } else {
            // With any other quantity, slot two is edited and slot one's stored values come from
            // index 0. Without a loaded job nothing is sent.
            if (this@ContainerCollectionFragment::jobDetail.isInitialized) {
                if (jobDetail.isDoubleMount) {
                    val enterCntrTypeSizeId1 = jobDetail.containers?.get(0)?.containerTypeAndSizeId ?: -1
                    val enterContainerNo1 = jobDetail.containers?.get(0)?.containerNumber?.toString() ?: ""
                    val enterSealNo1 = jobDetail.containers?.get(0)?.sealNumber?.toString() ?: ""
                    val enterTW1 = parseIntOrZero(jobDetail.containers?.get(0)?.tareWeight)
                    val enterCntrTypeSizeId2 = enterContainerTypeAndSizeId ?: -1
                    // Slot two's seal and tare use the typed values only when index 1 says the
                    // driver reports them; otherwise its stored values are resent. Both flags are
                    // unwrapped with !!.
                    val enterSealNo2 =
                        if (jobDetail.containers?.get(1)?.isDriverToReportSealNumber!!) {
                            enterSerialNo
                        } else {
                            jobDetail.containers?.get(1)?.sealNumber?.toString()
                        }
                    val enterTW2 =
                        if (jobDetail.containers?.get(1)?.isDriverToReportTareWeight!!) {
                            parseIntOrZero(enterTareWeight)
                        } else {
                            parseIntOrZero(jobDetail.containers?.get(1)?.tareWeight)
                        }

                    viewModel.updateContainers(
                        getJobId(),
                        true,
                        enterCntrTypeSizeId1,
                        enterContainerNo1,
                        enterCntrTypeSizeId2,
                        enterContainerNo,
                        getTrailerNo(),
                        null,
                        enterSealNo1,
                        enterSealNo2,
                        enterTW1,
                        enterTW2,
                        firstSlotOverride,
                        secondSlotOverride,
                        null,
                        enterContainerContentType
                    )
                } else {
                    // For a single-mounted job with a quantity above 1, the stored values of index
                    // 0 fill slot one, and missing number and seal become empty strings.
                    val containers = jobDetail.containers
                    val enterCntrTypeSizeId = containers?.get(0)?.containerTypeAndSizeId ?: -1
                    val enterContainerNo1 = containers?.get(0)?.containerNumber?.toString() ?: ""
                    val enterSealNo1 = containers?.get(0)?.sealNumber?.toString() ?: ""
                    val enterTW1 = parseIntOrZero(containers?.get(0)?.tareWeight)
                    val enterCntrTypeSizeId2 = enterContainerTypeAndSizeId ?: -1
                    val enterTW2 = parseIntOrZero(enterTareWeight)
                    // The two calls differ only in where the content type goes. When index 0 has a
                    // stored number, the entered content type is sent in the last position.
                    // Otherwise it is sent in the second-to-last position and the last is null.
                    if (!containers.isNullOrEmpty() && !containers[0]?.containerNumber.isNullOrEmpty()) {
                        viewModel.updateContainers(
                            getJobId(),
                            true,
                            enterCntrTypeSizeId,
                            enterContainerNo1,
                            enterCntrTypeSizeId2,
                            enterContainerNo,
                            getTrailerNo(),
                            null,
                            enterSealNo1,
                            enterSerialNo,
                            enterTW1,
                            enterTW2,
                            firstSlotOverride,
                            secondSlotOverride,
                            null,
                            enterContainerContentType
                        )
                    } else {
                        viewModel.updateContainers(
                            getJobId(),
                            true,
                            enterCntrTypeSizeId,
                            enterContainerNo1,
                            enterCntrTypeSizeId2,
                            enterContainerNo,
                            getTrailerNo(),
                            null,
                            enterSealNo1,
                            enterSerialNo,
                            enterTW1,
                            enterTW2,
                            firstSlotOverride,
                            secondSlotOverride,
                            enterContainerContentType,
                            null
                        )
                    }
                }
            }
        }
    }

    /**
     * Recomputes whether submit is enabled from the fields, the selected type, the visible summary
     * and the stored-value flags. Callers include the watchers, content radios, HC changes, type
     * taps and bindJobDetail.
     */
    private fun updateSubmitButtonState() {
        val btnSubmit = findViewById<AppCompatButton>(ResourceIds.bt_container_info_update)
        val isFormValid =
            if (isBroadcastJob()) {
                // Broadcast jobs need only a non-empty number field, or the optional-number flag.
                !findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).text.isNullOrEmpty() ||
                    isContainerNumberOptional
            } else {
                // The content check passes when content is not required, or when either content
                // radio is checked.
                val isContentTypeSelected =
                    !isContentRequired() ||
                        findViewById<AppCompatRadioButton>(ResourceIds.rdContentTypeZero).isChecked ||
                        findViewById<AppCompatRadioButton>(ResourceIds.rdContentTypeOne).isChecked
                // With content settled, a type chosen, the summary showing and its tare label
                // filled, only the number and the seal are checked. A stored read-only seal stands
                // in for an empty seal field.
                if (isContentTypeSelected && selectedTypeIndex != -1 &&
                    findViewById<View>(
                        ResourceIds.containerInfoResultView
                    ).visibility == VISIBLE &&
                    !findViewById<AppCompatTextView>(ResourceIds.tvContainerTareWeight).text.isNullOrEmpty()
                ) {
                    (
                        !findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).text.isNullOrEmpty() ||
                            isContainerNumberOptional
                        ) &&
                        (
                            !findViewById<AppCompatEditText>(ResourceIds.et_container_info_seal_number).text.isNullOrEmpty() ||
                                hasSealNumber
                            )
                } else {
                    (
                        isContentTypeSelected && selectedTypeIndex != -1 &&
                            !findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).text.isNullOrEmpty() ||
                            isContainerNumberOptional
                        ) &&
                        (
                            !findViewById<AppCompatEditText>(ResourceIds.et_container_info_seal_number).text.isNullOrEmpty() ||
                                hasSealNumber
                            ) &&
                        (
                            !findViewById<AppCompatEditText>(ResourceIds.et_container_info_tare_weight_number).text.isNullOrEmpty() ||
                                hasTareWeight
                            )
                }
            }

        // The else branch above groups by precedence: && binds tighter than ||, so the
        // optional-number flag alone satisfies its first part. For example, a manual entry with a
        // type and number, an empty seal field, hasSealNumber true, an empty tare field and
        // hasTareWeight false leaves the button disabled.
        btnSubmit.isEnabled = isFormValid
    }

    /**
     * Fixed rules for the non-double-mount path with several containers. Number and seal are
     * always required. Tare weight is required only when the summary is hidden. Size and type are
     * required when the summary is hidden and the job says the driver reports the type. Every
     * failed field shows its error label.
     */
    private fun validateInput(): Boolean {
        // Validate container number
        if (findViewById<MyAutoCompleteTextView>(ResourceIds.et_container_info_container_no).text.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(ResourceIds.tvContainerErrorLabel).makeVisible()
            findViewById<AppCompatTextView>(ResourceIds.tvContainerErrorLabel).text =
                getString(
                    R.string.container_numer_required
                )
        } else {
            findViewById<AppCompatTextView>(ResourceIds.tvContainerErrorLabel).hide()
        }

        // Validate serial number
        val isSerialValid =
            !findViewById<AppCompatEditText>(ResourceIds.et_container_info_seal_number).text.isNullOrEmpty()
        // Checks the seal field a second time only to toggle its label; the validity result was
        // captured just above.
        if (findViewById<AppCompatEditText>(ResourceIds.et_container_info_seal_number).text.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(ResourceIds.tv_container_info_seal_error).makeVisible()
            findViewById<AppCompatTextView>(ResourceIds.tv_container_info_seal_error).text =
                getString(
                    R.string.serial_number_required
                )
        } else {
            findViewById<AppCompatTextView>(ResourceIds.tv_container_info_seal_error).hide()
        }
        // Validate tare weight
        val isTareWeightValid =
            findViewById<View>(ResourceIds.containerInfoResultView).visibility == VISIBLE ||
                !findViewById<AppCompatEditText>(
                    ResourceIds.et_container_info_tare_weight_number
                ).text
                    .isNullOrEmpty()
        // With the summary showing, the tare field is neither checked nor flagged, because submit
        // uses the looked-up weight.
        if (findViewById<View>(ResourceIds.containerInfoResultView).visibility != VISIBLE) {
            if (findViewById<AppCompatEditText>(ResourceIds.et_container_info_tare_weight_number).text.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(ResourceIds.tv_container_info_tare_weight_error).makeVisible()
                findViewById<AppCompatTextView>(ResourceIds.tv_container_info_tare_weight_error).text =
                    getString(
                        R.string.tare_weight_required
                    )
            } else {
                findViewById<AppCompatTextView>(ResourceIds.tv_container_info_tare_weight_error).hide()
            }
        }
        // Validate container type and size
        var isTypeValid = true
        // The size and type rule reads jobDetail directly. That is possible because the submit
        // click returns early until the job has loaded.
        if (findViewById<View>(ResourceIds.containerInfoResultView).visibility != VISIBLE &&
            jobDetail.isDriverToReportContainerType
        ) {
            // The alert appears whenever the size is 0 or the type code is empty, and validation
            // then fails.
            if (!(selectedContainerSize != 0 && selectedType.isNotEmpty())) {
                DialogUtils.createAlertDialogWithMessage(
                    requireActivity(),
                    "Container Info",
                    "Please select container size and type",
                    R.string.action_okay
                )
            }

            // Set isTypeValid based on whether both size and type are selected
            isTypeValid = selectedContainerSize != 0 && selectedType.isNotEmpty()
        }
        // Return final validation state
        return if (findViewById<View>(ResourceIds.containerInfoResultView).visibility == VISIBLE) {
            // When container info section is visible, check only required fields
            isTypeValid &&
                !findViewById<MyAutoCompleteTextView>(
                    ResourceIds.et_container_info_container_no
                ).text
                    .isNullOrEmpty() &&
                isSerialValid
        } else {
            // When container info section is hidden, the tare weight is required too
            isTypeValid &&
                !findViewById<MyAutoCompleteTextView>(
                    ResourceIds.et_container_info_container_no
                ).text
                    .isNullOrEmpty() &&
                isSerialValid &&
                isTareWeightValid
        }
    }

    /**
     * Removes this fragment through the activity's fragment manager and asks the job-details
     * activity instance to show its details view. That instance is skipped when it is null.
     */
    private fun dismissScreen() {
        requireActivity().supportFragmentManager.beginTransaction()
            .remove(this)
            .commit()
        NewJobDetailsActivity.activeInstance?.showJobDetailsView()
    }

    /**
     * Validates the form against the flags of one stored container. Each field is required only
     * when that container says the driver reports it. A null container passes the number, seal and
     * tare checks and is held only to the size and type rule.
     */
    private fun validateContainer(container: ContainerNumberEntity?): Boolean {
        // Validate container number
        val isContainerValid =
            if (container?.isDriverToReportContainerNumber == true) {
                if (findViewById<MyAutoCompleteTextView>(
                        ResourceIds.et_container_info_container_no
                    ).text.isNullOrEmpty()
                ) {
                    findViewById<AppCompatTextView>(ResourceIds.tvContainerErrorLabel).makeVisible()
                    findViewById<AppCompatTextView>(ResourceIds.tvContainerErrorLabel).text =
                        getString(
                            R.string.container_numer_required
                        )
                } else {
                    findViewById<AppCompatTextView>(ResourceIds.tvContainerErrorLabel).hide()
                }
                !findViewById<MyAutoCompleteTextView>(
                    ResourceIds.et_container_info_container_no
                ).text
                    .isNullOrEmpty()
            } else {
                true
            }

        // Validate serial number
        val isSerialValid =
            if (container?.isDriverToReportSealNumber == true) {
                if (findViewById<AppCompatEditText>(
                        ResourceIds.et_container_info_seal_number
                    ).text.isNullOrEmpty()
                ) {
                    findViewById<AppCompatTextView>(ResourceIds.tv_container_info_seal_error).makeVisible()
                    findViewById<AppCompatTextView>(ResourceIds.tv_container_info_seal_error).text =
                        getString(
                            R.string.serial_number_required
                        )
                } else {
                    findViewById<AppCompatTextView>(ResourceIds.tv_container_info_seal_error).hide()
                }
                !findViewById<AppCompatEditText>(ResourceIds.et_container_info_seal_number).text.isNullOrEmpty()
            } else {
                // An unreported seal always passes here, even when the seal field is empty.
                true
            }

        // Validate tare weight
        val isTareWeightValid =
            if (findViewById<View>(
                    ResourceIds.containerInfoResultView
                ).visibility == VISIBLE ||
                container?.isDriverToReportTareWeight != true
            ) {
                // The tare weight is required only when the summary is hidden and the container
                // marks tare as driver-reported. For example, a container with that flag set, no
                // summary and an empty field fails and shows the tare error.
                true
            } else {
                if (findViewById<AppCompatEditText>(
                        ResourceIds.et_container_info_tare_weight_number
                    ).text.isNullOrEmpty()
                ) {
                    findViewById<AppCompatTextView>(ResourceIds.tv_container_info_tare_weight_error).makeVisible()
                    findViewById<AppCompatTextView>(ResourceIds.tv_container_info_tare_weight_error).text =
                        getString(
                            R.string.tare_weight_required
                        )
                } else {
                    findViewById<AppCompatTextView>(ResourceIds.tv_container_info_tare_weight_error).hide()
                }
                !findViewById<AppCompatEditText>(
                    ResourceIds.et_container_info_tare_weight_number
                ).text
                    .isNullOrEmpty()
            }

        // Validate container type and size
        var isTypeValid = true
        // Same size and type rule as validateInput. It reads the job-level flag rather than the
        // container's flags.
        if (findViewById<View>(ResourceIds.containerInfoResultView).visibility != VISIBLE &&
            jobDetail.isDriverToReportContainerType
        ) {
            if (!(selectedContainerSize != 0 && selectedType.isNotEmpty())) {
                DialogUtils.createAlertDialogWithMessage(
                    requireActivity(),
                    "Container Info",
                    "Please select container size and type",
                    R.string.action_okay
                )
            }

            // Set isTypeValid based on whether both size and type are selected
            isTypeValid = selectedContainerSize != 0 && selectedType.isNotEmpty()
        }
        // Return final validation state
        return isContainerValid && isSerialValid && isTareWeightValid && isTypeValid
    }

    /**
     * Called by the type adapter on a tap. It records the tapped type and position and re-checks
     * submit; preselectedType is left as it is.
     */
    override fun onSelect(
        container: ContainerTypeEntity,
        position: Int
    ) {
        selectedType = container.type.orEmpty()
        selectedTypeIndex = position
        updateSubmitButtonState()
    }

    /**
     * All view lookups go through requireView, so calling this before onCreateView returns or
     * after the view is destroyed throws IllegalStateException.
     */
    private fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)

    /**
     * Sets the box and then locks both it and its card. Changing the checked state fires the
     * checkbox listener, which resets the type selection.
     */
    private fun setHighCubeChecked(high: Boolean) {
        findViewById<AppCompatCheckBox>(
            ResourceIds.ckConTypeHC
        ).isChecked = high
        findViewById<AppCompatCheckBox>(ResourceIds.ckConTypeHC).disable()
        findViewById<CardView>(ResourceIds.cardHC).dimAndDisable()
    }
}
