/*
 * Drives the set-password and forgot-password flows against the sign-in service. It exposes
 * password rules, the resulting profile or token, and a loading flag as LiveData. Two loaders
 * fetch password complexity, one for a given verify id and one with no arguments, and both publish
 * to the same passwordComplexity stream, so observers see whichever result arrived last. The rule
 * loaders publish with postValue. The two password calls observe on the main thread and set values
 * directly, clearing loading on both success and error.
 */
package app.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.SignInService
import app.ui.ext.subscribeOnIo
import app.ui.ext.subscribeOnIoObserveMain
import com.google.gson.Gson
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.PasswordReqEntity
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.entity.request.TokenSuccessEntity
import javax.inject.Inject

class PasswordViewModel @Inject constructor(private val signInRepository: SignInService):ViewModel() {


private val _profile = MutableLiveData<ViewModelResponse<NewDriverProfileEntity>>()
private val _tokenResult = MutableLiveData<ViewModelResponse<TokenSuccessEntity>>()
/**
 * Declared var but only read through passwordComplexity, which captures this instance at
 * construction. Reassigning the field would leave observers attached to the old instance.
 */
private var _passwordComplexity = MutableLiveData<ViewModelResponse<PasswordReqEntity>>()

private val _loading = MutableLiveData<Boolean>()

    val passwordComplexity: LiveData<ViewModelResponse<PasswordReqEntity>> = _passwordComplexity

    val profile:LiveData<ViewModelResponse<NewDriverProfileEntity>> = _profile

    val tokenResult: LiveData<ViewModelResponse<TokenSuccessEntity>> = _tokenResult

    val loading: LiveData<Boolean> = _loading

    fun loadPasswordRules(verifyId: Int) {
        signInRepository.fetchPasswordComplexityForTenant(verifyId).subscribeOnIo()
            .doOnSuccess {entity -> onRulesSuccess(entity)}
            .doOnError {e -> onRulesError(e)}
            .subscribe()
    }

    /**
     * setPassword uses the default-tenant endpoint and emits a profile on profile. resetPassword
     * targets the given tenant and emits a token on tokenResult.
     */
    fun setPassword(userId: Int, code: String, password: String) {
        _loading.value = true
        signInRepository.resetPasswordDefaultTenant(userId,code,password).subscribeOnIoObserveMain()
            .doOnSuccess {entity -> onSetPasswordSuccess(entity)}
            .doOnError {e -> onSetPasswordError(e)}
            .subscribe()
    }

    fun resetPassword(tenantId: String, userId: Int, code: String, password: String){
        _loading.value = true
        signInRepository.resetPassword(tenantId,userId,code,password).subscribeOnIoObserveMain()
            .doOnSuccess {entity -> onForgotSuccess(entity)}
            .doOnError {e -> onForgotError(e)}
            .subscribe()
    }

    fun loadPasswordComplexity() {
        signInRepository.getPasswordComplexity().subscribeOnIo()
            .doOnSuccess {passwordComplexityResult -> onComplexitySuccess(passwordComplexityResult)}
            .doOnError {e -> onComplexityError(e)}
            .subscribe()
    }

    /**
     * The complexity and rule handlers use postValue, which can be called from any thread, so they
     * do not depend on which thread their chains deliver on.
     */
    private fun onComplexityError(e:Throwable){
        _passwordComplexity.postValue(ViewModelResponse.error(e))
    }

    private fun onRulesSuccess(passwordComplexityEntity: PasswordReqEntity) {
        _passwordComplexity.postValue(ViewModelResponse.success(passwordComplexityEntity))
    }

    private fun onRulesError(throwable: Throwable){
        _passwordComplexity.postValue(ViewModelResponse.error(throwable))
    }

    private fun onComplexitySuccess(complexityResult: PasswordReqEntity){
        _passwordComplexity.postValue(ViewModelResponse.success(complexityResult))
    }
    private fun onSetPasswordSuccess(profile: NewDriverProfileEntity){
        Log.e("SetPassword","Hey: profile response received")
        _loading.value = false
        // successWithStatus tags the result with SETPASSWORD so observers can tell it apart from
        // other statuses.
        _profile.value = ViewModelResponse.successWithStatus(Status.SETPASSWORD,profile)
    }

    private fun onSetPasswordError(throwable: Throwable){
        Log.e("SetPassword","Hey:${throwable.localizedMessage}")
        throwable.printStackTrace()
        // The error is emitted before loading is cleared, so an observer of profile sees the error
        // while loading is still true.
        _profile.value = ViewModelResponse.error(throwable)
        _loading.value = false
    }

    private fun onForgotSuccess(profile: TokenSuccessEntity){
        Log.e("Forgot","Hey: token response received")
        _loading.value = false
        _tokenResult.value = ViewModelResponse.successWithStatus(Status.SETPASSWORD,profile)
    }

    private fun onForgotError(throwable: Throwable){
        Log.e("Forgot","Hey:${throwable.localizedMessage}")
        throwable.printStackTrace()
        _tokenResult.value = ViewModelResponse.error(throwable)
        _loading.value = false
    }
}
