/*
 * Runs the screen where a user picks a new password for a given user id and reset code, then may
 * set up biometrics. The activity reads both values from intent extras and asks PasswordViewModel
 * for the password rules. It uses those rules to label and show a set of requirement checkboxes.
 * Every edit to either field re-ticks those boxes and decides whether the confirm button is
 * enabled. Confirming sends the password through the view model. A success response leads either
 * to a biometric prompt, whose unlocked cipher encrypts the stored auth token, or straight to the
 * success frame. The rules in passwordRequirements are shared state that nearly every check method
 * reads.
 */
package com.zenlenix.hcs.view.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.ViewModelProvider
import app.common.BiometricCallback
import app.common.BiometricHelper
import app.common.DialogUtils
import app.common.KeystoreCipher
import app.common.PasswordValidator
import app.common.SimpleTextWatcher
import app.network.SecureStore
import app.network.UserPrefs
import app.ui.ext.disable
import app.ui.ext.enable
import app.ui.ext.hide
import app.ui.ext.hide as makeGone
import app.ui.ext.makeVisible
import app.ui.ext.md5
import app.viewmodel.PasswordViewModel
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.PasswordReqEntity
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.ViewModelResponse
import io.zenlenix.thailand.dms.prod.R
import kotlinx.android.synthetic.main.activity_set_new_password.*
import javax.crypto.Cipher
import javax.inject.Inject

/**
 * Serves as the text watcher for both password fields, the click listener for three buttons and
 * the callback for the biometric prompt.
 */
class SetNewPasswordActivity : BaseActivity(), SimpleTextWatcher, View.OnClickListener,
    BiometricCallback {

    companion object {
        private const val USER_ID = "USER_ID"
        private const val RESET_CODE = "RESET_CODE"

        /**
         * resetCode may be null and is stored as a null extra; onCreate reads it back as null and
         * onClick later sends it as an empty string.
         */
        fun getIntent(context: Context, userId: Int, resetCode: String?): Intent {
            return Intent(
                context,
                SetNewPasswordActivity::class.java
            ).also {
                it.putExtra(USER_ID, userId)
                it.putExtra(RESET_CODE, resetCode)
            }
        }
    }

    @Inject
    override lateinit var userManager: UserPrefs

    /**
     * Holds the key, and the encrypted message written after biometric authentication or cleared
     * before a new one is written.
     */
    @Inject
    lateinit var credentialsManager: SecureStore

    @Inject
    lateinit var viewmodelFactor: ViewModelProvider.Factory
    private lateinit var viewModel: PasswordViewModel
    /**
     * Stays null only when the activity starts with no extras at all; when extras exist but lack
     * USER_ID, getInt yields 0, and 0 can reach setPassword.
     */
    private var userId: Int? = null
    private var resetCode: String? = null

    /**
     * Starts as a default-constructed PasswordReqEntity until onRequirementsLoaded replaces it;
     * its current value decides which boxes are shown and which must be ticked.
     */
    private var passwordRequirements: PasswordReqEntity = PasswordReqEntity()

    /**
     * Runs after a successful password change. The box is consulted only under the same API level
     * and availability test that onCreate used to show it; every other path goes straight to the
     * success frame.
     */
    private fun enableBiometricIfAllowed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (BiometricHelper.isBiometricAvailable(this)) {

                if (this.cbEnableBiometric.isChecked) {
                    showBiometricConfirmDialog()
                } else {
                    showSetPasswordForm(isShow = true)
                }
            } else showSetPasswordForm(isShow = true)
        } else showSetPasswordForm(isShow = true)
    }

    /**
     * The helpers below differ only in which boxes they require. When their boxes are ticked they
     * pass to validateAndEnableConfirm, which still keeps the button disabled until the confirm
     * field matches.
     */
    private fun checkAllRequirements() {
        if (cbPwdLength.isChecked && cbSpecialChar.isChecked && cbAlphabet.isChecked && cbDigit.isChecked) {
            validateAndEnableConfirm()
        } else {
            validateAndDisableConfirm()
        }
    }

    private fun checkRequirementsWithoutLength() {
        if (cbSpecialChar.isChecked && cbAlphabet.isChecked && cbDigit.isChecked) {
            validateAndEnableConfirm()
        } else {
            validateAndDisableConfirm()
        }
    }

    private fun checkRequirementsWithoutDigit() {
        if (cbPwdLength.isChecked && cbSpecialChar.isChecked && cbAlphabet.isChecked) {
            validateAndEnableConfirm()
        } else {
            validateAndDisableConfirm()
        }
    }

    /**
     * Requires the same four boxes as checkAllRequirements; cbAlphabet stands for whichever single
     * letter-case rule applyPasswordRequirements labelled it with.
     */
    private fun checkRequirementsWithoutLowercase() {
        if (cbPwdLength.isChecked && cbSpecialChar.isChecked && cbAlphabet.isChecked && cbDigit.isChecked) {
            validateAndEnableConfirm()
        } else {
            validateAndDisableConfirm()
        }
    }

    private fun checkRequirementsWithoutSpecialChar() {
        if (cbPwdLength.isChecked && cbAlphabet.isChecked && cbDigit.isChecked) {
            validateAndEnableConfirm()
        } else {
            validateAndDisableConfirm()
        }
    }

    /**
     * Enables the button only on a match. An empty confirm field disables it and hides the
     * mismatch error, a matching one enables it, and a differing one disables it and shows the
     * error. For example, "abc1!x" in both fields enables the button, while "abc1!x" against
     * "abc1!" disables it and shows the error.
     */
    private fun validateAndEnableConfirm() {
        if (et_confirm_password.text.isNullOrEmpty()) {
            with(btConfirmSetPwd) {
                disable()
                this@SetNewPasswordActivity.tvSetPasswordError.hide()
            }
        } else if (PasswordValidator.passwordsMatch(
                et_setPassword.text.toString(),
                et_confirm_password.text.toString()
            )
        ) {
            with(btConfirmSetPwd) {
                enable()
                this@SetNewPasswordActivity.tvSetPasswordError.hide()
            }
        } else {
            with(btConfirmSetPwd) {
                disable()
                this@SetNewPasswordActivity.tvSetPasswordError.makeVisible()
            }
        }
    }

    /**
     * Always disables the button, but shows the mismatch error only when the confirm field has
     * text that differs from the new password, so the error stays accurate while the rules are
     * unmet.
     */
    private fun validateAndDisableConfirm() {
        with(btConfirmSetPwd) {
            disable()

            if (TextUtils.isEmpty(et_confirm_password.text)) {
                this@SetNewPasswordActivity.tvSetPasswordError.hide()
            } else {
                if (PasswordValidator.passwordsMatch(
                        et_setPassword.text.toString(),
                        et_confirm_password.text.toString()
                    )
                ) {
                    this@SetNewPasswordActivity.tvSetPasswordError.hide()
                } else {
                    this@SetNewPasswordActivity.tvSetPasswordError.makeVisible()
                }
            }
        }
    }

    /**
     * Receives the cipher unlocked by the biometric prompt. The auth token, or an empty string
     * when there is none, is encrypted with the stored key and saved as the message. With no key
     * nothing is saved, yet tracking is still enabled and the success frame shown.
     */
    private fun saveEncryptedCredentials(cipher: Cipher) {
        val password = this.credentialsManager.key
        val msgToEncrypt = userManager.getAuthToken() ?: run { "" }

        password?.let {
            this.credentialsManager.setMessage(
                KeystoreCipher.encrypt(it, cipher, msgToEncrypt))
        }

        this.userManager.setTrackingEnabled(true)
        showSetPasswordForm(isShow = true)
    }

    /**
     * In default mode the special-character box is hidden and the other three show fixed labels
     * with a length of 6. Otherwise each box shows only for an active rule; for example,
     * requiredLength 8 with requireDigit shows the length box labelled 8 and the digit box, and
     * hides the special-character box.
     */
    private fun applyPasswordRequirements() {
        if (passwordRequirements.defaultSettings()) {
            cbSpecialChar.makeGone()
            cbPwdLength.makeVisible()
            cbDigit.makeVisible()
            cbAlphabet.makeVisible()
            cbPwdLength.text = getString(R.string.password_default_length, "6")
            cbDigit.setText(R.string.password_default_numeric_or_alphabet)
            cbAlphabet.setText(R.string.password_req_lowercase)
        } else {
            if (passwordRequirements.requiredLength != 0) {
                cbPwdLength.makeVisible()
                cbPwdLength.text = getString(
                    R.string.password_default_length,
                    passwordRequirements.requiredLength.toString()
                )
            } else {
                cbPwdLength.makeGone()
            }
            if (passwordRequirements.requireDigit) {
                cbDigit.makeVisible()
                cbDigit.setText(R.string.password_req_digit)
            } else {
                cbDigit.makeGone()
            }
            // The combined letter rule is tested first, so the box carries only one letter label.
            if (passwordRequirements.requireAlphabet()) {
                cbAlphabet.setText(R.string.password_req_alphabet)
            } else if (passwordRequirements.requireLowercase) {
                cbAlphabet.makeVisible()
                cbAlphabet.setText(R.string.password_req_lowercase)
            } else if (passwordRequirements.requireUppercase) {
                cbAlphabet.makeVisible()
                cbAlphabet.setText(R.string.password_req_uppercase)
            } else {
                cbAlphabet.makeGone()
            }
            if (passwordRequirements.requireNonAlphanumeric) {
                cbSpecialChar.makeVisible()
                cbSpecialChar.setText(R.string.password_req_special_char)
            } else {
                cbSpecialChar.makeGone()
            }
        }
    }

    /**
     * Three streams feed the screen: loading state, the set-password result and the password
     * rules.
     */
    private fun observeViewModel() {
        viewModel.loading.observe(
            this@SetNewPasswordActivity,
            ::onLoadingChanged
        )
        viewModel.profile.observe(
            this@SetNewPasswordActivity, ::onSetPasswordResponse
        )
        viewModel.passwordComplexity.observe(
            this@SetNewPasswordActivity,
            ::onRequirementsLoaded
        )
    }

    private fun onLoadingChanged(isLoading: Boolean) = if (isLoading) onDismiss() else onCancel()

    /**
     * Only Status.SETPASSWORD counts as success and moves on to the biometric step. Any other
     * status shows a failure alert whose message falls back to an empty string when the response
     * has no error.
     */
    private fun onSetPasswordResponse(viewModelResponse: ViewModelResponse<*>) =
        when (viewModelResponse.status) {
            Status.SETPASSWORD -> {
                enableBiometricIfAllowed()
                // The profile is cast only to log its name; non-null data of another type would
                // throw here.
                val data = viewModelResponse.data as NewDriverProfileEntity?
                Log.i("SignIn", "SetPassword -> ${data?.fullName}")
            }
            else -> {
                DialogUtils.createAlertDialogWithMessage(
                    this@SetNewPasswordActivity,
                    "Set New Password has been failed",
                    viewModelResponse.error?.localizedMessage ?: "",
                    R.string.action_okay
                )
                val errorBody =
                    viewModelResponse.error?.localizedMessage ?: ""
                Log.d("ErrorBody", errorBody)
            }
        }

    /**
     * Null data leaves the current rules and labels untouched. Non-null data is cast to
     * PasswordReqEntity and replaces the rules before the boxes are relabelled.
     */
    private fun onRequirementsLoaded(viewModelResponse: ViewModelResponse<*>) {
        if (viewModelResponse.data != null)
            (viewModelResponse.data as PasswordReqEntity).also {
                passwordRequirements = it
                applyPasswordRequirements()
            }
    }

    /**
     * Changing the transformation method may move the cursor, so the selection is captured first
     * and restored afterwards. A checked toggle shows plain text; an unchecked one masks it.
     */
    private fun togglePasswordVisibility(button: CompoundButton, isChecked: Boolean) {
        val start = et_setPassword.selectionStart
        val end = et_setPassword.selectionEnd
        if (isChecked)
            this@SetNewPasswordActivity.et_setPassword.transformationMethod = null
        else if (!isChecked)
            this@SetNewPasswordActivity.et_setPassword.transformationMethod =
                PasswordTransformationMethod()

        et_setPassword.setSelection(start, end)
    }

    /**
     * Same selection-keeping toggle, applied to the confirm field.
     */
    private fun toggleConfirmPasswordVisibility(button: CompoundButton, isChecked: Boolean) {
        val start = et_confirm_password.selectionStart
        val end = et_confirm_password.selectionEnd
        if (isChecked)
            this@SetNewPasswordActivity.et_confirm_password.transformationMethod = null
        else if (!isChecked)
            this@SetNewPasswordActivity.et_confirm_password.transformationMethod =
                PasswordTransformationMethod()

        et_confirm_password.setSelection(start, end)
    }

    /**
     * Re-ticks only the boxes whose rule is active, then lets updateRequirementState decide the
     * button. The letter box is always re-ticked: by the combined letter rule when that is
     * required, otherwise by the uppercase rule, or failing that by the rule default mode uses.
     */
    private fun updateRequirementChecks() {
        val password = et_setPassword.text.toString()

        if (passwordRequirements.requiredLength != 0) {
            cbPwdLength.isChecked =
                PasswordValidator.hasMinLength(password, passwordRequirements.requiredLength)
        }
        if (passwordRequirements.requireNonAlphanumeric) {
            cbSpecialChar.isChecked = PasswordValidator.meetsRuleB(password)
        }
        if (passwordRequirements.requireDigit) {
            cbDigit.isChecked = PasswordValidator.meetsRuleC(password)
        }
        if (passwordRequirements.requireAlphabet()) {
            cbAlphabet.isChecked = PasswordValidator.meetsRuleD(password)
        } else {
            cbAlphabet.isChecked = if (passwordRequirements.requireUppercase) PasswordValidator.meetsRuleE(
                password
            ) else PasswordValidator.meetsRuleF(password)
        }

        updateRequirementState()
    }

    /**
     * Default mode tests a six-character minimum plus the digit and letter rules; the
     * special-character box is hidden here and plays no part in enabling the button.
     */
    private fun updateDefaultChecks() {
        cbPwdLength.isChecked =
            PasswordValidator.hasMinLengthSix(et_setPassword.text.toString())
        cbDigit.isChecked =
            PasswordValidator.meetsRuleH(
                et_setPassword.text.toString()
            )
        cbAlphabet.isChecked =
            PasswordValidator.meetsRuleF(et_setPassword.text.toString())

        if (cbDigit.isChecked && cbAlphabet.isChecked && cbPwdLength.isChecked) {
            validateAndEnableConfirm()
        } else {
            validateAndDisableConfirm()
        }
    }

    /**
     * The positive choice starts authentication; "not now" shows a setup notice whose button leads
     * to the success frame.
     */
    private fun showBiometricConfirmDialog() {
        DialogUtils.buildAlertDialogWithTitleRes(
            this@SetNewPasswordActivity,
            R.string.setting_biometric_confrim_title,
            R.string.setting_biometric_confrim_body,
            R.string.enable,
            { dialog, which ->
                onBiometricConfirmed(dialog, which)
            },
            R.string.action_not_now,
            { dialog, which ->
                onBiometricDeclined(dialog, which)
            }
        )
    }

    private fun onBiometricConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        authenticateBiometric()
    }

    private fun onBiometricDeclined(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        showBiometricSetupDialog()
    }

    /**
     * Wraps the encrypt cipher in a CryptoObject so the prompt unlocks it; the cipher handed back
     * in the result is what saveEncryptedCredentials uses.
     */
    private fun authenticateBiometric() {
        val cryptoObject =
            BiometricPrompt.CryptoObject(KeystoreCipher.createEncryptCipher())
        BiometricHelper.authenticate(this@SetNewPasswordActivity, this, cryptoObject)
    }

    private fun showBiometricSetupDialog() {
        DialogUtils.buildAlertDialogWithTitleRes(
            this@SetNewPasswordActivity,
            R.string.setting_biometric_setup_title,
            R.string.setting_biometric_setup_body,
            R.string.action_okay,
            { dialog, which -> onBiometricSetupDismissed(dialog, which) })
    }

    private fun onBiometricSetupDismissed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        showSetPasswordForm(isShow = true)
    }

    /**
     * The first matching combination wins. Any combination not listed requires every box whose
     * rule is active to be checked before the two fields are compared.
     */
    private fun updateRequirementState() {
        // With requiredLength 8, digit, uppercase only and special required, the fourth case
        // matches and all four boxes must be ticked, with cbAlphabet standing for uppercase. With
        // requiredLength 0, no digit, lowercase only and no special, no case matches, and the
        // fallback needs just cbAlphabet.
        when {
            passwordRequirements.requiredLength != 0 &&
                    passwordRequirements.requireDigit &&
                    passwordRequirements.requireAlphabet() &&
                    passwordRequirements.requireNonAlphanumeric -> {
                checkAllRequirements()
            }
            passwordRequirements.requiredLength == 0 &&
                    passwordRequirements.requireDigit &&
                    passwordRequirements.requireAlphabet() &&
                    passwordRequirements.requireNonAlphanumeric -> {
                checkRequirementsWithoutLength()
            }
            // When digits are not required, the digit box (hidden by applyPasswordRequirements) is
            // ignored.
            passwordRequirements.requiredLength != 0 &&
                    !passwordRequirements.requireDigit &&
                    passwordRequirements.requireAlphabet() &&
                    passwordRequirements.requireNonAlphanumeric -> {
                checkRequirementsWithoutDigit()
            }
            // Whichever single letter case is required, this case and the next both demand all
            // four boxes.
            passwordRequirements.requiredLength != 0 &&
                    passwordRequirements.requireDigit &&
                    !passwordRequirements.requireLowercase &&
                    passwordRequirements.requireUppercase &&
                    passwordRequirements.requireNonAlphanumeric -> {
                checkRequirementsWithoutLowercase()
            }
            passwordRequirements.requiredLength != 0 &&
                    passwordRequirements.requireDigit &&
                    passwordRequirements.requireLowercase &&
                    !passwordRequirements.requireUppercase &&
                    passwordRequirements.requireNonAlphanumeric -> {
                checkRequirementsWithoutLowercase()
            }
            passwordRequirements.requiredLength != 0 &&
                    passwordRequirements.requireDigit &&
                    passwordRequirements.requireLowercase &&
                    passwordRequirements.requireUppercase &&
                    !passwordRequirements.requireNonAlphanumeric -> {
                checkRequirementsWithoutSpecialChar()
            }
            else -> {
                // Each clause passes either because its rule is off or because its box is ticked.
                // Letters count as required if the combined, lowercase or uppercase rule is set.
                if ((passwordRequirements.requiredLength == 0 || cbPwdLength.isChecked) &&
                    (!passwordRequirements.requireDigit || cbDigit.isChecked) &&
                    (!(passwordRequirements.requireAlphabet() || passwordRequirements.requireLowercase || passwordRequirements.requireUppercase) || cbAlphabet.isChecked) &&
                    (!passwordRequirements.requireNonAlphanumeric || cbSpecialChar.isChecked)
                ) validateConfirmPassword()
                else validateAndDisableConfirm()
            }
        }
    }

    /**
     * If a job is active and an encrypted message is already stored, tracking is turned off and
     * the stored credentials cleared before new ones are written. Only a result carrying a cipher
     * goes on to save credentials and show the success frame.
     */
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        if (this.userManager.isJobActive() && this.credentialsManager.getMessage() != null) {
            this.userManager.setTrackingEnabled(false)
            this.credentialsManager.reset()
        }
        result.cryptoObject?.cipher?.also { saveEncryptedCredentials(it) }
    }

    /**
     * Only logs; the screen is left unchanged.
     */
    override fun onAuthenticationFailed() {
        Log.d("BIO", "Biometric Auth Fail")
    }

    /**
     * An error still ends on the success frame, so the flow completes without biometrics.
     */
    override fun onAuthenticationError(errorCode: Int, errorMessage: String) {
        Log.d("BIO", "Authenticate Error: $errorMessage")
        showSetPasswordForm(isShow = true)
    }

    /**
     * True hides the form and shows the success frame with the back button. False restores the
     * form and then finishes the activity.
     */
    fun showSetPasswordForm(isShow: Boolean) {
        if (isShow) {
            this@SetNewPasswordActivity.tvSetNewPasswordLabel.hide()
            this@SetNewPasswordActivity.SetPasswordFrame.makeGone()
            this@SetNewPasswordActivity.btToolbarBack.makeVisible()
            this@SetNewPasswordActivity.SetPasswordSuccessFrame.makeVisible()
        } else {
            this@SetNewPasswordActivity.tvSetNewPasswordLabel.makeVisible()
            this@SetNewPasswordActivity.SetPasswordFrame.makeVisible()
            this@SetNewPasswordActivity.SetPasswordSuccessFrame.makeGone()
            finish()
        }
    }

    /**
     * Registered users go to onboarding with the password as typed. Others go to the main screen
     * with its md5 digest under the same "password" key.
     */
    fun startNextScreen(password: String) {
        if (this.userManager.isRegistered()) {
            val intent = Intent(this, OnBoardingActivity::class.java)
            intent.putExtra("TO_GO_ONBOARD", "FirstTime")
            intent.putExtra("password", password)
            startActivity(intent)
        } else
            startActivity(
                Intent(
                    this@SetNewPasswordActivity,
                    MainActivity::class.java
                ).putExtra("password", password.md5())
            )
    }

    /**
     * Both fields lead to the same recheck, because the match test reads both fields and a change
     * to either can flip the button.
     */
    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)
        if (s === et_setPassword.editableText) {
            if (passwordRequirements.defaultSettings()) {
                updateDefaultChecks()
            } else {
                updateRequirementChecks()
            }
        } else if (passwordRequirements.defaultSettings()) {
            updateDefaultChecks()
        } else {
            updateRequirementChecks()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The user id must have come in through the intent extras; a null here throws. A null
            // reset code is sent as an empty one. The confirm field is sent, which matches the new
            // password because the button is only enabled on a match.
            R.id.btConfirmSetPwd -> {
                viewModel.setPassword(
                    userId!!,
                    resetCode.orEmpty(),
                    et_confirm_password.text.toString()
                )
            }
            // The success frame's start button passes on the confirmed password text.
            R.id.btStartHCS -> {
                startNextScreen(et_confirm_password.text.toString())
            }
            // Restores the form, then finishes the activity.
            R.id.btToolbarBack -> {
                showSetPasswordForm(isShow = false)
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_new_password)
        setToolbarTitleRes(R.string.set_new_password)

        this.viewModel = ViewModelProvider(this, this.viewmodelFactor).get(
            PasswordViewModel::class.java
        )

        intent.extras?.also {
            this.userId = it.getInt(USER_ID)
            this.resetCode = it.getString(RESET_CODE, null)
        }

        this.viewModel.loadPasswordComplexity()

        // The enable-biometric box is shown only on API 23 and above with biometrics available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!BiometricHelper.isBiometricAvailable(this@SetNewPasswordActivity))
                this@SetNewPasswordActivity.cbEnableBiometric.makeGone()
            else
                this@SetNewPasswordActivity.cbEnableBiometric.makeVisible()
        } else this@SetNewPasswordActivity.cbEnableBiometric.makeGone()

        cb_toggle_pwd.setOnCheckedChangeListener { button, isChecked ->
            togglePasswordVisibility(
                button,
                isChecked
            )
        }
        cb_toggle_confirm_pwd.setOnCheckedChangeListener { button, isChecked ->
            toggleConfirmPasswordVisibility(
                button,
                isChecked
            )
        }

        // Both fields share this activity as watcher; afterTextChanged handles either one the same
        // way.
        et_setPassword.addTextChangedListener(this)
        et_confirm_password.addTextChangedListener(this)
        btToolbarBack.setOnClickListener(this)
        btConfirmSetPwd.setOnClickListener(this)
        btStartHCS.setOnClickListener(this)
        observeViewModel()
    }

    /**
     * Called when every active rule is met; it defers to validateAndEnableConfirm, which still
     * requires the two fields to match.
     */
    private fun validateConfirmPassword() {
        validateAndEnableConfirm()
    }
}
