/*
 * Settings screen fragment that links items in its layout to the password, phone number,
 * onboarding, appearance and legal web page screens, and runs the logout and biometric sign-in
 * flows. Views are looked up by id from onViewCreated onward. Legal rows are added whenever
 * showDocuments receives entities, one row per entity in the legal container. Turning the
 * biometric toggle on shows a confirm dialog and then a prompt backed by an encrypt cipher; on
 * success this fragment, as the BiometricCallback, encrypts the auth token into the secure store,
 * and turning the toggle off resets that store. Logout clears local state and push subscriptions,
 * opens sign-in, stops background work and then tells the presenter.
 */
package app.chat

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.zenlenix.hcs.entity.DocumentEntity
import com.zenlenix.hcs.service.AutoStartService
import com.zenlenix.hcs.view.activity.ApperanceActivity
import com.zenlenix.hcs.view.activity.OnBoardingActivity
import com.zenlenix.hcs.view.activity.SignInActivity
import com.zenlenix.hcs.view.activity.UpdatePasswordActivity
import com.zenlenix.hcs.view.activity.UpdatePhoneNumberActivity
import com.zenlenix.hcs.view.activity.WebViewActivity
import com.mixpanel.android.mpmetrics.MixpanelAPI
import app.common.BiometricCallback
import app.common.BiometricHelper
import app.common.DialogUtils
import app.common.KeystoreCipher
import app.network.JobRepository
import app.network.NetworkUtils
import app.network.ReceiverRegistrar
import app.network.UserPrefs as UserManager
import app.network.SecureStore
import app.notification.NotificationHelper
import app.ui.ext.hide
import app.ui.ext.inflate2
import app.ui.ext.makeVisible
import app.util.FcmTokenManager
import app.util3.AnalyticsTracker
import app.util3.LocalePrefs
import contract.SettingsPresenter
import io.zenlenix.thailand.dms.prod.R
import ui.dialog.DocumentDialogCallback
import java.util.Locale
import javax.crypto.Cipher
import javax.inject.Inject

/**
 * A [Fragment] subclass.
 */
class SettingsFragment : BaseFragment(), SeekBar.OnSeekBarChangeListener, DocumentDialogCallback,
    BiometricCallback{

    /**
     * Set to true in onCreate; otherwise read and written only through isBiometricEnabled and
     * setBiometricEnabled.
     */
    private var biometricEnabled = false

    /**
     * Injected, so it must be set before onViewCreated runs; a lateinit read before injection
     * throws. Supplies the toggle state through isJobActive and setJobActive, plus the auth token,
     * profile, version code and session key.
     */
    @Inject
    lateinit var userManager: UserManager

    /**
     * Holds the key used to encrypt the token and the stored encrypted message; reset whenever the
     * biometric toggle ends up off.
     */
    @Inject
    lateinit var credentialsManager: SecureStore

    /**
     * Called for loadPhoneCodes when the network is up, and for logout as the last step of
     * confirmLogout.
     */
    @Inject
    lateinit var settingsPresenter: SettingsPresenter

    /**
     * Null until onCreate fetches it; every use goes through ?. so a missing tracker skips
     * tracking and flushing.
     */
    private var analytics: MixpanelAPI? = null
    /**
     * Only used to stop tracking during logout.
     */
    @Inject
    lateinit var networkLocationManager: ReceiverRegistrar
    /**
     * Starts at 1f and is replaced in onCreate with the size stored in LocalePrefs.
     */
    private var fontScale = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx = requireContext()
        analytics = AnalyticsTracker.getMixpanel(ctx)
        biometricEnabled = true
        val context = requireContext()
        fontScale = LocalePrefs.getFontSize(context)
    }

    /**
     * Flushes queued analytics events when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        analytics?.flush()
    }

    /**
     * When a seek bar that has this fragment as its listener is released, a confirm dialog opens;
     * OK goes to onFontScaleOk and cancel goes to onFontScaleCancel.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        DialogUtils.buildAlertDialogWithTitleRes(
            requireActivity(),
            null,
            R.string.dialog_confirm_font_scale_message,
            R.string.action_ok, { dialog: DialogInterface, _: Int -> onFontScaleOk(dialog) },
            R.string.action_cancel, { dialog: DialogInterface, _: Int -> onFontScaleCancel(dialog) }
        )
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // no-op
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // no-op
    }

    /**
     * Runs after onCreateView, so requireView returns the inflated settings layout for every
     * lookup below.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ===== Toolbar =====
        setTitle(R.string.action_settings)

        // ===== Language Label =====
        if (context != null) {
            // The label shows the default locale's display language name, or the indonesia_name
            // string when that name equals "th".
            val language = Locale.getDefault().displayLanguage
            requireView().findViewById<AppCompatTextView>(R.id.tvLanguage).text =
                if (language == "th") getString(R.string.indonesia_name) else language
        }

        // ===== Refresh Settings =====
        refreshSettings()

        // ===== Change Password =====
        requireView().findViewById<TextView>(R.id.tvChangePassword).setOnClickListener { onChangePasswordClicked() }
        // The text and the icon for each item open the same screen, so both rows stay clickable.
        requireView().findViewById<AppCompatImageView>(R.id.ivChangePassword).setOnClickListener { onPasswordIconClicked() }

        // ===== Phone  =====
        requireView().findViewById<TextView>(R.id.tvChangePhone).setOnClickListener { onPhoneClicked() }
        requireView().findViewById<AppCompatImageView>(R.id.ivChangePhone).setOnClickListener { onPhoneIconClicked() }

        // ===== Onboarding =====
        requireView().findViewById<View>(R.id.vOnboarding).setOnClickListener { onOnboardingClicked() }

        // ===== Logout =====

        requireView().findViewById<Button>(R.id.btLogout).setOnClickListener { this.onLogoutClicked(it) }

        // ===== App Version =====
        try {
            // Reads this app's own package; a NameNotFoundException is printed and the button
            // keeps its text from the layout.
            val info = context?.packageManager?.getPackageInfo(
                activity?.packageName!!, 0
            )
            requireView().findViewById<Button>(R.id.btAppVersion).text = "App version : " + info?.versionName
        } catch (nameNotFound: PackageManager.NameNotFoundException) {
            nameNotFound.printStackTrace()
        }

        // ===== Appearance =====
        requireView().findViewById<View>(R.id.vAppearance).setOnClickListener { onAppearanceClicked() }

        // ===== Fingerprint =====
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val context = requireContext()
            // There are three outcomes. With biometric hardware, the toggle is shown and routed to
            // onBiometricToggled. Without it but with an enrolled biometric, the toggle is routed
            // to onBiometricSwitchChecked. Otherwise the whole group is hidden, and it is also
            // hidden below API 23.
            if (BiometricHelper.isHardwareAvailable(context)) {
                requireView().findViewById<View>(R.id.btBiometric).makeVisible()
                // The initial state is set before the listener is attached, so restoring a saved
                // true state does not open the confirm dialog.
                requireView().findViewById<AppCompatToggleButton>(R.id.tgBiometric).setChecked(userManager.isJobActive())
                requireView().findViewById<AppCompatToggleButton>(R.id.tgBiometric).setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                    onBiometricToggled(
                        isChecked
                    )
                }
            } else {
                val contextTry = requireContext()
                if (BiometricHelper.hasEnrolledBiometric(contextTry)) {
                    requireView().findViewById<View>(R.id.btBiometric).makeVisible()
                    // Only a change to checked does anything here. The stored state is not
                    // changed, and unchecking is ignored.
                    requireView().findViewById<AppCompatToggleButton>(R.id.tgBiometric).setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                        onBiometricSwitchChecked(
                            isChecked
                        )
                    }
                } else {
                    requireView().findViewById<View>(R.id.gpBiometric).hide()
                }
            }
        } else {
            requireView().findViewById<View>(R.id.gpBiometric).hide()
        }
    }

    private fun onOnboardingClicked() {
        openOnboarding()
    }

    private fun onFontScaleOk(dialog: DialogInterface) {
        // no-op
    }

    private fun onFontScaleCancel(dialog: DialogInterface) {
        // no-op
    }

    private fun onChangePasswordClicked() {
        openUpdatePassword()
    }

    private fun onPasswordIconClicked() {
        openUpdatePassword()

    }
    private fun onPhoneClicked() {
        openUpdatePhone()
    }

    private fun onPhoneIconClicked() {
        openUpdatePhone()
    }

    /**
     * The clicked view is kept so its context can build the sign-in intent. The cancel button gets
     * no handler of its own.
     */
    private fun onLogoutClicked(clicked: View) {
        DialogUtils.buildAlertDialogWithTitleRes(
            requireActivity(),
            R.string.settings_logout_dialog_title,
            R.string.confirmation_for_logout,
            R.string.action_confirm,
            { dialog: DialogInterface, _: Int ->
                confirmLogout(dialog, clicked)
            },
            R.string.action_cancel
        )
    }

    /**
     * The order matters. Local notifications and pending attachments are cleared and push topics
     * dropped before sign-in opens, and the presenter's logout runs last, after background work is
     * stopped.
     */
    private fun confirmLogout(dialog: DialogInterface, clicked: View) {
        NotificationHelper.getInstance(requireContext()).cancelAll()
        NotificationHelper.getInstance(requireContext()).dismissAll()
        JobRepository.pendingAttachments.clear()
        FcmTokenManager.unregisterPushToken()
        // If the profile is null, the safe call yields null and toString gives "null", so that
        // literal topic is the one unsubscribed.
        FirebaseMessaging.getInstance()
            .unsubscribeFromTopic(userManager.getDriverProfile()?.driverDetailId.toString())
        FirebaseMessaging.getInstance().unsubscribeFromTopic("global")
        // A null session key is passed as an empty string.
        startActivity(
            SignInActivity.launcher.newIntent(
                clicked.getContext(),
                userManager.getVersionCode(),
                userManager.getSessionKey() ?: ""
            )
        )
        // The flush right after track sends the logout event now instead of waiting for onDestroy.
        analytics?.track("logout")
        analytics?.flush()
        networkLocationManager.stopTracking(requireContext())
        // Sends the "stop" action to AutoStartService as a start command.
        val i: Intent = Intent(context, AutoStartService::class.java)
        i.setAction("stop")
        requireContext().startService(i)
        settingsPresenter.logout()
    }

    private fun onAppearanceClicked() {
        startActivity(Intent(context, ApperanceActivity::class.java))

    }

    /**
     * Used on devices without biometric hardware but with an enrolled biometric; checking the
     * toggle asks BiometricHelper to start enrollment.
     */
    private fun onBiometricSwitchChecked(isChecked: Boolean) {
        if (isChecked) {
            BiometricHelper.requestEnrollment(requireActivity())
        }
    }

    //==== Biometric ===//
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        // The toggle's current state is stored first. When it is on, the token is encrypted only
        // if the result carries both a crypto object and a cipher; otherwise the true state is
        // saved with no credentials.
        userManager.setJobActive(requireView().findViewById<AppCompatToggleButton>(R.id.tgBiometric).isChecked)
        if (requireView().findViewById<AppCompatToggleButton>(R.id.tgBiometric).isChecked) {
            val cryptoObject = result.cryptoObject
            if (cryptoObject != null) {
                val cipher = cryptoObject.cipher
                if (cipher != null) {
                    saveEncryptedCredentials(cipher)
                }
            }
        } else {
            credentialsManager.reset()
        }
    }

    /**
     * Errors are only logged, so the toggle and the stored state stay as they were.
     */
    override fun onAuthenticationError(errorCode: Int, errorMessage: String) {
        Log.d("BIO", "Authenticate Error: $errorMessage")
    }

    /**
     * Checking only opens the confirm dialog, and the state is saved later in
     * onAuthenticationSucceeded. Unchecking saves false and clears credentials at once.
     */
    private fun onBiometricToggled(isChecked: Boolean) {
        if (isChecked) {
            showBiometricConfirm()
        } else {
            userManager.setJobActive(isChecked)
            credentialsManager.reset()
        }
    }

    private fun showBiometricConfirm() {
        DialogUtils.buildAlertDialogWithTitleRes(requireActivity(),
            R.string.setting_biometric_confrim_title,
            R.string.setting_biometric_confrim_body,
            R.string.enable,
            { dialog: DialogInterface, _: Int -> onBiometricConfirmed(dialog) },
            R.string.action_not_now,
            { dialog: DialogInterface, _: Int -> onBiometricDeclined(dialog) }
        )
    }

    /**
     * The dialog is dismissed before the prompt starts so the two do not overlap.
     */
    private fun onBiometricConfirmed(dialog: DialogInterface) {
        dialog.dismiss()
        startBiometricAuth()
    }

    private fun onBiometricDeclined(dialog: DialogInterface) {
        dialog.dismiss()
        // Unchecking here fires the toggle's listener with false, which leads to
        // onBiometricToggled(false), setJobActive(false) and a credentials reset.
        requireView().findViewById<AppCompatToggleButton>(R.id.tgBiometric).setChecked(false)
    }

    /**
     * The fresh encrypt cipher is wrapped in a CryptoObject so the prompt unlocks it, and the same
     * cipher returns in the success result for saveEncryptedCredentials.
     */
    private fun startBiometricAuth() {
        val cryptoObject =
            BiometricPrompt.CryptoObject(KeystoreCipher.createEncryptCipher())
        BiometricHelper.authenticate(requireActivity(), this, cryptoObject)
    }

    /**
     * A failed match is only logged.
     */
    override fun onAuthenticationFailed() {
        Log.d("BIO", "Authenticate Failed")
    }

    /**
     * Returns the flag set in onCreate or by setBiometricEnabled.
     */
    fun isBiometricEnabled(): Boolean {
        return biometricEnabled
    }

    fun setBiometricEnabled(biometricEnabled: Boolean) {
        this.biometricEnabled = biometricEnabled
    }

    private fun openUpdatePassword() {
        startActivity(Intent(context, UpdatePasswordActivity::class.java))
    }

    private fun openUpdatePhone() {
        startActivity(Intent(context, UpdatePhoneNumberActivity::class.java))
    }

    /**
     * The extras tell OnBoardingActivity which entry point opened it and pass an empty password
     * value.
     */
    private fun openOnboarding() {
        val intent = Intent(context, OnBoardingActivity::class.java)
        intent.putExtra("TO_GO_ONBOARD", "SupportFragment")
        intent.putExtra("password", "")
        startActivity(intent)
    }

    /**
     * A null auth token is encrypted as an empty string. Without a key nothing is stored, but the
     * toast is shown in either case.
     */
    private fun saveEncryptedCredentials(cipher: Cipher) {
        val key = credentialsManager.key
        val authToken = userManager.getAuthToken() ?: ""
        if (key != null) {
            val message =
                KeystoreCipher.encrypt(authToken, cipher, key)
            credentialsManager.setMessage(message)
        }
        DialogUtils.showCenteredToast(requireActivity())
    }

    /**
     * Asks the presenter to load the legal documents when the network is connected.
     */
    private fun refreshSettings() {
        // Comparing with == true makes any result other than true skip the load.
        if (NetworkUtils.isNetworkConnected(requireContext()) == true) {
            settingsPresenter.loadPhoneCodes()
        }
    }

    /**
     * Each entity inflates one arrow row into the legal container, titled by lableThai under a
     * Thai locale and by label otherwise. A NullPointerException stops the loop, but rows already
     * added stay.
     */
    override fun showDocuments(legals: List<DocumentEntity>) {
        try {
            for (legal in legals) {
                val label = if (Locale.getDefault().language == "th") {
                    legal.lableThai
                } else {
                    legal.label
                }
                val url = legal.url
                val view = this.view?.findViewById<LinearLayout>(R.id.llLegalContainer)
                    ?.inflate2(R.layout.include_settings_item_with_arrow) as ConstraintLayout
                view.findViewById<TextView>(R.id.tvItemTitle).text = label
                // A null label or url is passed on as an empty string.
                view.setOnClickListener {  openWebPage(it, label ?: "", url ?: "") }
                requireView().findViewById<LinearLayout>(R.id.llLegalContainer).addView(view)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    private fun openWebPage(clicked: View, label: String, url: String) {
        // The fixed "Setting" string goes to WebViewActivity along with the row's label and url.
        startActivity(WebViewActivity.newIntent(clicked.getContext(), "Setting", label, url))
    }

    /**
     * Factory that returns a new instance with no arguments set.
     */
    companion object {
        /**
         * Creates a new instance of this fragment.
         */
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    /**
     * The layout is inflated through the container extension, so a null container makes this
     * return no view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return container?.inflate2(R.layout.fragment_settings)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
