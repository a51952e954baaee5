/*
 * Declares the state for the password reset screen: the injected app and AccountRepository, plus
 * three MutableLiveData fields. Those fields hold ViewModelResponse results for the reset,
 * send-code and verify-code steps.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.history.AccountRepository
import com.zenlenix.hcs.HcsApp
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.SendPasswordResetCodeResponse
import com.zenlenix.hcs.entity.VerifyResetCodeResponse
import com.zenlenix.hcs.entity.ViewModelResponse
import javax.inject.Inject

class PasswordResetViewModel
@Inject constructor(app: HcsApp, private val authenticationInteract: AccountRepository) : ViewModel() {
    private var hcsApp = app
    private val resetCodeResult = MutableLiveData<ViewModelResponse<CommonResponseEntity>>()
    private val sendCodeResult = MutableLiveData<ViewModelResponse<SendPasswordResetCodeResponse>>()
    private val verifyCodeResult = MutableLiveData<ViewModelResponse<VerifyResetCodeResponse>>()

}
