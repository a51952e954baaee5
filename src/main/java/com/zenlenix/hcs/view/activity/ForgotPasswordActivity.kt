/*
 * Drives the last step of a password reset, after the user has a reset code. It reads the code,
 * user id and tenant id from the launching intent and asks PasswordViewModel for the tenant's
 * password rules. When the rules arrive, it shows one checkbox per active rule. Every edit to
 * either password field recomputes those boxes through PasswordValidator and decides whether the
 * reset button is enabled and whether the mismatch message shows. The state shared across
 * callbacks is passwordReq, which selects default or rule-driven checking, together with the
 * checkboxes' checked states, which validatePasswordRules reads back as its input. Pressing reset
 * sends the confirmation text to the view model, and its tokenResult status either shows the
 * completion layout or an error dialog.
 */
package com.zenlenix.hcs.view.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.common.DialogUtils
import app.common.PasswordValidator
import app.common.SimpleTextWatcher
import app.network.UserPrefs
import app.ui.ext.disable
import app.ui.ext.enable
import app.ui.ext.hide
import app.ui.ext.makeInvisible
import app.ui.ext.makeVisible
import app.viewmodel.PasswordViewModel
import com.zenlenix.hcs.entity.PasswordReqEntity
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.ViewModelResponse
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject

class ForgotPasswordActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    override lateinit var userManager: UserPrefs

    private lateinit var viewModel: PasswordViewModel

    private var phoneCode: String? = ""
    private var phone: String? = ""
    /**
     * Reset code from the launching intent; submitNewPassword unwraps it with !!, so the activity
     * must be started with a "code" extra before reset is pressed.
     */
    private var code: String? = ""
    private var userId : Int? = 0
    private var tenantId: Int? = 0
    /**
     * Starts as a freshly constructed entity and is replaced in onPasswordReqLoaded; every check
     * reads it at call time, so edits made before the rules arrive are judged against the
     * constructed entity.
     */
    private var passwordReq = PasswordReqEntity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        // The activity is the owner, so the same PasswordViewModel instance is returned across
        // configuration changes.
        viewModel = ViewModelProvider(this, viewModelFactory)[PasswordViewModel::class.java]

        // The title and back views are looked up as nullable and used with ?., so a layout without
        // them does not crash here.
        findViewById<TextView?>(ResourceIds.tvTitle)?.setText(R.string.action_forgot_password)
        findViewById<TextView>(ResourceIds.txtResetPassword).makeVisible()

        phoneCode = intent?.getStringExtra("phoneCode")
        phone = intent?.getStringExtra("phone")
        code = intent?.getStringExtra("code")
        // A missing "userId" or "tenantId" extra falls back to 0 through getIntExtra's default.
        userId = intent?.getIntExtra("userId", 0)
        tenantId = intent?.getIntExtra("tenantId", 0)

        // The result is handled by onPasswordReqLoaded through the passwordComplexity observer
        // registered next.
        viewModel.loadPasswordRules(tenantId!!)

        observeViewModel()
        setupToggleListeners()

        // Click listeners are attached after observeViewModel, so a reset tap always finds the
        // result observer in place.
        findViewById<AppCompatButton>(ResourceIds.btResetPassword).setOnClickListener { onResetClick(it) }
        findViewById<AppCompatButton>(ResourceIds.btSignIn).setOnClickListener { onSignInClick(it) }
        findViewById<AppCompatImageView?>(ResourceIds.ivBack)?.setOnClickListener { onBackClick(it) }

        // React on new password changes
        findViewById<AppCompatEditText>(ResourceIds.etNewPassword).addTextChangedListener(
            object : SimpleTextWatcher {
                // Both watchers run the same check because the match between the two fields
                // depends on each of them. The branch is chosen on every keystroke, so once the
                // rules load, the next edit switches to the rule-driven checks.
                override fun afterTextChanged(s: Editable) {
                    Log.d("TextChange", "new password: ${s.isEmpty()}")

                    if (passwordReq.defaultSettings()) {
                        refreshPasswordChecksWithConfirm()
                    } else {
                        refreshPasswordChecks()
                    }
                }
            }
        )

        // React on confirm password changes
        findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).addTextChangedListener(
            object : SimpleTextWatcher {
                override fun afterTextChanged(s: Editable) {
                    Log.d("TextChange", "confirm password: ${s.isEmpty()}")

                    if (passwordReq.defaultSettings()) {
                        refreshPasswordChecksWithConfirm()
                    } else {
                        refreshPasswordChecks()
                    }
                }
            }
        )
    }

    /**
     * Back leaves the screen the same way as the back arrow, without going to sign-in.
     */
    override fun onBackPressed() {
        finish()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onResetClick(view: View) {
        submitNewPassword()
    }

    /**
     * Opens sign-in and finishes this activity so that back from sign-in does not return to this
     * form.
     */
    private fun onSignInClick(view: View) {
        startActivity(SignInActivity.createIntent(this, 0, ""))
        finish()
    }

    private fun submitNewPassword() {
        // The confirmation field's text is sent; every enable() call in this class follows a
        // successful passwordsMatch. tenantId goes as a string, and userId and code are unwrapped
        // with !!, throwing if either is null.
        viewModel.resetPassword(tenantId.toString(), userId!!, code!!, findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).text.toString())
    }

    private fun observeViewModel() {
        viewModel.loading.observe(this) { onLoadingChanged(it) }
        viewModel.tokenResult.observe(this) { onResetResult(it) }
        viewModel.passwordComplexity.observe(this) { onPasswordReqLoaded(it) }
    }

    private fun onLoadingChanged(isLoading: Boolean?) {
        // true calls onDismiss; false and null both call onCancel.
        if (isLoading == true) onDismiss() else onCancel()
    }

    private fun onResetResult(response: ViewModelResponse<*>) {
        when (response.status) {
            // Success clears the stored phone number and job count before switching to the
            // completion layout.
            Status.SETPASSWORD -> {
                userManager.setPhoneNumber("")
                userManager.setJobCount(0)
                showResetPasswordForm()
            }

            else -> {
                // Any status other than SETPASSWORD ends here; a null error gives an empty message
                // body.
                DialogUtils.createAlertDialogWithMessage(
                    this,
                    "Reset Password has been failed",
                    response.error?.localizedMessage ?: "",
                    R.string.action_okay
                )
            }
        }
    }

    private fun onPasswordReqLoaded(response: ViewModelResponse<*>) {
        // A failed or empty response leaves passwordReq unchanged, so checks keep using the
        // previous entity; the cast throws if data is not a PasswordReqEntity.
        if (Status.SUCCESS == response.status && response.data != null) {
            passwordReq = response.data as PasswordReqEntity
            applyPasswordRequirements()
        }
    }

    private fun applyPasswordRequirements() {
         // Sets only the visibility and labels of the requirement boxes, never their checked
         // state, which the refresh methods own.
         if (passwordReq.defaultSettings()) {
             // Default: minimum 6 characters long and either numeric or alphabet
             findViewById<AppCompatCheckBox>(ResourceIds.cbSpecialChar).hide()

             findViewById<AppCompatCheckBox>(ResourceIds.cbPwdLength).makeVisible()
             findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).makeVisible()
             findViewById<AppCompatCheckBox>(ResourceIds.cbDigit).makeVisible()

             // The "6" is display text only; the actual check is
             // PasswordValidator.hasMinLengthSix.
             findViewById<AppCompatCheckBox>(ResourceIds.cbPwdLength).text = getString(R.string.password_default_length, "6")
             // In default mode the digit box carries the combined numeric-or-alphabet label and
             // the alphabet box shows the lowercase label; refreshPasswordChecksWithConfirm fills
             // them from meetsRuleH and meetsRuleF respectively.
             findViewById<AppCompatCheckBox>(ResourceIds.cbDigit).setText(R.string.password_default_numeric_or_alphabet)
             findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).setText(R.string.password_req_lowercase)
         } else {
             // A requiredLength of 0 means no length rule, so its box is hidden; otherwise the
             // number is shown, for example 8 fills the length label with "8".
             if (passwordReq.requiredLength != 0) {
                 findViewById<AppCompatCheckBox>(ResourceIds.cbPwdLength).makeVisible()
                 findViewById<AppCompatCheckBox>(ResourceIds.cbPwdLength).text = getString(R.string.password_default_length, passwordReq.requiredLength.toString())
             } else {
                 findViewById<AppCompatCheckBox>(ResourceIds.cbPwdLength).hide()
             }
             if (passwordReq.requireDigit) {
                 findViewById<AppCompatCheckBox>(ResourceIds.cbDigit).makeVisible()
                 findViewById<AppCompatCheckBox>(ResourceIds.cbDigit).setText(R.string.password_req_digit)
             } else {
                 findViewById<AppCompatCheckBox>(ResourceIds.cbDigit).hide()
             }
             // Letter rules share one checkbox and are tested in the order requireAlphabet(), then
             // lowercase, then uppercase. A config where requireAlphabet() is false but lowercase
             // and uppercase are both true therefore shows only the lowercase label.
             if (passwordReq.requireAlphabet()) {
                 findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).setText(R.string.password_req_alphabet)
             } else if (passwordReq.requireLowercase) {
                 findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).makeVisible()
                 findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).setText(R.string.password_req_lowercase)
             } else if (passwordReq.requireUppercase) {
                 findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).makeVisible()
                 findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).setText(R.string.password_req_uppercase)
             } else {
                 findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).hide()
             }
             if (passwordReq.requireNonAlphanumeric) {
                 findViewById<AppCompatCheckBox>(ResourceIds.cbSpecialChar).makeVisible()
                 findViewById<AppCompatCheckBox>(ResourceIds.cbSpecialChar).setText(R.string.password_req_special_char)
             } else {
                 findViewById<AppCompatCheckBox>(ResourceIds.cbSpecialChar).hide()
             }
         }
    }

    /**
     * Default-rules path: the three boxes are set from the new password alone, then the
     * confirmation decides the button and the mismatch message. An empty confirmation disables the
     * button and hides the message, so the error appears only once something has been typed there.
     */
    private fun refreshPasswordChecksWithConfirm() {
        findViewById<AppCompatCheckBox>(ResourceIds.cbPwdLength).isChecked =
            PasswordValidator.hasMinLengthSix(findViewById<AppCompatEditText>(ResourceIds.etNewPassword).text.toString())

        findViewById<AppCompatCheckBox>(ResourceIds.cbDigit).isChecked =
            PasswordValidator.meetsRuleH(findViewById<AppCompatEditText>(ResourceIds.etNewPassword).text.toString())

        findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).isChecked =
            PasswordValidator.meetsRuleF(findViewById<AppCompatEditText>(ResourceIds.etNewPassword).text.toString())

        // Example: all three boxes checked and a confirmation equal to the new password enables
        // reset; the same boxes with a confirmation differing by one character shows the error and
        // disables reset.
        if (findViewById<AppCompatCheckBox>(ResourceIds.cbDigit).isChecked
            && findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).isChecked
            && findViewById<AppCompatCheckBox>(ResourceIds.cbPwdLength).isChecked
        ) {
            if (!TextUtils.isEmpty(findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).text.toString())) {
                if (PasswordValidator.passwordsMatch(findViewById<AppCompatEditText>(ResourceIds.etNewPassword).text.toString(), findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).text.toString())) {
                    findViewById<AppCompatTextView>(ResourceIds.tvConfirmPasswordError).makeInvisible()
                    findViewById<AppCompatButton>(ResourceIds.btResetPassword).enable()
                } else {
                    findViewById<AppCompatTextView>(ResourceIds.tvConfirmPasswordError).makeVisible()
                    findViewById<AppCompatButton>(ResourceIds.btResetPassword).disable()
                }
            } else {
                findViewById<AppCompatButton>(ResourceIds.btResetPassword).disable()
                findViewById<AppCompatTextView>(ResourceIds.tvConfirmPasswordError).makeInvisible()
            }
        } else {
            // A failed rule keeps reset disabled, while the mismatch message still follows the
            // confirmation on its own.
            findViewById<AppCompatButton>(ResourceIds.btResetPassword).disable()

            if (!TextUtils.isEmpty(findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).text.toString())) {
                if (PasswordValidator.passwordsMatch(findViewById<AppCompatEditText>(ResourceIds.etNewPassword).text.toString(), findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).text.toString())) {
                    findViewById<AppCompatTextView>(ResourceIds.tvConfirmPasswordError).makeInvisible()
                } else {
                    findViewById<AppCompatTextView>(ResourceIds.tvConfirmPasswordError).makeVisible()
                }
            } else {
                findViewById<AppCompatTextView>(ResourceIds.tvConfirmPasswordError).makeInvisible()
            }
        }
    }

    /**
     * Rule-driven path: each box is written only when its rule is active, so boxes for inactive
     * rules keep whatever checked state they last had. validatePasswordRules then reads or ignores
     * them depending on the branch it picks.
     */
    private fun refreshPasswordChecks() {
        val pwd = findViewById<AppCompatEditText>(ResourceIds.etNewPassword).text.toString()

        if (passwordReq.requiredLength != 0) {
            findViewById<AppCompatCheckBox>(ResourceIds.cbPwdLength).isChecked = PasswordValidator.hasMinLength(pwd, passwordReq.requiredLength)
        }
        if (passwordReq.requireNonAlphanumeric) {
            findViewById<AppCompatCheckBox>(ResourceIds.cbSpecialChar).isChecked = PasswordValidator.meetsRuleB(pwd)
        }
        if (passwordReq.requireDigit) {
            findViewById<AppCompatCheckBox>(ResourceIds.cbDigit).isChecked = PasswordValidator.meetsRuleC(pwd)
        }
        // The letter box, unlike the others, is written on every call. When no letter rule is
        // active, meetsRuleF decides it and the fallback branch of validatePasswordRules
        // disregards it.
        if (passwordReq.requireAlphabet()) {
            findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).isChecked = PasswordValidator.meetsRuleD(pwd)
        } else {
            findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).isChecked =
                if (passwordReq.requireUppercase) PasswordValidator.meetsRuleE(pwd) else PasswordValidator.meetsRuleF(pwd)
        }

        validatePasswordRules()
    }

    // Picks the checkbox combination to verify based on the configured requirements
    private fun validatePasswordRules() {
        // These six rule combinations have dedicated checks. Any other combination requires every
        // box whose rule is active to be checked before updateDefaultButton checks the
        // confirmation.
        if (passwordReq.requiredLength != 0 && passwordReq.requireDigit && passwordReq.requireAlphabet()
            && passwordReq.requireNonAlphanumeric
        ) {
            checkAllRequirements()
        } else if (passwordReq.requiredLength == 0 && passwordReq.requireDigit && passwordReq.requireAlphabet()
            && passwordReq.requireNonAlphanumeric
        ) {
            checkExceptLength()
        } else if (passwordReq.requiredLength != 0 && !passwordReq.requireDigit && passwordReq.requireAlphabet()
            && passwordReq.requireNonAlphanumeric
        ) {
            checkExceptDigit()
        } else if (passwordReq.requiredLength != 0 && passwordReq.requireDigit && !passwordReq.requireLowercase
            && passwordReq.requireUppercase && passwordReq.requireNonAlphanumeric
        ) {
            checkAllRequirementsAgain()
        } else if (passwordReq.requiredLength != 0 && passwordReq.requireDigit && passwordReq.requireLowercase
            && !passwordReq.requireUppercase && passwordReq.requireNonAlphanumeric
        ) {
            // Branches are tested in order and the first match wins. Example: requiredLength 8,
            // requireDigit true, requireLowercase true, requireUppercase false,
            // requireNonAlphanumeric true and requireAlphabet() false fails the first four tests
            // and lands here.
            checkAllRequirementsAgain()
        } else if (passwordReq.requiredLength != 0 && passwordReq.requireDigit && passwordReq.requireLowercase
            && passwordReq.requireUppercase && !passwordReq.requireNonAlphanumeric
        ) {
            checkExceptSpecialChar()
        } else if ((passwordReq.requiredLength == 0 || findViewById<AppCompatCheckBox>(ResourceIds.cbPwdLength).isChecked) &&
            (!passwordReq.requireDigit || findViewById<AppCompatCheckBox>(ResourceIds.cbDigit).isChecked) &&
            (!(passwordReq.requireAlphabet() || passwordReq.requireLowercase || passwordReq.requireUppercase) ||
                findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).isChecked) &&
            (!passwordReq.requireNonAlphanumeric || findViewById<AppCompatCheckBox>(ResourceIds.cbSpecialChar).isChecked)
        ) {
            // Example: requiredLength 0 with only requireDigit true fails every dedicated branch,
            // so this one runs and reset depends only on the digit box and the confirmation.
            updateDefaultButton()
        } else {
            // Reached when at least one active rule's box is unchecked.
            disableResetAndCheckConfirm()
        }
    }

    /**
     * Used when all four rule kinds are active; every box must be checked before the confirmation
     * is consulted.
     */
    private fun checkAllRequirements() {
        if (findViewById<AppCompatCheckBox>(ResourceIds.cbPwdLength).isChecked &&
            findViewById<AppCompatCheckBox>(ResourceIds.cbDigit).isChecked &&
            findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).isChecked &&
            findViewById<AppCompatCheckBox>(ResourceIds.cbSpecialChar).isChecked
        ) {
            enableResetIfValid()
        } else {
            disableResetAndCheckConfirm()
        }
    }

    /**
     * The length rule is off in this combination, so the length box, which refreshPasswordChecks
     * leaves untouched, is not read.
     */
    private fun checkExceptLength() {
        if (findViewById<AppCompatCheckBox>(ResourceIds.cbDigit).isChecked &&
            findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).isChecked &&
            findViewById<AppCompatCheckBox>(ResourceIds.cbSpecialChar).isChecked
        ) {
            enableResetIfValid()
        } else {
            disableResetAndCheckConfirm()
        }
    }

    /**
     * The digit box is skipped because requireDigit is false here and its state may be left over
     * from earlier edits.
     */
    private fun checkExceptDigit() {
        if (findViewById<AppCompatCheckBox>(ResourceIds.cbPwdLength).isChecked &&
            findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).isChecked &&
            findViewById<AppCompatCheckBox>(ResourceIds.cbSpecialChar).isChecked
        ) {
            enableResetIfValid()
        } else {
            disableResetAndCheckConfirm()
        }
    }

    /**
     * Same four-box test as checkAllRequirements, reached for the combinations where exactly one
     * of lowercase or uppercase is required along with length, digit and special character.
     */
    private fun checkAllRequirementsAgain() {
        if (findViewById<AppCompatCheckBox>(ResourceIds.cbPwdLength).isChecked &&
            findViewById<AppCompatCheckBox>(ResourceIds.cbDigit).isChecked &&
            findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).isChecked &&
            findViewById<AppCompatCheckBox>(ResourceIds.cbSpecialChar).isChecked
        ) {
            enableResetIfValid()
        } else {
            disableResetAndCheckConfirm()
        }
    }

    /**
     * The special-character box is skipped because that rule is inactive in this combination.
     */
    private fun checkExceptSpecialChar() {
        if (findViewById<AppCompatCheckBox>(ResourceIds.cbPwdLength).isChecked &&
            findViewById<AppCompatCheckBox>(ResourceIds.cbDigit).isChecked &&
            findViewById<AppCompatCheckBox>(ResourceIds.cbAlphabet).isChecked
        ) {
            enableResetIfValid()
        } else {
            disableResetAndCheckConfirm()
        }
    }

    /**
     * The caller has already checked the active rule boxes; here only the confirmation match
     * decides the button.
     */
    private fun updateDefaultButton() {
        enableResetIfValid()
    }

    /**
     * This is the only place in the rule-driven path that enables reset, so any enable there
     * passes passwordsMatch first.
     */
    private fun enableResetIfValid() {
        if (!TextUtils.isEmpty(findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).text.toString())) {
            if (PasswordValidator.passwordsMatch(findViewById<AppCompatEditText>(ResourceIds.etNewPassword).text.toString(), findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).text.toString())) {
                findViewById<AppCompatTextView>(ResourceIds.tvConfirmPasswordError).makeInvisible()
                findViewById<AppCompatButton>(ResourceIds.btResetPassword).enable()
            } else {
                findViewById<AppCompatTextView>(ResourceIds.tvConfirmPasswordError).makeVisible()
                findViewById<AppCompatButton>(ResourceIds.btResetPassword).disable()
            }
        } else {
            findViewById<AppCompatButton>(ResourceIds.btResetPassword).disable()
            findViewById<AppCompatTextView>(ResourceIds.tvConfirmPasswordError).makeInvisible()
        }
    }

    /**
     * Keeps the mismatch message in sync while rules still fail, so fixing the confirmation first
     * still clears the error.
     */
    private fun disableResetAndCheckConfirm() {
        findViewById<AppCompatButton>(ResourceIds.btResetPassword).disable()

        if (!TextUtils.isEmpty(findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).text.toString())) {
            if (PasswordValidator.passwordsMatch(findViewById<AppCompatEditText>(ResourceIds.etNewPassword).text.toString(), findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).text.toString())) {
                findViewById<AppCompatTextView>(ResourceIds.tvConfirmPasswordError).makeInvisible()
            } else {
                findViewById<AppCompatTextView>(ResourceIds.tvConfirmPasswordError).makeVisible()
            }
        } else {
            findViewById<AppCompatTextView>(ResourceIds.tvConfirmPasswordError).makeInvisible()
        }
    }

    /**
     * Each eye checkbox controls only its own field.
     */
    private fun setupToggleListeners() {
        findViewById<AppCompatCheckBox>(ResourceIds.cbShowNewPassword).setOnCheckedChangeListener { button, checked ->
            togglePasswordVisibility(button, checked)
        }

        findViewById<AppCompatCheckBox>(ResourceIds.cbShowConfirmPassword).setOnCheckedChangeListener { button, checked ->
            toggleConfirmPasswordVisibility(button, checked)
        }
    }

    /**
     * Replacing the transformation method can move the cursor, so the selection is captured first
     * and restored afterwards. A null method shows the text as typed, and
     * PasswordTransformationMethod masks it.
     */
    private fun togglePasswordVisibility(buttonView: CompoundButton, isChecked: Boolean) {
        val selectionStart1 = findViewById<AppCompatEditText>(ResourceIds.etNewPassword).selectionStart
        val selectionEnd1 = findViewById<AppCompatEditText>(ResourceIds.etNewPassword).selectionEnd
        if (isChecked) {
            findViewById<AppCompatEditText>(ResourceIds.etNewPassword).transformationMethod = null
        } else {
            findViewById<AppCompatEditText>(ResourceIds.etNewPassword).transformationMethod = PasswordTransformationMethod()
        }
        findViewById<AppCompatEditText>(ResourceIds.etNewPassword).setSelection(selectionStart1, selectionEnd1)
    }

    /**
     * Same as togglePasswordVisibility, applied to the confirmation field.
     */
    private fun toggleConfirmPasswordVisibility(buttonView: CompoundButton, isChecked: Boolean) {
        val selectionStart2 = findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).selectionStart
        val selectionEnd2 = findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).selectionEnd
        if (isChecked) {
            findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).transformationMethod = null
        } else {
            findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).transformationMethod = PasswordTransformationMethod()
        }
        findViewById<AppCompatEditText>(ResourceIds.etConfirmPassword).setSelection(selectionStart2, selectionEnd2)
    }

    /**
     * Hides the form and heading and shows the completion layout; its only caller is the
     * SETPASSWORD branch of onResetResult.
     */
    private fun showResetPasswordForm() {
        findViewById<LinearLayout>(ResourceIds.llForgot).hide()
        findViewById<TextView>(ResourceIds.txtResetPassword).makeInvisible()
        findViewById<LinearLayout>(ResourceIds.noRegisteredPhoneNoLayout).makeVisible()
    }
}
