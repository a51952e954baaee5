/*
 * Backs the account settings and password-reset screens. Most methods set a loading flag, call
 * AccountRepository or SignInService through subscribeOnIoObserveMain, and write the outcome into
 * one LiveData as a ViewModelResponse success or error. sendResetCodeResponse and
 * verifyCodeResponse are public mutable fields, while the other results are read-only views of
 * private fields. Every Rx subscription is added to one CompositeDisposable, which onCleared
 * clears.
 */
package app.viewmodel

import app.history.AccountRepository
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.LocalDataSource
import app.network.SignInService
import app.ui.ext.subscribeOnIoObserveMain
import com.google.gson.Gson
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.PasswordReqEntity
import com.zenlenix.hcs.entity.SendPasswordResetCodeResponse
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.VerifyResetCodeResponse
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.entity.request.PasswordRequestBody
import com.zenlenix.hcs.entity.request.PasswordResetCodeRequestBody
import com.zenlenix.hcs.ui.model.PhoneCode
import com.zenlenix.hcs.ui.model.mapper.PhoneCodeMapper
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

internal class SettingViewModel @Inject constructor(
    private val authenticationInteract: AccountRepository,
    private val signInRepository: SignInService,
    private val constantDataManager: LocalDataSource,
    private val phoneCodeMapper: PhoneCodeMapper
) : ViewModel() {


    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _phoneSubmitted = MutableLiveData<Boolean>()
    val phoneSubmitted: LiveData<Boolean> = _phoneSubmitted

    /**
     * This stream is shared: errors from requestPasswordReset, every outcome of resetPassword and
     * successes of checkUser all land here, so an observer has to tell them apart from the request
     * it made last.
     */
    private val _commonResponse = MutableLiveData<ViewModelResponse<CommonResponseEntity>>()
    val commonResponse: LiveData<ViewModelResponse<CommonResponseEntity>> = _commonResponse

    private var phoneCodes = MutableLiveData<ViewModelResponse<List<PhoneCode>>>()
    val sendResetCodeResponse = MutableLiveData<ViewModelResponse<SendPasswordResetCodeResponse>>()

    val verifyCodeResponse = MutableLiveData<ViewModelResponse<VerifyResetCodeResponse>>()

    private val _passwordReqResponse = MutableLiveData<ViewModelResponse<PasswordReqEntity>>()
    val passwordReqResponse: LiveData<ViewModelResponse<PasswordReqEntity>> = _passwordReqResponse

    private val requests = CompositeDisposable()

    /**
     * Unlike the other calls, this one leaves the loading flag untouched; the result or error goes
     * only to passwordReqResponse.
     */
    fun loadPasswordComplexity() {
    signInRepository.getPasswordComplexity()
    .subscribeOnIoObserveMain().doOnSuccess {
        _passwordReqResponse.value = ViewModelResponse.success(it)
    }.doOnError{
        _passwordReqResponse.value = ViewModelResponse.error(it)
    }.subscribe({ }, { }).also { requests.add(it) }
    }


    /**
     * Suspends on the local data source's fetch and maps the result with PhoneCodeMapper. Nothing
     * here catches, so a failure reaches the caller as an exception, and no LiveData is updated.
     */
    suspend fun loadPhoneCode() : List<PhoneCode> {
            val remotePhoneCodes = constantDataManager.fetchPhoneCodes()
           return phoneCodeMapper.map(remotePhoneCodes)
    }

    fun requestPasswordReset(phoneNumber: String, tenantCode: String) {
        _loading.value = true
        authenticationInteract
            .requestPasswordResetCode(PasswordResetCodeRequestBody(phoneNumber, tenantCode))
        .subscribeOnIoObserveMain().doOnSuccess {
            _loading.value = false
            Log.e("checkUserResponse", "Success ->> " + Gson().toJson(it))
            sendResetCodeResponse.value = ViewModelResponse.success(it)
        }.doOnError {
            _loading.value = false
            Log.e("checkUserResponse", "requestPasswordResetCode Error ->> " + it.message)
            // The error goes to the shared commonResponse rather than sendResetCodeResponse, so
            // sendResetCodeResponse only ever receives success values from this method.
            _commonResponse.value = ViewModelResponse.error(it)
            it.printStackTrace()
        }.subscribe({ }, { }).also { requests.add(it) }
    }

    fun resetPassword(resetPasswordBody: PasswordRequestBody) {
        _loading.value = true
        authenticationInteract.changePassword(resetPasswordBody).subscribeOnIoObserveMain()
            .doOnSuccess {
                _loading.value = false
                // A response that arrives with success false still goes through doOnSuccess. It
                // becomes successWithStatus(Status.FAIL, body) with the body kept, while a thrown
                // error becomes an error wrapper instead.
                val commonRes = if (it.success) {
                    ViewModelResponse.success(it)
                } else
                    ViewModelResponse.successWithStatus(Status.FAIL, it)
                _commonResponse.value = commonRes
            }.doOnError {
                _loading.value = false
                _commonResponse.value = ViewModelResponse.error(it)
            }.subscribe({ }, { }).also { requests.add(it) }
    }

    fun submitPhoneNumber(phoneNumber: String) {
        _loading.value = true
        authenticationInteract.changePhoneNumber(phoneNumber).subscribeOnIoObserveMain()
            .doOnSuccess {
                _loading.value = false
                // Only a Boolean is published: true on success, false on error after the stack
                // trace is printed, so the observer never sees the cause.
                _phoneSubmitted.value = true
            }.doOnError {
                it.printStackTrace()
                _loading.value = false
                _phoneSubmitted.value = false
            }.subscribe({ }, { }).also { requests.add(it) }
    }

    fun verifyResetCode(userId: Int, tenantId: String, verifyCode: String) {
        // Both outcomes go to verifyCodeResponse, and an error is also logged with its message
        // before the stack trace is printed.
        _loading.value = true
        authenticationInteract
            .verifyResetCode(userId, tenantId, verifyCode).subscribeOnIoObserveMain()
            .doOnSuccess {
                _loading.value = false
                verifyCodeResponse.value = ViewModelResponse.success(it)
            }.doOnError {
                _loading.value = false
                Log.e(
                    "checkUserResponse",
                    "checkUserResponse Error ->> " + it.message
                )
                verifyCodeResponse.value = ViewModelResponse.error(it)
                it.printStackTrace()
            }.subscribe({ }, { }).also { requests.add(it) }
    }

    fun checkUser(phoneNumber: String) {
        _loading.value = true
        authenticationInteract
            .checkUser(phoneNumber)
        .subscribeOnIoObserveMain().doOnSuccess {
            _loading.value = false
            _commonResponse.value = ViewModelResponse.success(it)
        }.doOnError {
            // On error only the loading flag is cleared and nothing is posted, so observers of
            // commonResponse receive nothing for a failed check.
            _loading.value = false
        }.subscribe({ }, { }).also { requests.add(it) }
    }

    override fun onCleared() {
        // Disposing every tracked request here stops late callbacks from writing LiveData after
        // the ViewModel is cleared.
        requests.clear()
        super.onCleared()
    }

}
