package app.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.interactor.DriverInteractor
import app.network.SignInRepository
import app.ui.ext.subscribeOnIoObserveMain
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.UpdateProfileResponse
import com.zenlenix.hcs.entity.ViewModelResponse
import java.io.File
import javax.inject.Inject

/**
 * Loads the driver profile and uploads a profile image. Both requests share one loading flag, so
 * whichever finishes first lowers it while the other may still be running.
 */
class DriverProfileViewModel
@Inject constructor(private val driverInteract: DriverInteractor, private val signInData: SignInRepository) : ViewModel() {
    private val profileResult = MutableLiveData<ViewModelResponse<NewDriverProfileEntity>>()
    private val imageUploadResult = MutableLiveData<ViewModelResponse<UpdateProfileResponse>>()
    private val loading = MutableLiveData<Boolean>()

    fun loadProfile() {
        loading.m(true)
        signInData
            .fetchProfile()
            .subscribeOnIoObserveMain()
            .g { response ->
                postProfileSuccess(response)
            }
            .e { err ->
                postProfileError(err)
            }.r()
    }
    fun uploadProfileImage(imageFile: File) {
        loading.m(true)
        driverInteract
                .uploadProfileImage(imageFile)
                .subscribeOnIoObserveMain()
                .g { response ->
                    postImageUploadSuccess(response)
                }
                .e { err ->
                    postImageUploadError(err)
                }.r()
    }

    private fun postProfileSuccess(response: NewDriverProfileEntity) {
        loading.m(false)
        profileResult.m(ViewModelResponse.success(response))
    }

    // Logs the same tag and message text as postImageUploadError, so the log alone does not show
    // which request failed.
    private fun postProfileError(err: Throwable) {
        Log.e("NewAPI", "Profile Error ->> ${err.message}")
        err.printStackTrace()
        profileResult.m(ViewModelResponse.error(err))
        loading.m(false)
    }
    // The response may be null and is still wrapped as a success.
    private fun postImageUploadSuccess(it: UpdateProfileResponse?) {
        loading.m(false)
        imageUploadResult.m(ViewModelResponse.success(it))
    }

    private fun postImageUploadError(err: Throwable) {
        Log.e("NewAPI", "Profile Error ->> ${err.message}")
        err.printStackTrace()
        imageUploadResult.m(ViewModelResponse.error(err))
        loading.m(false)
    }

    fun getProfileResult() = profileResult as LiveData<ViewModelResponse<NewDriverProfileEntity>>
    fun getLoading() = loading as LiveData<Boolean>
    fun getImageUploadResult() = imageUploadResult as LiveData<ViewModelResponse<UpdateProfileResponse>>
}
