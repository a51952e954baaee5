/*
 * Runs a dialog-styled screen where the driver picks a prime mover and a trailer, with both fields
 * prefilled from stored prefs and backed by live search suggestions from MoverSelectionViewModel.
 * Confirm sends the prime mover update. Each prime mover result then triggers the trailer update,
 * and each successful trailer result runs checkAssignmentComplete. That check either closes the
 * screen with a toast or asks whether to force past a "vehicle_already_assigned" conflict. Round
 * flags link these steps. A static listener set by Launcher.show is captured in onCreate and
 * released on destroy, and a LocaleDelegate wraps the context and resources.
 */
package com.zenlenix.hcs.view.activity

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.TrailerResponseEntity
import com.jakewharton.rxbinding3.widget.textChanges
import com.testcity.liuyao.searchablespinner.MyAutoCompleteTextView
import app.common.DialogUtils
import io.zenlenix.thailand.dms.prod.R
import io.reactivex.android.schedulers.AndroidSchedulers
import app.util3.LocaleDelegate
import app.network.UserPrefs
import app.network.deviceId
import app.network.driverName
import app.viewmodel.MoverSelectionViewModel
import javax.inject.Inject

class NoVehicleAssignedDialog : BaseActivity() {

    /**
     * Invoked only from onConfirmClicked, before the prime mover request is sent, not when the
     * screen closes.
     */
    fun interface DismissListener {
        fun onDismiss()
    }

    /**
     * Supplies deviceId and driverName, which prefill the two fields in setupViews.
     */
    @Inject
    lateinit var userManager: UserPrefs

    // Declare the loadingDialog as a class-level variable
    private var loadingDialog: Dialog? = null

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Assigned in onCreate before setupViews, because the text subscriptions made there call the
     * view model straight away.
     */
    private lateinit var viewModel: MoverSelectionViewModel

    /**
     * Trimmed copy of the prime mover field, re-sent by the forced-update handlers; empty when no
     * deviceId is stored.
     */
    private var primeMoverNumber: String = ""
    /**
     * These four flags describe one Confirm round: onConfirmClicked resets them, the update
     * observers set them, and checkAssignmentComplete reads them.
     */
    private var primeMoverAssigned = false
    private var trailerAssigned = false
    private var primeMoverConflict = false
    private var trailerConflict = false
    /**
     * Null for a normal round, true only after "update both" is confirmed; it is passed to
     * updateTrailer when the next prime mover result arrives.
     */
    private var forceUpdate: Boolean? = null
    /**
     * "None" means no trailer and is sent as null; "Linked" is sent as is.
     */
    private var trailerNumber: String? = null

    private lateinit var trailerAdapter: ArrayAdapter<String>
    private lateinit var primeMoverAdapter: ArrayAdapter<String>

    /**
     * Suggestion results open the dropdown only for the field that currently has focus.
     */
    private var trailerFocused = false
    private var primeMoverFocused = false

    /**
     * These lists are reused across searches: cleared and refilled, then wrapped in a new adapter.
     */
    private var trailerSuggestions = ArrayList<String>()
    private var primeMoverSuggestions = ArrayList<String>()

    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Memoises findViewById per id; a null lookup is not stored, so a missing view is looked up
     * again on every call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    private fun setupViews() {
        (findCachedView(ResourceIds.etPrimeMoverList) as MyAutoCompleteTextView).clearFocus()
        (findCachedView(ResourceIds.etTrailerList) as AutoCompleteTextView).clearFocus()

        // The title is replaced only when a non-empty "title" extra was passed, as Launcher.show
        // does.
        if (!intent.getStringExtra("title")
                .isNullOrEmpty()
        ) (findCachedView(ResourceIds.tvTitle) as AppCompatTextView).setText(
            intent.getStringExtra(
                "title"
            )
        )

        (findCachedView(ResourceIds.etTrailerList) as AutoCompleteTextView?)?.textChanges()
            ?.doOnError(::ignoreTrailerError)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(::onTrailerTextChanged)

        (findCachedView(ResourceIds.etTrailerList) as AutoCompleteTextView).setOnFocusChangeListener(::onTrailerFocusChanged)

        (findCachedView(ResourceIds.etPrimeMoverList) as MyAutoCompleteTextView?)?.textChanges()
            ?.doOnError(::ignorePrimeMoverError)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(::onPrimeMoverTextChanged)

        (findCachedView(ResourceIds.etPrimeMoverList) as MyAutoCompleteTextView).setOnFocusChangeListener(::onPrimeMoverFocusChanged)

        // RxBinding's textChanges emits the current text on subscribe, so each field runs a search
        // on subscription and again when setText below fills it.
        primeMoverNumber = userManager.deviceId ?: ""
        val driverName = userManager.driverName
        // Maps the stored driverName: null gives "None", any casing of "linked" gives "Linked",
        // and any other value is used unchanged, e.g. "LINKED" becomes "Linked".
        trailerNumber = if (driverName == null) {
            "None"
        } else if (!driverName.equals("Linked", true)) {
            userManager.driverName
        } else {
            "Linked"
        }
        (findCachedView(ResourceIds.etPrimeMoverList) as MyAutoCompleteTextView).setText(primeMoverNumber)
        (findCachedView(ResourceIds.etTrailerList) as AutoCompleteTextView).setText(trailerNumber)

        (findCachedView(ResourceIds.btnConfirm) as AppCompatButton).setOnClickListener(::onConfirmClicked)

        (findCachedView(ResourceIds.tvCancel) as TextView).setOnClickListener(::onCloseClicked)
    }

    /**
     * No-op callbacks handed to doOnError in setupViews.
     */
    private fun ignoreTrailerError(error: Throwable) {
    }

    private fun ignorePrimeMoverError(error: Throwable) {
    }

    /**
     * Resets the round flags so an earlier attempt cannot affect this one; only the prime mover is
     * sent here, and the trailer follows from the prime mover result observer.
     */
    private fun onConfirmClicked(view: View) {
        primeMoverAssigned = false
        trailerAssigned = false
        primeMoverConflict = false
        trailerConflict = false
        forceUpdate = null
        listener?.onDismiss()
        viewModel.updatePrimeMover((findCachedView(ResourceIds.etPrimeMoverList) as MyAutoCompleteTextView).text.toString(), null)
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    /**
     * Every emission, including each keystroke, stores the trimmed text, re-checks the button and
     * starts a new trailer search.
     */
    private fun onTrailerTextChanged(text: CharSequence) {
        // Handle trailer text changes
        trailerNumber = text.toString().trim()
        updateConfirmButton()
        viewModel.searchTrailers(text.toString().trim())
    }

    private fun onPrimeMoverTextChanged(text: CharSequence) {
        // Handle prime mover text changes
        primeMoverNumber = text.toString().trim()
        updateConfirmButton()
        viewModel.searchPrimeMovers(text.toString().trim())
    }

    /**
     * Enabled only when both fields hold non-whitespace text, e.g. "  " in either field disables
     * Confirm; the prefilled "None" counts as text.
     */
    private fun updateConfirmButton() {
        (findCachedView(ResourceIds.btnConfirm) as AppCompatButton).isEnabled =
            (findCachedView(ResourceIds.etPrimeMoverList) as MyAutoCompleteTextView).text.isNotBlank() &&
                    (findCachedView(ResourceIds.etTrailerList) as AutoCompleteTextView).text.isNotBlank()
    }

    private fun onTrailerFocusChanged(view: View, hasFocus: Boolean) {
        // Update focus state for trailer
        trailerFocused = hasFocus
    }

    private fun onPrimeMoverFocusChanged(view: View, hasFocus: Boolean) {
        // Update focus state for prime mover
        primeMoverFocused = hasFocus
    }

    private fun observeViewModel() {
        // A null loading value is treated like false and hides the progress dialog.
        viewModel.getLoading().observe(this) { isLoading ->
            if (isLoading == true) showLoading() else hideLoading()
        }

        viewModel.getPrimeMoverSearchResults().observe(this) { response ->
            if (response.status == Status.SUCCESS) {
                // A successful response is expected to carry non-null data; !! throws otherwise.
                val moverList = response.data!! as List<String>
                updatePrimeMoverSuggestions(moverList)
            }
        }

        viewModel.getTrailerSearchResults().observe(this) { response ->
            if (response.status == Status.SUCCESS) {
                val trailerList = response.data!! as TrailerResponseEntity
                // For an empty search term, "None" is inserted at the top of the response's own
                // list so the driver can choose no trailer.
                if (trailerList.isEmptySearchTerm) {
                    (response.data as TrailerResponseEntity).suggestedTrailerNumbers.add(0,"None")
                    updateTrailerSuggestions(response.data as TrailerResponseEntity)
                } else {
                    updateTrailerSuggestions(response.data as TrailerResponseEntity)
                }
            }
        }

        // The trailer update is issued before the status is examined, so every prime mover result,
        // success or error, is followed by one trailer request. For example, "None" sends null,
        // "Linked" sends "Linked", and "T-12" sends "T-12".
        viewModel.getMoverUpdateResult().observe(this) { response ->
            val trailerUpdate =
                when {
                    trailerNumber != "None" ->
                        if (trailerNumber == "Linked")
                            "Linked"
                        else trailerNumber
                    else -> null
                }
            viewModel.updateTrailer(trailerUpdate, forceUpdate)

            // The completion check runs only on trailer results, so a successful response here
            // only records flags or shows the failure message.
            when (response.status) {
                Status.SUCCESS -> {
                    if (response.data != null) {
                        val apiResponse = response.data as CommonResponseEntity
                        if (apiResponse.success) {
                            primeMoverAssigned = true
                        } else {
                            primeMoverAssigned = false
                            // Check if it is a conflict scenario
                            if (apiResponse.message == "vehicle_already_assigned") {
                                primeMoverConflict = true
                            } else {
                                DialogUtils.showInfoDialog(
                                    this,
                                    "",
                                    apiResponse.message ?: "",
                                    getString(R.string.action_dismiss)
                                )
                            }
                        }
                    }
                }

                else -> {
                    val apiResponse = response.error
                    DialogUtils.showInfoDialog(
                        this,
                        "",
                        apiResponse?.localizedMessage ?: "",
                        getString(R.string.action_dismiss)
                    )
                }
            }
        }

        // On failure trailerAssigned keeps the false set in onConfirmClicked; a non-success status
        // shows the error and skips the completion check.
        viewModel.getTrailerUpdateResult().observe(this) { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    if (response.data != null) {
                        val apiResponse = response.data as CommonResponseEntity
                        if (apiResponse.success) {
                            trailerAssigned = true
                        } else {
                            // Check if it is a conflict scenario
                            if (apiResponse.message == "vehicle_already_assigned") {
                                trailerConflict = true
                            } else {
                                DialogUtils.showInfoDialog(
                                    this,
                                    "",
                                    apiResponse.message ?: "",
                                    getString(R.string.action_dismiss)
                                )
                            }
                        }
                    }
                    // Runs after every successful trailer response, even one with null data.
                    checkAssignmentComplete()
                }

                else -> {
                    val apiResponse = response.error
                    DialogUtils.showInfoDialog(
                        this,
                        "",
                        apiResponse?.localizedMessage ?: "",
                        getString(R.string.action_dismiss)
                    )


                }
            }
        }
    }

    /**
     * Builds a long toast from a custom layout with a fixed message and icon; it is shown after
     * finish() in checkAssignmentComplete.
     */
    private fun showCustomToast(context: Context) {
        val text = getString(R.string.job_details_updated)

        val layout = LayoutInflater.from(context).inflate(
            R.layout.custom_toast_layout,
            findViewById(R.id.custom_toast)
        )

        val textView: TextView = layout.findViewById(ResourceIds.tvToastMessage)
        textView.text = text

        val imageView: AppCompatImageView = layout.findViewById(ResourceIds.ivToastIcon)
        imageView.setImageResource(R.drawable.ic_combined_shape)

        val toast = Toast(context)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }


    private fun showLoading() {
        hideLoading() // Ensure there's no previous dialog hanging around
        loadingDialog = DialogUtils.showProgressDialog(this)
    }

    /**
     * The reference is cleared only when the dialog was still showing.
     */
    private fun hideLoading() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }


    /**
     * Branch order sets priority: full success wins, then both conflicts, then one conflict. For
     * example, prime mover assigned with a trailer conflict reaches the trailer prompt. With
     * neither success nor conflict, nothing happens, because the failure dialog was already shown.
     */
    private fun checkAssignmentComplete() {
        if (primeMoverAssigned && trailerAssigned) {
            hideLoading()
            finish()
            showCustomToast(this@NoVehicleAssignedDialog)
            viewModel.refreshDriverProfile()
        } else if (primeMoverConflict && trailerConflict) {
            DialogUtils.createCustomDialog(
                this@NoVehicleAssignedDialog,
                layoutInflater,
                resources.getString(R.string.vehicle_existing_prime_mover_and_trailer_message),
                resources.getString(R.string.vehicle_update_confirm_yes),
                ::onUpdateBothConfirmed,
                resources.getString(R.string.vehicle_update_confirm_no),
                ::onUpdateBothCancelled
            )
        } else if (primeMoverConflict) {
            DialogUtils.createCustomDialog(
                this@NoVehicleAssignedDialog,
                layoutInflater,
                resources.getString(R.string.vehicle_existing_prime_mover_message),
                resources.getString(R.string.vehicle_update_confirm_yes),
                ::onUpdatePrimeMoverConfirmed,
                resources.getString(R.string.vehicle_update_confirm_no),
                ::onUpdatePrimeMoverCancelled
            )
        } else if (trailerConflict) {
            DialogUtils.createCustomDialog(
                this@NoVehicleAssignedDialog,
                layoutInflater,
                resources.getString(R.string.vehicle_existing_trailer_message),
                resources.getString(R.string.vehicle_update_confirm_yes),
                ::onUpdateTrailerConfirmed,
                resources.getString(R.string.vehicle_update_confirm_no),
                ::onUpdateTrailerCancelled
            )
        }
    }

    /**
     * forceUpdate = true makes the trailer request that follows the forced prime mover result
     * forced as well; the conflict flags stay set until the next Confirm.
     */
    private fun onUpdateBothConfirmed(dialog: DialogInterface, which: Int) {
        // Logic for updating both prime mover and trailer
        hideLoading()
        dialog.dismiss()
        forceUpdate = true
        viewModel.updatePrimeMover(primeMoverNumber, true)
    }

    /**
     * Cancelling leaves the screen open with the current flags; a new Confirm starts a fresh
     * round.
     */
    private fun onUpdateBothCancelled(dialog: DialogInterface, which: Int) {
        hideLoading()
        dialog.dismiss()
    }

    /**
     * Only the prime mover is forced; forceUpdate = null keeps the follow-up trailer request
     * unforced.
     */
    private fun onUpdatePrimeMoverConfirmed(dialog: DialogInterface, which: Int) {
        hideLoading()
        dialog.dismiss()
        forceUpdate = null
        viewModel.updatePrimeMover(primeMoverNumber, true)
    }

    private fun onUpdatePrimeMoverCancelled(dialog: DialogInterface, which: Int) {
        hideLoading()
        dialog.dismiss()
    }

    /**
     * Sends only a forced trailer update, so the prime mover flags from the current round are
     * reused when this result reaches checkAssignmentComplete.
     */
    private fun onUpdateTrailerConfirmed(dialog: DialogInterface, which: Int) {
        hideLoading()
        dialog.dismiss()
        val trailerUpdate =
            when {
                trailerNumber != "None" ->
                    if (trailerNumber == "Linked")
                        "Linked"
                    else trailerNumber
                else -> null
            }
        viewModel.updateTrailer(trailerUpdate, true)
    }

    private fun onUpdateTrailerCancelled(dialog: DialogInterface, which: Int) {
        hideLoading()
        dialog.dismiss()
    }

    /**
     * A new adapter is set on each result; the dropdown is opened only if the trailer field has
     * focus and is closed otherwise.
     */
    private fun updateTrailerSuggestions(trailerList: TrailerResponseEntity) {
        trailerSuggestions.clear()
        trailerSuggestions.addAll(trailerList.suggestedTrailerNumbers)
        trailerAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, trailerSuggestions)
        (findCachedView(ResourceIds.etTrailerList) as AutoCompleteTextView?)?.setAdapter(trailerAdapter)
        if(trailerFocused)
            (findCachedView(ResourceIds.etTrailerList) as AutoCompleteTextView?)?.showDropDown()
        else
            (findCachedView(ResourceIds.etTrailerList) as AutoCompleteTextView?)?.dismissDropDown()
    }

    /**
     * Same flow as the trailer list, but the prime mover results carry no empty-term "None" entry.
     */
    private fun updatePrimeMoverSuggestions(moverList: List<String>) {
        primeMoverSuggestions.clear()
        primeMoverSuggestions.addAll(moverList)
        primeMoverAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, primeMoverSuggestions)
        (findCachedView(ResourceIds.etPrimeMoverList) as MyAutoCompleteTextView?)?.setAdapter(primeMoverAdapter)
        if(primeMoverFocused)
            (findCachedView(ResourceIds.etPrimeMoverList) as MyAutoCompleteTextView?)?.showDropDown()
        else
            (findCachedView(ResourceIds.etPrimeMoverList) as MyAutoCompleteTextView?)?.dismissDropDown()
    }

    /**
     * The listener is kept in the companion and is cleared when the screen that it was set for
     * finishes and is destroyed. startActivity only schedules the launch, so the assignment below completes
     * before the new screen can run.
     */
    companion object Launcher {
        /**
         * A single static slot shared by all instances: each show call overwrites the previous
         * listener.
         */
        private var listener: DismissListener? = null
        fun show(
            context: Context,
            titleText: String,
            onDismissListener: DismissListener
        ) {
            context.startActivity(Intent(context, NoVehicleAssignedDialog::class.java).apply {
                putExtra("title", titleText)
            })
            listener = onDismissListener // Set the listener
        }
    }

    /**
     * Snapshot of the companion listener taken in onCreate, compared by identity in onDestroy.
     */
    private var ownListener: DismissListener? = null
    private var localeWrapper: LocaleDelegate? = null

    /**
     * The delegate is stored before super is called because the getResources and
     * getApplicationContext overrides dereference it with !!.
     */
    override fun attachBaseContext(base: Context) {
        val delegate = LocaleDelegate(this)
        localeWrapper = delegate

        super.attachBaseContext(
            delegate.wrapContext(base)!!
        )
    }


    override fun getResources(): Resources =
        localeWrapper!!.wrapResources(
            (super.getResources())
        )


    override fun getApplicationContext(): Context =
        localeWrapper!!.resolveBaseContext(
            (super.getApplicationContext())
        )


    /**
     * Order matters: the layout must be set before any view lookup, and the view model must exist
     * before setupViews subscribes to text changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.no_vehicle_assigned_dialog)
        ownListener = listener

       viewModel = ViewModelProvider(this, viewModelFactory)[MoverSelectionViewModel::class.java]

        // Touching outside the dialog-styled window does not close it; only Cancel or a completed
        // assignment does.
        setFinishOnTouchOutside(false)

        setupViews()
        observeViewModel()
    }

    /**
     * Set in onPause; when onResume sees it set, the screen finishes, so leaving the screen and
     * coming back closes it.
     */
    private var paused = false
    override fun onDestroy() {
        super.onDestroy()
        paused = false
        // The static listener is released only on a real finish, and only if no later show call
        // has replaced it with a different listener.
        if (isFinishing && listener === ownListener) listener = null
    }

    override fun onPause() {
        super.onPause()
        // Passing 0 and 0 suppresses the transition animation when the screen is left.
        overridePendingTransition(0, 0)
        paused = true
    }

    override fun onResume() {
        super.onResume()
        if (paused) {
            finish()
        }
    }
}
