package com.zenlenix.hcs.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.common.DialogUtils
import app.ui.ext.md5
import app.viewmodel.SignInViewModel
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.entity.request.LoginEntity
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sign-in: company, phone code and number, password. A good sign-in stores the tokens and the
 * driver profile (SignInViewModel, SignInManager) and the signed-in flag that SplashActivity and
 * MainActivity read, then opens MainActivity. An account that must set its password first goes
 * to SetNewPasswordActivity; wrong credentials show the server's message.
 */
class SignInActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: SignInViewModel

    /**
     * Kept from the click until the profile arrives, so MainActivity gets its md5 like after a
     * first password.
     */
    private var password = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        viewModel = ViewModelProvider(this, viewModelFactory)[SignInViewModel::class.java]
        observeViewModel()

        // Company codes are typed in capitals, as on the forgot-password screen.
        findViewById<AppCompatEditText>(R.id.etCompanyId).filters = arrayOf(InputFilter.AllCaps())
        // The screen that opened this one may hand over the company of the last session.
        findViewById<AppCompatEditText>(R.id.etCompanyId).setText(getCompanyName())

        loadPhoneCodes()
        // The constants sync the splash enqueued may still be running: its codes are read when it ends.
        WorkManager.getInstance(this).getWorkInfosByTagLiveData("CONSTANTS_WORK_TAG").observe(this) { works ->
            if (works.any { it.state == WorkInfo.State.SUCCEEDED }) loadPhoneCodes()
        }

        findViewById<AppCompatButton>(R.id.btSignIn).setOnClickListener { signIn() }
        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener { openForgotPassword() }
    }

    private fun loadPhoneCodes() {
        lifecycleScope.launch(Dispatchers.IO) {
            // In the phone-number screen's order, so the index it saves picks the same code here.
            val phoneCodes = viewModel.loadPhoneCode().sortedBy { it.countryCode }
            withContext(Dispatchers.Main) {
                val adapter = ArrayAdapter(this@SignInActivity, R.layout.common_spinner_selected_item, phoneCodes)
                adapter.setDropDownViewResource(R.layout.common_spinner_dropdown_item)
                findViewById<Spinner>(R.id.spPhoneCode).apply {
                    this.adapter = adapter
                    // The phone code chosen on the phone-number screen, when there is one.
                    val saved = userManager.getNotificationCount()
                    if (saved in phoneCodes.indices) setSelection(saved)
                }
            }
        }
    }

    private fun signIn() {
        // Every field is needed: an empty one is marked and nothing is sent.
        val empty = listOf(R.id.etCompanyId, R.id.etPhone, R.id.etPassword)
            .map { findViewById<AppCompatEditText>(it) }.filter { it.text.isNullOrBlank() }
        empty.forEach { it.error = getString(R.string.sign_in_field_required) }
        if (empty.isNotEmpty()) return
        password = findViewById<AppCompatEditText>(R.id.etPassword).text.toString()
        val phoneCode = findViewById<Spinner>(R.id.spPhoneCode).selectedItem?.toString().orEmpty()
        val phoneNumber = findViewById<AppCompatEditText>(R.id.etPhone).text.toString().trim()
        viewModel.login(tenantId(), phoneCode + phoneNumber, password)
    }

    /**
     * The id of the typed company among the synced companies; the company id handed over by the
     * opening screen when the code is not (or not yet) known.
     */
    private fun tenantId(): Int {
        val code = findViewById<AppCompatEditText>(R.id.etCompanyId).text.toString().trim()
        return viewModel.getCompanies().firstOrNull { it.code.equals(code, ignoreCase = true) }?.id
            ?: getCompanyId()
    }

    private fun observeViewModel() {
        viewModel.loading.observe(this) { isLoading -> if (isLoading == true) onDismiss() else onCancel() }
        viewModel.loginResult.observe(this) { onLoginResult(it) }
        viewModel.passwordReset.observe(this) { onPasswordReset(it) }
        viewModel.profile.observe(this) { onProfile(it) }
    }

    /**
     * Only failures come here; a good sign-in continues with the profile.
     */
    private fun onLoginResult(response: ViewModelResponse<LoginEntity>) {
        if (response.status == Status.FAIL) {
            val error = response.data?.error
            DialogUtils.createAlertDialogWithMessage(
                this,
                error?.message ?: getString(R.string.sign_in_failed_title),
                error?.details ?: getString(R.string.sign_in_failed_message),
                R.string.action_okay
            )
        } else if (response.error != null) {
            onError(response.error)
        }
    }

    private fun onPasswordReset(response: ViewModelResponse<Pair<Int?, String?>>) {
        if (response.status == Status.SETPASSWORD) {
            // A new account: SetNewPasswordActivity then shows the first-time tour.
            userManager.setRegistered(true)
            startActivity(
                SetNewPasswordActivity.getIntent(this, response.data?.first ?: 0, response.data?.second)
            )
        }
    }

    private fun onProfile(response: ViewModelResponse<NewDriverProfileEntity>) {
        if (response.status == Status.SUCCESS) {
            // The tokens and the profile are stored, and the user marked signed in, by SignInManager.
            startActivity(Intent(this, MainActivity::class.java).putExtra("password", password.md5()))
            finish()
        } else if (response.error != null) {
            onError(response.error)
        }
    }

    private fun openForgotPassword() {
        startActivity(
            Intent(this, UpdatePhoneNumberActivity::class.java)
                .putExtra("update or forgot", "forgotpassword")
        )
    }

    private fun getCompanyId() = intent.getIntExtra(EXTRA_COMPANY_ID, 0)

    private fun getCompanyName() = intent.getStringExtra(EXTRA_COMPANY_NAME).orEmpty()

    companion object launcher {
        private const val EXTRA_COMPANY_ID = "EXTRA_COMPANY_ID"
        private const val EXTRA_COMPANY_NAME = "EXTRA_COMPANY_NAME"

        fun createIntent(context: Context, companyId: Int, companyName: String): Intent =
            Intent(context, SignInActivity::class.java)
                .putExtra(EXTRA_COMPANY_ID, companyId)
                .putExtra(EXTRA_COMPANY_NAME, companyName)

        fun newIntent(context: Context, companyId: Int, companyName: String): Intent =
            createIntent(context, companyId, companyName)
    }
}
