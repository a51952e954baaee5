/*
 * Handles driver login by sending credentials and branching on the response. Depending on the
 * response, it requests a password reset, stores tokens and fetches the profile, or reports
 * failure, and exposes each outcome as LiveData. Login uses a Retrofit callback, whose handlers
 * run on the main thread; the profile fetch uses an Rx chain observed on the main thread. When the
 * token branch succeeds, loading stays true until the profile handlers clear it. Phone codes and
 * company ids come from a local data source.
 */
package app.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.LocalDataSource
import app.network.SignInService
import app.network.UserPrefs
import app.ui.ext.subscribeOnIoObserveMain
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zenlenix.hcs.entity.CompanyIDEntity
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.NewTokenEntity
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.entity.request.LoginEntity
import com.zenlenix.hcs.ui.model.PhoneCode
import com.zenlenix.hcs.ui.model.mapper.PhoneCodeMapper
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignInViewModel @Inject constructor(private val signInRepository: SignInService ,
                                          private val phoneCodeMapper: PhoneCodeMapper,
                                          private val userManager: UserPrefs,
                                          private val constantDataManager: LocalDataSource) : ViewModel() {


    private var phoneCodes = MutableLiveData<ViewModelResponse<List<PhoneCode>>>()

    private val _loginResult = MutableLiveData<ViewModelResponse<LoginEntity>>()
    val loginResult: LiveData<ViewModelResponse<LoginEntity>> = _loginResult

    private val _loading = MutableLiveData<Boolean>()
    val loading:LiveData<Boolean> = _loading

    private val _companies = MutableLiveData<ViewModelResponse<List<CompanyIDEntity>>>()

    private val _passwordReset = MutableLiveData<ViewModelResponse<Pair<Int?,String?>>>()
    val passwordReset: LiveData<ViewModelResponse<Pair<Int?,String?>>> = _passwordReset

    private val _profile = MutableLiveData<ViewModelResponse<NewDriverProfileEntity>>()
    val profile :LiveData<ViewModelResponse<NewDriverProfileEntity>> = _profile


    fun login(tenantId:Int, phoneNumber:String, password:String) {
        _loading.value = true
        signInRepository.signIn(tenantId,phoneNumber,password)
            .enqueue(object : Callback<LoginEntity>{
                override fun onFailure(call: Call<LoginEntity>, t: Throwable) {
                    _loading.value = false
                    _loginResult.value = ViewModelResponse.error(t)
                }

                override fun onResponse(call: Call<LoginEntity>, response: Response<LoginEntity>) {
                    val it = response.body()
                    // With a result in the body there are three outcomes. If shouldResetPassword
                    // is set, userId and the reset code are emitted on passwordReset. If
                    // accessToken is non-empty, the tokens are saved and the flow chains into
                    // loadProfile. Otherwise loading is only cleared and nothing is emitted.
                    if(it?.result != null) {
                        it.result.run {
                            if (shouldResetPassword) {
                                _loading.value = false
                                _passwordReset.value =
                                    ViewModelResponse.successWithStatus(
                                        Status.SETPASSWORD,
                                        Pair(userId, passwordResetCode))
                            } else if(accessToken != "" && accessToken != null){
                                Log.i("NewAPI","REFRESH  token received")
                                val newTokenEntity = NewTokenEntity(accessToken,refreshToken!!)
                                signInRepository.saveToken(newTokenEntity)
                                // loading is not cleared here; onProfileSuccess or onProfileError
                                // does that.
                                loadProfile()
                            }else{
                               _loading.value = false
                            }
                        }
                    }else if(response.errorBody()!= null){
                        // With no usable result and an error body present, the body is parsed as
                        // LoginEntity and emitted with FAIL. If the body is not valid JSON, or not
                        // an object of that shape, FAIL is emitted with null.
                        _loading.value = false
                        try {
                        // errorBody().string() consumes the underlying stream, so the body can be
                        // read only once.
                        val errorString = Gson().fromJson(response.errorBody()!!.string(), LoginEntity::class.java)
                        _loginResult.value = ViewModelResponse.successWithStatus(Status.FAIL, errorString)
                        }catch (e:JsonSyntaxException){
                            e.printStackTrace()
                            _loginResult.value = ViewModelResponse.successWithStatus(Status.FAIL, null)
                        }catch (e:IllegalStateException){
                            e.printStackTrace()
                            _loginResult.value = ViewModelResponse.successWithStatus(Status.FAIL, null)
                        }
                    }else{
                        // Reached when there is neither a result nor an error body, for example a
                        // successful response whose result is null.
                        _loading.value = false
                        _loginResult.value = ViewModelResponse.successWithStatus(Status.FAIL, null)
                    }
                }
    })
    }

    fun loadProfile(){
        // Both subscribe consumers are empty, so errors already handled in doOnError do not reach
        // RxJava's global error handler.
        signInRepository.fetchProfile().subscribeOnIoObserveMain()
            .doOnSuccess {profile -> onProfileSuccess(profile)}
            .doOnError {throwable -> onProfileError(throwable)}
            .subscribe({ _ -> }, { _ -> })
    }

    /**
     * Suspends while the local source reads the phone codes, then maps them to PhoneCode models.
     */
    suspend fun loadPhoneCode():List<PhoneCode> {
        val uk = constantDataManager.fetchPhoneCodes()
        return phoneCodeMapper.map(uk)
    }

    /**
     * Returns synchronously from the local source without touching any LiveData or the loading
     * flag.
     */
    fun getCompanies():List<CompanyIDEntity>{
        return constantDataManager.getCompanyIds()
    }

    private fun onProfileSuccess(profile: NewDriverProfileEntity){
        _loading.value = false
        // Profile fields are written to user preferences before profile is emitted, so observers
        // of profile already see the updated preferences.
        userManager.setJobCount(profile.companyId)
        userManager.setPhoneNumber(profile.companyName!!)
        _profile.value  = ViewModelResponse.success(profile)
        Log.e("ProfileAPI","Profile API Response received")
    }

    private fun onProfileError(throwable: Throwable){
        Log.e("ProfileAPI","Profile Error ->> ${throwable.message} ")
        _loading.value = false
        _profile.value = ViewModelResponse.error(throwable)
    }

}
