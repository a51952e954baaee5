/*
 * Runs a change-password screen. It loads password-complexity rules through SettingViewModel,
 * shows one checkbox per active rule, and ticks each box as the user types into the new-password
 * field. afterTextChanged is called for all three fields; it picks which checks to rerun and then
 * enables or disables the confirm button. Pressing confirm runs local checks first and only then
 * sends a reset request. The result comes back through LiveData and shows either the success view
 * or an alert dialog. passwordRequirements starts with its default value and is replaced once the
 * rules arrive, so every check reads whichever set is current.
 */
package com.zenlenix.hcs.view.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.common.DialogUtils
import app.common.PasswordValidator
import app.common.SimpleTextWatcher
import app.network.UserPrefs
import app.ui.ext.disable
import app.ui.ext.enable
import app.ui.ext.hide
import app.ui.ext.makeInvisible
import app.ui.ext.makeVisible
import app.ui.ext.md5
import app.viewmodel.SettingViewModel
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.PasswordReqEntity
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.entity.request.PasswordRequestBody
import io.zenlenix.thailand.dms.prod.R
import kotlinx.android.synthetic.main.activity_change_password.*
import javax.inject.Inject

class UpdatePasswordActivity : BaseActivity(), SimpleTextWatcher {


    @Inject
    override lateinit var userManager: UserPrefs

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: SettingViewModel
    /**
     * Captured in submitPasswordChange just before the reset request is sent, so
     * showSuccessMessage later reads the value that was actually submitted.
     */
    private var newPassword = ""
    /**
     * Starts as a default entity and is replaced only by a successful rules response with data.
     * Both applyPasswordRequirements and the per-keystroke checks branch on it.
     */
    private var passwordRequirements: PasswordReqEntity = PasswordReqEntity()

    /**
     * Each updateConfirmState variant tests one fixed set of rule checkboxes. If all are ticked,
     * the button follows the match state of the two new-password fields; otherwise the button is
     * forced off while the mismatch label still updates.
     */
    private fun updateConfirmStateAllRules() {
        if (condition_oldOK()) refreshConfirmButtonMatch()
        else updateMismatchState()
    }

    private fun updateConfirmStateNoLength() {
        if (condition_oldLocked()) refreshConfirmButtonMatch()
        else updateMismatchState()
    }

    private fun updateConfirmStateNoDigit() {
        if (condition_newChecks()) refreshConfirmButtonMatch()
        else updateMismatchState()
    }

    private fun updateConfirmStateFourRules() {
        if (condition_currentChecks()) refreshConfirmButtonMatch()
        else updateMismatchState()
    }

    private fun updateConfirmStateNoSpecial() {
        if (condition_renewAndcurrentCHecks()) refreshConfirmButtonMatch()
        else updateMismatchState()
    }

    /**
     * Requires all four rule checkboxes, including the special-character one.
     */
    private fun condition_currentChecks() : Boolean{

        return  (cbPwdLength.isChecked &&
                cbDigit.isChecked &&
                cbAlphabet.isChecked &&
                cbSpecialChar.isChecked)

    }

    private fun condition_oldOK() : Boolean{

        return  (cbPwdLength.isChecked &&
                cbDigit.isChecked &&
                cbAlphabet.isChecked &&
                cbSpecialChar.isChecked)


    }

    /**
     * Leaves out cbDigit, for rule sets that need length, letters and special characters but no
     * digit.
     */
    private fun condition_newChecks() : Boolean{

        return  (cbPwdLength.isChecked &&
                cbAlphabet.isChecked &&
                cbSpecialChar.isChecked)

    }

    /**
     * Leaves out cbPwdLength, for rule sets with requiredLength of zero.
     */
    private fun condition_oldLocked() : Boolean{

        return  (cbDigit.isChecked &&
                cbAlphabet.isChecked &&
                cbSpecialChar.isChecked)

    }

    /**
     * Leaves out cbSpecialChar, for rule sets without the non-alphanumeric requirement.
     */
    private fun condition_renewAndcurrentCHecks() : Boolean{

        return  (cbPwdLength.isChecked &&
                cbDigit.isChecked &&
                cbAlphabet.isChecked)

    }



    /**
     * An empty confirm field disables the button and hides the mismatch label. Otherwise the label
     * and button follow PasswordValidator.passwordsMatch. The old-password test runs last, so an
     * empty old field overrides an earlier enable.
     */
    private fun refreshConfirmButtonMatch() {
        if (TextUtils.isEmpty(confirm_new_password.text)) {
            btnConfirmPassword.disable()
            password_error_notmatch.makeInvisible()
        } else {
            val isMatch = PasswordValidator.passwordsMatch(new_password.text.toString(), confirm_new_password.text.toString())
            if (isMatch) {
                password_error_notmatch.makeInvisible()
                btnConfirmPassword.enable()
            } else {
                password_error_notmatch.makeVisible()
                btnConfirmPassword.disable()
            }
        }
        if(TextUtils.isEmpty(old_password.text)){
            btnConfirmPassword.disable()
        }
    }

    /**
     * Empty text passes. Any non-empty text shorter than 6 characters gets the minimum-length
     * error and returns false. For example, "abc" fails while "" and "abcdef" pass.
     */
    private fun validateMinLength(etv: EditText): Boolean {
        var ok = false
        if (etv.text.toString() != "" && etv.text.length < 6) {
            etv.error = resources.getString(R.string.password_minimum_length_error)
            etv.makeVisible()
        } else {
            ok = true
        }
        return ok
    }

    /**
     * Always disables the button, even when the two fields match. Only the mismatch label depends
     * on the comparison, so the user still sees match feedback while rules remain unmet.
     */
    private fun updateMismatchState() {
        btnConfirmPassword.disable()
        if (TextUtils.isEmpty(confirm_new_password.text)) {
            password_error_notmatch.makeInvisible()
        } else {
            val isMatch = PasswordValidator.passwordsMatch(new_password.text.toString(), confirm_new_password.text.toString())
            if (isMatch) {
                password_error_notmatch.makeInvisible()
            } else {
                password_error_notmatch.makeVisible()
            }
        }
    }

    private fun createPasswordRequest(): PasswordRequestBody {
        // Sends the confirm field as the new password; submitPasswordChange has already checked
        // that it equals new_password.
        return PasswordRequestBody(old_password.text.toString(), confirm_new_password.text.toString())
    }

    /**
     * With default settings, three fixed checkboxes are shown with a length of "6" and the
     * special-character box is hidden. Otherwise each box is shown and labelled only when its rule
     * is active. The alphabet box uses the combined label when requireAlphabet() is true, then
     * lowercase, then uppercase.
     */
    private fun applyPasswordRequirements() {

        if (passwordRequirements.defaultSettings()) {
            cbSpecialChar.hide()

            cbPwdLength.makeVisible()
            cbAlphabet.makeVisible()
            cbDigit.makeVisible()

            cbPwdLength.text =
                getString(R.string.password_default_length, "6")
            cbDigit.setText(R.string.password_default_numeric_or_alphabet)
            cbAlphabet.setText(R.string.password_req_lowercase)

        } else {

            if (passwordRequirements.requiredLength != 0) {
                cbPwdLength.makeVisible()
                cbPwdLength.text =
                    getString(
                        R.string.password_default_length,
                        passwordRequirements.requiredLength.toString()
                    )
            } else {
                cbPwdLength.hide()
            }

            if (passwordRequirements.requireDigit) {
                cbDigit.makeVisible()
                cbDigit.setText(R.string.password_req_digit)
            } else {
                cbDigit.hide()
            }

            if (passwordRequirements.requireAlphabet()) {
                // This branch does not call makeVisible; the box keeps whatever visibility it
                // already had.
                cbAlphabet.setText(R.string.password_req_alphabet)
            } else if (passwordRequirements.requireLowercase) {
                cbAlphabet.makeVisible()
                cbAlphabet.setText(R.string.password_req_lowercase)
            } else if (passwordRequirements.requireUppercase) {
                cbAlphabet.makeVisible()
                cbAlphabet.setText(R.string.password_req_uppercase)
            } else {
                cbAlphabet.hide()
            }

            if (passwordRequirements.requireNonAlphanumeric) {
                cbSpecialChar.makeVisible()
                cbSpecialChar.setText(R.string.password_req_special_char)
            } else {
                cbSpecialChar.hide()
            }
        }
    }


    /**
     * Each show-password checkbox switches masking for its own field only.
     */
    private fun setupCheckboxListeners() {
        cb_current.setOnCheckedChangeListener { button, isChecked -> toggleOldPasswordVisibility(this, button, isChecked) }
        cb_new.setOnCheckedChangeListener { button, isChecked -> toggleNewPasswordVisibility(this, button, isChecked) }
        cb_confirm.setOnCheckedChangeListener { button, isChecked ->
            toggleConfirmPasswordVisibility(
                this@UpdatePasswordActivity,
                button,
                isChecked
            )
        }
    }

    private fun toggleOldPasswordVisibility(
        activity: UpdatePasswordActivity,
        button: CompoundButton,
        isChecked: Boolean
    ) {
        // The selection is read before the transformation swap and restored afterwards, so the
        // caret stays where the user left it. The same pattern is used in the two toggles below.
        val selectionStart: Int = activity.old_password.selectionStart
        val selectionEnd: Int = activity.old_password.selectionEnd

        if (isChecked) {
            // A null transformation shows plain text; a PasswordTransformationMethod masks it
            // again.
            activity.old_password.transformationMethod = null
        } else {
            activity.old_password.transformationMethod = PasswordTransformationMethod()
        }
        activity.old_password.setSelection(selectionStart, selectionEnd)
    }

    private fun toggleNewPasswordVisibility(
        activity: UpdatePasswordActivity,
        button: CompoundButton,
        isChecked: Boolean
    ) {
        val selectionStart: Int = activity.new_password.selectionStart
        val selectionEnd: Int = activity.new_password.selectionEnd

        if (isChecked) {
            activity.new_password.transformationMethod = null
        } else {
            activity.new_password.transformationMethod = PasswordTransformationMethod()
        }

        activity.new_password.setSelection(selectionStart, selectionEnd)
    }

    private fun toggleConfirmPasswordVisibility(
        activity: UpdatePasswordActivity,
        button: CompoundButton,
        isChecked: Boolean
    ) {
        val selectionStart: Int = activity.confirm_new_password.selectionStart
        val selectionEnd: Int = activity.confirm_new_password.selectionEnd

        if (isChecked) {
            activity.confirm_new_password.transformationMethod =
                null
        } else {
            activity.confirm_new_password.transformationMethod =
                PasswordTransformationMethod()
        }

        activity.confirm_new_password.setSelection(selectionStart, selectionEnd)
    }

    private fun setupView() {
        val activity = this
        // The layout must be set before any synthetic view reference below is used. The ViewModel
        // is created before it is asked to load the rules.
        setContentView(R.layout.activity_change_password)
        viewModel = ViewModelProvider(activity, viewModelFactory).get(SettingViewModel::class.java)
        setToolbarTitleRes(R.string.setting_label_account)


        // Observing after this call still receives the response, because LiveData passes its
        // latest value to a newly active observer.
        viewModel.loadPasswordComplexity()

        observeViewModel()


        // The activity is the watcher for all three fields, so afterTextChanged must tell the
        // calling field apart by its buffer.
        old_password.addTextChangedListener(activity)
        new_password.addTextChangedListener(activity)
        confirm_new_password.addTextChangedListener(activity)

        setupCheckboxListeners()

        btnConfirmPassword.setOnClickListener { view -> onConfirmClick(activity, view) }


    }

    /**
     * Turns off back navigation on MainActivity's instance, if one exists, before the submit runs.
     */
    private fun onConfirmClick(activity: UpdatePasswordActivity, view: View?) {
        val instance = MainActivity.getInstance()
        instance?.setBackEnabled(false)
        activity.submitPasswordChange()
    }

    private fun observeViewModel() {
        val activity = this
        viewModel.commonResponse.observe(activity, { viewModelResponse -> handleChangeResult(activity, viewModelResponse) })
        viewModel.passwordReqResponse.observe(activity, { viewModelResponse -> handleRequirementsResult(activity, viewModelResponse) })
    }

    private fun handleChangeResult(
        activity: UpdatePasswordActivity,
        viewModelResponse: ViewModelResponse<*>
    ) {

        // FAIL takes its message from the response body as a CommonResponseEntity. Any other
        // non-success status uses the error's localized message. An empty string is shown when
        // neither is present.
        when(viewModelResponse.status){
            Status.SUCCESS -> activity.showSuccessMessage()
            Status.FAIL ->     DialogUtils.createAlertDialogWithMessage(
                activity,
                "Change Password has been failed",
                (viewModelResponse.data as CommonResponseEntity?)?.message ?: "",
                R.string.action_okay
            )
            else -> {
                DialogUtils.createAlertDialogWithMessage(
                    activity,
                    "Change Password has been failed",
                    viewModelResponse.error?.localizedMessage ?: "",
                    R.string.action_okay)
            }
        }

    }

    private fun handleRequirementsResult(
        activity: UpdatePasswordActivity,
        viewModelResponse: ViewModelResponse<*>
    ) {
        // A failed or empty rules response leaves the current passwordRequirements in place and
        // leaves the checkboxes untouched.
        if (Status.SUCCESS == viewModelResponse.status && viewModelResponse.data != null) {
            activity.passwordRequirements = viewModelResponse.data as PasswordReqEntity
            activity.applyPasswordRequirements()
        }
    }

    /**
     * Recomputes only the boxes whose rules are active, then picks the button rule. The alphabet
     * box is always recomputed. When requireAlphabet() is false, it uses the uppercase check if
     * uppercase is required and the lowercase-path check otherwise.
     */
    private fun refreshRequirementChecks() {
        val password = new_password.text.toString()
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
            cbAlphabet.isChecked =
                if (passwordRequirements.requireUppercase) PasswordValidator.meetsRuleE(password) else PasswordValidator.meetsRuleF(password)
        }
        updateConfirmStateByRequirements()
    }

    /**
     * Applies the fixed default rules to the new password. The button then follows the match state
     * only when the length, digit and alphabet boxes are all ticked.
     */
    private fun checkDefaultRequirements() {
        cbPwdLength.isChecked = PasswordValidator.hasMinLengthSix(new_password.text.toString())
        cbDigit.isChecked = PasswordValidator.meetsRuleH(new_password.text.toString())
        cbAlphabet.isChecked = PasswordValidator.meetsRuleF(new_password.text.toString())
        if (cbDigit.isChecked && cbAlphabet.isChecked && cbPwdLength.isChecked) {
            refreshConfirmButtonMatch()
        } else updateMismatchState()
    }

    /**
     * The checks run in order, and the first failure stops the rest: empty old, empty new, empty
     * confirm, old password not accepted by userManager, confirm differing from new, and confirm
     * equal to the old password. A reset request is sent only when all of them pass.
     */
    private fun submitPasswordChange() {
        if (old_password.text.isNullOrBlank()) {
            old_password.error = getString(R.string.old_password_empty)
        } else if (new_password.text.isNullOrBlank()) {
            new_password.error = getString(R.string.new_passwrod_empty)
        } else if (confirm_new_password.text.isNullOrBlank()) {
            confirm_new_password.error = getString(R.string.confirm_new_password_empty)
        } else if (!userManager.checkPasswordUpdated(old_password.text.toString())) {
            old_password_error.makeVisible()
            old_password_error.text = getString(R.string.incorrect_old_password)
        } else {
            old_password_error.hide()
            if (passwordsMatch()) {
                newPassword = new_password.text.toString()
                // This compares old against confirm; at this point confirm already equals new, so
                // it tests whether the password would change at all.
                if (old_password.text.toString() == confirm_new_password.text.toString()) {
                    password_error_notmatch.text = "Password does not change"
                    password_error_notmatch.makeVisible()
                } else {
                    viewModel.resetPassword(createPasswordRequest())
                    password_error_notmatch.makeInvisible()
                }
            } else {
                password_error_notmatch.makeVisible()
                confirm_new_password.error = getString(R.string.password_not_match)
                password_error_notmatch.text = getString(R.string.update_confirm_new)
            }
        }
    }

    /**
     * Checks combinations of active rules in order, and the first match decides which checkbox set
     * is required. For example, length 8 with digit, lowercase and uppercase but no special
     * character reaches the sixth branch and skips cbSpecialChar. Branches four and five both use
     * the full four-box check.
     */
    private fun updateConfirmStateByRequirements() {

            if (passwordRequirements.requiredLength != 0 &&
                passwordRequirements.requireDigit &&
                passwordRequirements.requireAlphabet() &&
                passwordRequirements.requireNonAlphanumeric
            ){
                updateConfirmStateAllRules()
            }else if (passwordRequirements.requiredLength == 0 &&
                passwordRequirements.requireDigit &&
                passwordRequirements.requireAlphabet() &&
                passwordRequirements.requireNonAlphanumeric
            ){
                updateConfirmStateNoLength()
            }else if (passwordRequirements.requiredLength != 0 &&
                !passwordRequirements.requireDigit &&
                passwordRequirements.requireAlphabet() &&
                passwordRequirements.requireNonAlphanumeric
            ){
                updateConfirmStateNoDigit()
            }else if (passwordRequirements.requiredLength != 0 &&
                passwordRequirements.requireDigit &&
                !passwordRequirements.requireLowercase &&
                passwordRequirements.requireUppercase &&
                passwordRequirements.requireNonAlphanumeric
            ){
                updateConfirmStateFourRules()
            }else if (passwordRequirements.requiredLength != 0 &&
                passwordRequirements.requireDigit &&
                passwordRequirements.requireLowercase &&
                !passwordRequirements.requireUppercase &&
                passwordRequirements.requireNonAlphanumeric
            ){
                updateConfirmStateFourRules()
            }else if (passwordRequirements.requiredLength != 0 &&
                passwordRequirements.requireDigit &&
                passwordRequirements.requireLowercase &&
                passwordRequirements.requireUppercase &&
                !passwordRequirements.requireNonAlphanumeric
            ){
                updateConfirmStateNoSpecial()
            }
            else{
                // The fallback treats every inactive rule as satisfied. For example, with
                // requiredLength 0, no digit and a special-character rule, only cbSpecialChar
                // matters, plus cbAlphabet if any letter rule is active.
                if ((passwordRequirements.requiredLength == 0 || cbPwdLength.isChecked) &&
                    (!passwordRequirements.requireDigit || cbDigit.isChecked) &&
                    (!passwordRequirements.requireNonAlphanumeric || cbSpecialChar.isChecked) &&
                    (!(passwordRequirements.requireAlphabet() || passwordRequirements.requireLowercase || passwordRequirements.requireUppercase) || cbAlphabet.isChecked)
                ) refreshConfirmButtonDefault()
                else updateMismatchState()
            }




    }

    override fun afterTextChanged(s : Editable) {


        // Fields are told apart by the identity of their editable buffers
        when {

            // The rule checks rerun only when the old text passes the length check and
            // userManager.checkPasswordUpdated accepts it. A rejected non-empty entry shows the
            // error in both places and disables the button.
            s === old_password.editableText -> {

                if (validateMinLength(this.old_password)) {
                    if (userManager.checkPasswordUpdated(old_password.text.toString())) {
                        old_password_error.hide()

                        if (passwordRequirements.defaultSettings())
                            checkDefaultRequirements()
                        else
                            refreshRequirementChecks()
                    } else {
                        if (s.isNotEmpty()) {
                            old_password_error.makeVisible()
                            old_password.error = resources
                                .getString(R.string.incorrect_old_password)
                            old_password_error.text = resources
                                .getString(R.string.incorrect_old_password)
                            btnConfirmPassword.disable()
                        }
                    }
                }
            }
            // The new and confirm fields run the same checks, because both the rule boxes and the
            // match state depend on them.
            s === new_password.editableText -> {

                Log.d("pwd_req", passwordRequirements.defaultSettings().toString())

                when {
                    passwordRequirements.defaultSettings() -> checkDefaultRequirements()
                    else -> refreshRequirementChecks()
                }

            }
            s === confirm_new_password.editableText -> {
                when {
                    passwordRequirements.defaultSettings() -> checkDefaultRequirements()
                    else -> refreshRequirementChecks()
                }
            }

        }
    }

    /**
     * Swaps the form for the success view and resets several values stored in userManager.
     */
    fun showSuccessMessage() {

        changePasswordContainerView.hide()
        successMessage.makeVisible()
        userManager.setPhoneNumber("")
        userManager.setJobCount(0)
        userManager.setCompanyName(newPassword.md5())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
    }

    /**
     * Used only by the fallback branch of updateConfirmStateByRequirements, and only after all
     * active rules have passed.
     */
    private fun refreshConfirmButtonDefault() {

        refreshConfirmButtonMatch()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        super.beforeTextChanged(s, start, count, after)
    }

    /**
     * Fires for all three fields, so any edit hides the old-password error; afterTextChanged can
     * show it again for the old field.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        old_password_error.hide()
    }

    /**
     * Plain string equality, used at submit time. Live feedback uses
     * PasswordValidator.passwordsMatch instead.
     */
    private fun passwordsMatch(): Boolean {
        return new_password.text.toString() == confirm_new_password.text.toString()
    }
}
