/*
 * Drives a screen that either changes the user's phone number or starts a password reset by phone,
 * chosen by an intent extra that onCreate reads once. In the reset case, confirm requests a reset
 * code, and a successful response opens RegistrationVerificationFragment, whose listener callbacks
 * resend, go back or submit the code. A successful check then hands the phone, code, userId and
 * tenantId to ForgotPasswordActivity. In the update case, confirm checks the number, submits it,
 * and ends on a success panel. Country codes load on an IO coroutine, and the spinner selection
 * comes from a stored index, the SIM or network country, the device location through
 * CountryCodeTask, or a Singapore fallback. The reset-code response sets the verification fragment
 * and the userId and tenantId fields, and the later verification steps read them.
 */
package com.zenlenix.hcs.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.InputFilter
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.gson.Gson
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.ui.model.PhoneCode
import app.common.CountryDefaults
import app.common.DialogUtils
import app.common.SimpleTextWatcher
import app.chat.RegistrationVerificationFragment
import app.network.LocalDataSource
import app.network.ReceiverRegistrar
import app.network.UserPrefs
import com.jakewharton.rxbinding3.widget.textChanges
import app.ui.ext.disable
import app.ui.ext.enable
import app.ui.ext.hide
import app.ui.ext.makeVisible
import app.util3.CountryCodeTask
import app.viewmodel.SettingViewModel
import app.viewmodel.ConnectivityLiveData as NetworkMonitor
import io.zenlenix.thailand.dms.prod.R
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import kotlin.UninitializedPropertyAccessException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.dialog.UpdatePhoneContainer

/**
 *
 * Update Mobile No page
 */
class UpdatePhoneNumberActivity : BaseActivity(),
    UpdatePhoneContainer,
    RegistrationVerificationFragment.Listener,
    CountryCodeTask.CountryCodeListener {
    /** ViewModel factory. */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /** View model. */
    @Inject
    internal lateinit var viewModel: SettingViewModel

    /** Location manager. */
    @Inject
    lateinit var networkLocationManager: ReceiverRegistrar

    /**
     * Startup reads getNotificationCount to choose between a stored spinner index and country
     * detection, and showCountryView passes the chosen index to setTenantId.
     */
    @Inject
    override lateinit var userManager: UserPrefs

    @Inject
    lateinit var appSettings: LocalDataSource

    @Inject
    lateinit var networkMonitor: NetworkMonitor

    /**
     * Read from the intent before setupLayout, which uses it to pick labels and the company-id
     * row; the click handler, button state and success handling read it later.
     */
    private var forgotPassword: Boolean = false
    /**
     * Filled from a successful reset-code response and stays 0 until then; verifyResetCode and the
     * extras for ForgotPasswordActivity read it, so they depend on that response arriving first.
     */
    private var userId: Int = 0
    private var tenantId: Int = 0
    /**
     * Set to true by onBack once it has attached its extra text watcher to the phone field.
     */
    private var textWatcherAdded = false

    /**
     * Created in onCreate before the loading coroutine starts, because detection can reach
     * getUserCurrentZipCode from that coroutine.
     */
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient

    /**
     * Starts empty and is replaced by the loaded list sorted by countryCode; the fallback paths
     * show two built-in codes while it is still empty.
     */
    private var phoneCodes: List<PhoneCode> = emptyList()

    // Index of the Singapore phone code, computed on first use
    private val singaporeIndex by lazy {
        // Evaluated once on first access and then cached: it gives -1 when no entry matches, and
        // it does not follow later replacements of phoneCodes.
        phoneCodes.indexOfFirst { it.isSingapore() }
    }

    /**
     * Kept so that onDestroy can unregister it; it stays null unless requestLocationUpdates ran.
     */
    private var locationCallback: LocationCallback? = null

    /**
     * Assigned only in showVerificationStep; onResend, onBack, submitVerificationCode and
     * disableResendButton use it, so calling them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var verificationFragment: RegistrationVerificationFragment
    private lateinit var adapterPhoneCode: ArrayAdapter<PhoneCode>

    /**
     * The verification code last submitted; it is forwarded to ForgotPasswordActivity as the code
     * extra.
     */
    private var code = ""
    /**
     * Seconds handed to the fragment's countdown after each resend.
     */
    private val resendDelaySeconds = 60L

    @SuppressLint("VisibleForTests")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be set before setupLayout, which reads it to build the form.
        forgotPassword = isForgotPasswordFlow()
        // Replaces the injected instance with the activity-scoped one, so the observers and click
        // handlers all share one ViewModel that survives configuration changes.
        viewModel = ViewModelProvider(this, viewModelFactory)[SettingViewModel::class.java]
        setupLayout()
        observeViewModel()
        mFusedLocationProviderClient = FusedLocationProviderClient(this)

        try {
            // Turns off the main screen's drawer while this page is open; if a lateinit inside it
            // is not yet set, the exception is only printed.
            MainActivity.getInstance()?.setDrawerEnabled(false)
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }

        // Loads and sorts codes off the main thread, then restores a stored index (any value but
        // -1) or detects the country; showCountryView switches to Main before it touches views.
        lifecycleScope.launch(Dispatchers.IO) {
            val resp = viewModel.loadPhoneCode()
            // The sort by countryCode is what lets searchCountryCodes use a binary search.
            val phone: List<PhoneCode> = resp.sortedBy { it.countryCode }
            phoneCodes = phone

            Log.d("binary_search", "current code: " + userManager.getNotificationCount())
            if (userManager.getNotificationCount() != -1) {
                Log.d("binary_search", "code")
                showCountryView(phoneCodes, userManager.getNotificationCount())
            } else {
                detectCountryCode()
            }
        }

        findViewById<AppCompatButton>(R.id.btnConfirmPhone).setOnClickListener {
            // The forgot flow requests a reset code for the trimmed phone and company id; the
            // update flow checks only the phone.
            if (forgotPassword) {
                viewModel.requestPasswordReset(
                    phoneNumber,
                    companyId,
                )
            } else {
                viewModel.checkUser(phoneNumber)
            }
        }

        // Update the confirm button whenever an input changes
        findViewById<AppCompatEditText>(R.id.etPhone).textChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { text ->
                val hasText = text.isNotEmpty()
                // A non-empty phone hides the earlier warning and rechecks both fields, and
                // emptying it disables confirm at once. textChanges also emits the current text
                // when subscribed, so the button starts disabled.
                if (hasText) {
                    findViewById<TextView>(R.id.isCurrentPhTxt).hide()
                    updateConfirmButtonState()
                } else {
                    findViewById<AppCompatButton>(R.id.btnConfirmPhone).disable()
                }
            }
        // An empty company id disables confirm in either flow, even though the field is hidden in
        // the update flow; the phone field's next non-empty change re-enables it there.
        findViewById<AppCompatEditText>(R.id.etCompanyId).textChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { text ->
                val hasText = text.isNotEmpty()
                if (hasText) {
                    updateConfirmButtonState()
                } else {
                    findViewById<AppCompatButton>(R.id.btnConfirmPhone).disable()
                }
            }
    }

    /**
     * Enable the button when the phone number is filled, and in the forgot password flow
     * also the company id.
     */
    private fun updateConfirmButtonState() {
        val confirmButton = findViewById<AppCompatButton>(R.id.btnConfirmPhone)
        if (forgotPassword) {
            // Example: phone 81234567 with an empty company id leaves the button disabled in the
            // forgot flow but enabled in the update flow.
            confirmButton.isEnabled = phoneNumber.isNotEmpty() &&
                companyId.isNotEmpty()
        } else {
            confirmButton.isEnabled = phoneNumber.isNotEmpty()
        }
    }

    /**
     * Set up the on-screen components.
     */
    private fun setupLayout() {
        // Must run before any findViewById call; onCreate calls this before it wires observers and
        // subscriptions.
        setContentView(R.layout.activity_change_phone)

        if (forgotPassword) {
            setToolbarTitleRes(R.string.title_forgot_password)
            findViewById<LinearLayout>(R.id.llCompanyId).makeVisible()

            // AllCaps upper-cases typed company ids, so companyId is sent in capitals.
            findViewById<AppCompatEditText>(R.id.etCompanyId).filters =
                arrayOf(InputFilter.AllCaps())

            findViewById<TextView>(R.id.settingAccountLabelPhone).setText(
                R.string.reset_paswword,
            )
            findViewById<AppCompatButton>(R.id.btnConfirmPhone).setText(R.string.forgot_btn_reset)
        } else {
            setToolbarTitleRes(R.string.setting_label_account)
            findViewById<LinearLayout>(R.id.llCompanyId).hide()

            findViewById<AppCompatTextView>(R.id.phoneLbl)!!.setText(R.string.setting_new_mobile_no)
            findViewById<AppCompatButton>(R.id.btnConfirmPhone).setText(R.string.action_confirm)
        }
    }

    /**
     * Populate country codes in spinner.
     *
     * @param phoneCodes List of available country codes.
     * @param index Country code to select.
     */
    fun populatePhoneCodeSpinner(phoneCodes: List<PhoneCode>, index: Int) {
        // A fresh adapter each call, so a later detection result replaces both the list and the
        // selection.
        adapterPhoneCode =
            ArrayAdapter<PhoneCode>(
                this,
                R.layout.common_spinner_selected_item,
                phoneCodes,
            )
        adapterPhoneCode.setDropDownViewResource(R.layout.common_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spPhoneCodeUpdate).apply {
            adapter = adapterPhoneCode
            // index is a position in the list passed in, not in phoneCodes; callers pass 0 with
            // the built-in pair.
            setSelection(index)
        }
    }

    /**
     * Subscribe to view model updates and handle response.
     */
    private fun observeViewModel() {
        // Success with a true flag stores userId and tenantId and opens the verification step, and
        // a false flag shows the no-match handling. Any status other than SUCCESS shows the error
        // text, or an empty message, in a dialog.
        viewModel.sendResetCodeResponse.observe(this) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    if (resource.data!!.success) {
                        // The !! throws if a successful response carries no userId.
                        userId = resource.data!!.userId!!
                        tenantId = resource.data!!.tenantId
                        Log.e("Tenant", "$tenantId API:-> ${resource.data!!.tenantId}")
                        showVerificationStep()
                    } else {
                        showCurrentPhoneError()
                    }
                }

                else -> {
                    DialogUtils.createAlertDialogWithMessage(
                        this,
                        "",
                        resource.error?.message ?: "",
                        R.string.action_okay,
                    )
                }
            }
        }

        // Any response without a true success flag, loading ones included, shows the inline error;
        // an ERROR status also shows its message in a dialog.
        viewModel.verifyCodeResponse.observe(this) { resource ->
            if (resource.data?.success == true) {
                findViewById<TextView>(R.id.tvError).hide()
                // The method reads the userId field rather than this argument for its extras; here
                // they hold the same value.
                onVerificationSucceeded(userId)
            } else {
                findViewById<TextView>(R.id.tvError).makeVisible()
            }

            if (resource.status == Status.ERROR) {
                DialogUtils.createAlertDialogWithMessage(
                    this,
                    "",
                    resource.error?.message ?: "",
                    R.string.action_okay,
                )
            }
        }

        viewModel.loading.observe(this) { isLoading ->
            if (isLoading == true) {
                onDismiss()
            } else {
                onCancel()
            }
        }
        // A true success flag blocks confirm with the another-account message. False submits the
        // raw etPhone text, which unlike phoneNumber is not trimmed. Non-success statuses show a
        // dialog.
        viewModel.commonResponse.observe(this) { resource ->
            if (resource.status == Status.SUCCESS) {
                val result = resource.data!!
                if (result.success) {
                    showAnotherAccountMessage()
                } else {
                    findViewById<TextView>(R.id.isCurrentPhTxt).hide()
                    viewModel.submitPhoneNumber(findViewById<AppCompatEditText>(R.id.etPhone).text.toString())
                }
            } else {
                DialogUtils.createAlertDialogWithMessage(
                    this,
                    "",
                    resource.error?.message ?: "",
                    R.string.action_okay,
                )
            }
        }

        // Only an explicit true completes the update; false or null leaves the screen as it is.
        viewModel.phoneSubmitted.observe(this) { submitted ->
            if (submitted == true) {
                onVerificationSucceeded(userId)
            }
        }
    }

    /**
     * The forgot flow swaps the form for the not-registered panel. The update flow keeps the form,
     * disables confirm and reuses the warning view, which the phone watcher hides again on the
     * next non-empty edit.
     */
    fun showCurrentPhoneError() {
        if (forgotPassword) {
            findViewById<LinearLayout>(R.id.changePasswordContainer).hide()
            findViewById<LinearLayout>(R.id.successMessagePhone).hide()
            findViewById<LinearLayout>(R.id.noRegisteredPhoneNoLayoutPhone).makeVisible()
            showNoRegisteredPhone()
        } else {
            findViewById<AppCompatButton>(R.id.btnConfirmPhone).disable()
            findViewById<TextView>(R.id.isCurrentPhTxt).makeVisible()
            findViewById<TextView>(R.id.isCurrentPhTxt).text =
                resources.getString(R.string.isCurrentPhoneNo)
        }
    }

    private fun showNoRegisteredPhone() {
        findViewById<TextView>(R.id.settingAccountLabelPhone).hide()
        findViewById<AppCompatButton>(R.id.btnBackLoginPhone).hide()

        findViewById<TextView>(R.id.errorMessageHeading).text =
            resources.getString(R.string.forgot_password_no_registered)
        findViewById<TextView>(R.id.errorMessage).text =
            resources.getString(R.string.forgot_password_no_registered_message)
        // getText keeps any styling in the string resource, unlike the getString calls above.
        findViewById<TextView>(R.id.errorMessage2).text =
            resources.getText(R.string.forgot_password_no_registered_message2)
    }

    /**
     *  Lock the inputs and show the step that asks the verification code sent to this number
     */
    private fun showVerificationStep() {
        // Each step here, including the viewCover shown over the disabled inputs, is undone by
        // resetPhoneInput.
        findViewById<FrameLayout>(R.id.verificationContainer).makeVisible()
        findViewById<AppCompatButton>(R.id.btnConfirmPhone).hide()

        findViewById<Spinner>(R.id.spPhoneCodeUpdate).disable()
        findViewById<AppCompatEditText>(R.id.etCompanyId).disable()
        findViewById<AppCompatEditText>(R.id.etPhone).disable()
        findViewById<View>(R.id.viewCover).makeVisible()
        // A new fragment each time, built from the code and number shown at this moment.
        verificationFragment =
            RegistrationVerificationFragment.newInstance(getSelectedPhoneCode(), phoneNumber)
        showVerificationFragment(verificationFragment)

    }

    /**
     * Show the fragment that asks the verification code.
     *
     * @param fragment Fragment to shown.
     */
    private fun showVerificationFragment(fragment: RegistrationVerificationFragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // replace drops any fragment already in the container, so a resend whose success reruns
        // showVerificationStep leaves only the newest fragment.
        fragmentTransaction.replace(R.id.verificationContainer, fragment)
        // commit only schedules the transaction, so the fragment's view is not available on
        // return.
        fragmentTransaction.commit()
    }

    private fun submitVerificationCode() {
        // Reads the code from the fragment at submit time; verifyResetCode receives tenantId as a
        // string.
        code = verificationFragment.getEnteredCode()

        viewModel.verifyResetCode(userId, tenantId.toString(), code)
    }

    /**
     * Requests a new code with the current phone and company id, and starts the countdown on the
     * current fragment without waiting for the response.
     */
    override fun onResend() {
        requestResetCode()
        verificationFragment.startCountdown(resendDelaySeconds)
    }

    private fun requestResetCode() {
        viewModel.requestPasswordReset(
            phoneNumber,
            companyId,
        )
    }

    /**
     * Returns to editing: re-enables the inputs and clears the phone, so its watcher disables
     * confirm. It then attaches a watcher that enables resend while the phone text is non-blank
     * and greys it out otherwise.
     */
    override fun onBack() {
        resetPhoneInput()
        findViewById<AppCompatEditText>(R.id.etPhone).text?.clear()
        findViewById<AppCompatEditText>(R.id.etPhone).requestFocus()

        findViewById<AppCompatEditText>(R.id.etPhone).addTextChangedListener(
            object : SimpleTextWatcher {
                override fun afterTextChanged(s: Editable) {
                    if (s.isNotBlank()) {
                        disableResendButton()
                    } else {
                        // The activity-level lookup finds btResend through the activity's view
                        // hierarchy, which includes the fragment's views once they are attached.
                        findViewById<AppCompatButton>(R.id.btResend).apply {
                            this.isEnabled = false
                            this.background = ContextCompat.getDrawable(
                                this@UpdatePhoneNumberActivity,
                                R.drawable.disable_grey_btn_bg,
                            )
                        }
                    }
                }
            },
        )
        textWatcherAdded = true
    }

    private fun resetPhoneInput() {
        findViewById<Spinner>(R.id.spPhoneCodeUpdate).enable()
        findViewById<AppCompatEditText>(R.id.etCompanyId).enable()
        findViewById<AppCompatEditText>(R.id.etPhone).enable()
        findViewById<AppCompatButton>(R.id.btnConfirmPhone).makeVisible()
        findViewById<View>(R.id.viewCover).hide()
        // Requires the fragment to exist, so this only works after showVerificationStep.
        verificationFragment.resetResendButton()
    }

    fun onVerificationSucceeded(userId: Int) {
        if (forgotPassword) {
            // finish only schedules closing, so startActivity below still runs and this screen
            // does not stay under ForgotPasswordActivity.
            finish()
            val intent = Intent(
                this@UpdatePhoneNumberActivity,
                ForgotPasswordActivity::class.java,
            ).apply {
                putExtra("phone", phoneNumber)
                putExtra("phoneCode", getSelectedPhoneCode())
                putExtra("code", code)
                putExtra("userId", this@UpdatePhoneNumberActivity.userId)
                putExtra("tenantId", tenantId)
            }
            startActivity(intent)
        } else {
            Log.i("EnterComplete", "Enter")
            // The update flow hides the form and verification area and fills the success text with
            // the selected code and the trimmed number.
            findViewById<ScrollView>(R.id.scrollView).hide()
            findViewById<FrameLayout>(R.id.verificationContainer).hide()
            findViewById<LinearLayout>(R.id.changePasswordContainer).hide()
            findViewById<LinearLayout>(R.id.successMessagePhone).makeVisible()

            findViewById<TextView>(R.id.successMessageTxt).text = getString(
                R.string.update_verification_instruction,
                getSelectedPhoneCode(),
                phoneNumber,
            )
        }
    }

    /** Enable the resend button again. */
    fun disableResendButton() {
        // requireView throws IllegalStateException if the fragment has no view yet; the
        // activity-level lookup then gets the normal grey background.
        verificationFragment.requireView().findViewById<AppCompatButton>(R.id.btResend).enable()

        findViewById<AppCompatButton>(R.id.btResend).apply {
            this.background = ContextCompat.getDrawable(
                this@UpdatePhoneNumberActivity,
                R.drawable.grey_btn_bg,
            )
        }
    }

    private fun isForgotPasswordFlow(): Boolean {
        // Only the exact string forgotpassword selects the reset flow; a missing extra or any
        // other value means updating the number.
        return when (intent.getStringExtra("update or forgot")) {
            "forgotpassword" -> true

            else -> false
        }
    }

    /**
     * Get the selected country code.
     *
     * @return the selected country code.
     */
    fun getSelectedPhoneCode(): String {
        val spinner = findViewById<Spinner>(R.id.spPhoneCodeUpdate)
        // Extract the phone code string from spinner.selectedItem.
        return spinner.selectedItem?.toString().orEmpty()
    }

    /**
     * Trimmed, so a phone of only spaces passes the watcher's non-empty check but still leaves
     * confirm disabled.
     */
    val phoneNumber: String
        get() = findViewById<AppCompatEditText>(R.id.etPhone).text.toString().trim()

    private val companyId: String
        get() = findViewById<AppCompatEditText>(R.id.etCompanyId).text.toString().trim()

    fun showAnotherAccountMessage() {
        findViewById<AppCompatButton>(R.id.btnConfirmPhone).disable()
        findViewById<TextView>(R.id.isCurrentPhTxt).makeVisible()
        findViewById<TextView>(R.id.isCurrentPhTxt).text =
            resources.getString(R.string.isAnotherAcc)
    }

    /**
     * View work must run on Main because callers come from IO coroutines; the same index is handed
     * to setTenantId.
     */
    private suspend fun showCountryView(phoneCodes: List<PhoneCode>, index: Int) {
        withContext(Dispatchers.Main) {
            // Populate the phone code spinner with the fetched phone codes
            populatePhoneCodeSpinner(phoneCodes, index)
            userManager.setTenantId(index)
        }
    }

    private suspend fun searchCountryCodes(findItem: String) {
        // Relies on the sort in onCreate. Example: with countryCode values MY, SG, TH and findItem
        // "th", this returns 2. For "jp" it returns the negative insertion point -1, and index 0
        // is shown.
        var found = phoneCodes.binarySearch {
            String.CASE_INSENSITIVE_ORDER.compare(it.countryCode, findItem)
        }

        if (found >= 0) {
            // Found
            showCountryView(phoneCodes, found)
        } else {
            Log.d("binary_search", " -found index: " + found)
            showCountryView(phoneCodes, 0)
        }
        val size = phoneCodes.size
        Log.d("binary_search", "findItem:" + findItem + " list:" + size + " found index: " + found)
    }

    /**
     * Tries a two-letter SIM country first; then, for non-CDMA phones, a two-letter network
     * country, falling back to the device location. CDMA phones use the default country ISO.
     */
    private suspend fun detectCountryCode() {
        val manager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        val simCountryIso = manager.simCountryIso

        // Example: a SIM ISO of "sg" has length 2 and goes straight to the search; a null or empty
        // value moves on to the phone-type checks.
        if (!simCountryIso.isNullOrEmpty() && simCountryIso.length == 2) {
            // use the sim provider country code if it is available
            searchCountryCodes(simCountryIso)
        } else if (manager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
            val networkCountryIso = manager.networkCountryIso
            // if sim provider iso code is not available, use the provider network iso code
            if (!networkCountryIso.isNullOrEmpty() && networkCountryIso.length == 2) {
                searchCountryCodes(networkCountryIso)
            } else {
                getUserCurrentZipCode()
            }
        } else if (manager.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            // use the default tenant country code
            searchCountryCodes(CountryDefaults.defaultCountryIso())
        } else {
            // if above condition is not met go with get user current zip code process to fetch country code
            getUserCurrentZipCode()
        }
    }

    @SuppressLint("MissingPermission")
    private fun getUserCurrentZipCode() {
        val isGranted =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)

        // Needs both fine location permission and location switched on. Otherwise the Singapore
        // entry, or two built-in codes, is shown.
        if (isGranted == PackageManager.PERMISSION_GRANTED && networkLocationManager.isLocationEnabled()) {
            Log.d("error_response", "location permission granted")
            // The activity is passed to CountryCodeTask and implements its listener's
            // onCountryCode; a null last location starts continuous updates instead.
            mFusedLocationProviderClient.lastLocation
                .addOnSuccessListener { location: Location? ->
                    // Got last known location. In some rare situations this can be null.
                    Log.d("error_response", "location: " + location.toString())
                    if (location != null) {
                        // Resolve the country code from the location
                        CountryCodeTask(this, this).execute(location)
                    } else {
                        requestLocationUpdates()
                    }
                }
        } else {
            Log.d("error_response", "location permission denied")
            // Permission denied or location off: with codes loaded, the Singapore entry is
            // selected; with none loaded, the two built-in codes are shown with the first one
            // selected.
            lifecycleScope.launch(Dispatchers.IO) {
                if (phoneCodes.isNotEmpty()) {
                    val index = phoneCodes.indexOfFirst { it.isSingapore() }
                    // Call the suspend function
                    showCountryView(phoneCodes, index)
                } else {
                    withContext(Dispatchers.Main) {
                        // Populate the phone code spinner with default values
                        populatePhoneCodeSpinner(
                            listOf(
                                PhoneCode(1, "+65", "SG"),
                                PhoneCode(2, "+66", "TH"),
                            ),
                            0,
                        )
                    }
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        // Asks for high-accuracy fixes about every 10 s, no faster than every 3 s, and only after
        // 10 m of movement.
        val locationRequest: LocationRequest = LocationRequest.create().apply {
            smallestDisplacement = 10f
            fastestInterval = 3000
            interval = 10000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        // Each fix starts a new CountryCodeTask. Updates continue until onDestroy removes the
        // callback, so onCountryCode may run repeatedly and reselect the spinner.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                CountryCodeTask(this@UpdatePhoneNumberActivity, this@UpdatePhoneNumberActivity).execute(
                    locationResult.lastLocation
                )
            }
        }

        // Either fine or coarse permission lets the request through; with neither, the callback is
        // set but never registered.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            !=
            PackageManager.PERMISSION_GRANTED
            &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Runs from the lastLocation success listener, which Play services calls on the main
        // thread, so myLooper is the main looper here.
        mFusedLocationProviderClient.requestLocationUpdates(
            locationRequest,
            locationCallback!!,
            Looper.myLooper()!!
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the callback so location updates stop reaching this destroyed activity.
        locationCallback?.also {
            mFusedLocationProviderClient.removeLocationUpdates(it)
        }
    }

    override fun onChangeNumber() {
        // The fragment's confirm callback; it submits whatever code the fragment holds.
        submitVerificationCode()
    }

    override fun onCountryCode(countryCode: String?) {
        // Falls back in stages: no codes loaded shows the built-in pair, a null result selects
        // Singapore, and an unmatched code selects the cached singaporeIndex. Otherwise the
        // case-insensitive match is used, so "th" selects an entry whose countryCode is TH.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Check if phoneCodes are available
                if (phoneCodes.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        // Default phone codes if none are available
                        populatePhoneCodeSpinner(
                            listOf(
                                PhoneCode(1, "+65", "SG"),
                                PhoneCode(2, "+66", "TH"),
                            ), 0
                        )
                    }
                    return@launch
                }

                if (countryCode == null) {
                    // Show Singapore or default country view if countryCode is null
                    val index = phoneCodes.indexOfFirst { it.isSingapore() }
                    showCountryView(phoneCodes, index)
                    return@launch
                }

                // Find the index of the phone code matching the provided countryCode
                val index =
                    phoneCodes.indexOfFirst { it.countryCode.equals(countryCode, ignoreCase = true) }

                if (index == -1) {
                    // Fallback to Singapore or default if no matching country code is found
                    showCountryView(phoneCodes, singaporeIndex)
                } else {
                    // Show the country view for the matched country code
                    showCountryView(phoneCodes, index)
                }

                Log.d(
                    "error_response",
                    "Result-> ph no ${Gson().toJson(countryCode)} $index , ${phoneCodes.size}"
                )
            } catch (e: NullPointerException) {
                // A NullPointerException in this coroutine is only printed, so the spinner keeps
                // its previous contents.
                e.printStackTrace()
            }
        }
    }
}
