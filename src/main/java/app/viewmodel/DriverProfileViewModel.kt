/*
 * Loads the signed-in driver's profile and uploads a new profile picture. Each result goes into
 * its own LiveData as a ViewModelResponse, and both share one loading flag. Each request is kept
 * in a CompositeDisposable, so clearing the ViewModel disposes any that are still running.
 */
package app.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.history.DriverInteractor
import app.network.SignInRepository
import app.ui.ext.subscribeOnIoObserveMain
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.UpdateProfileResponse
import com.zenlenix.hcs.entity.ViewModelResponse
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import javax.inject.Inject

class DriverProfileViewModel
@Inject constructor(private val driverInteract: DriverInteractor, private val signInData: SignInRepository) : ViewModel() {
    private val profileResult = MutableLiveData<ViewModelResponse<NewDriverProfileEntity>>()
    private val imageUploadResult = MutableLiveData<ViewModelResponse<UpdateProfileResponse>>()
    private val loading = MutableLiveData<Boolean>()
    // Holds the Disposable of every request started by loadProfile and uploadProfileImage.
    private val requests = CompositeDisposable()

    fun loadProfile() {
        loading.setValue(true)
        // subscribe with an empty error consumer keeps errors already handled in doOnError away
        // from RxJava's global handler.
        val request = signInData
            .fetchProfile()
            .subscribeOnIoObserveMain()
            .doOnSuccess { response ->
                postProfileSuccess(response)
            }
            .doOnError { err ->
                postProfileError(err)
            }.subscribe({ }, { })
        requests.add(request)
    }
    fun uploadProfileImage(imageFile: File) {
        loading.setValue(true)
        val request = driverInteract
                .uploadProfilePicture(imageFile)
                .subscribeOnIoObserveMain()
                .doOnSuccess { response ->
                    postImageUploadSuccess(response)
                }
                .doOnError { err ->
                    postImageUploadError(err)
                }.subscribe({ }, { })
        requests.add(request)
    }

    private fun postProfileSuccess(response: NewDriverProfileEntity) {
        loading.setValue(false)
        profileResult.setValue(ViewModelResponse.success(response))
    }

    // Unlike the success helpers, the error helpers post the result before clearing loading, so an
    // observer of profileResult still sees loading as true.
    private fun postProfileError(err: Throwable) {
        Log.e("NewAPI", "Profile Error ->> ${err.message}")
        err.printStackTrace()
        profileResult.setValue(ViewModelResponse.error(err))
        loading.setValue(false)
    }
    // The response may be null and is wrapped as it is.
    private fun postImageUploadSuccess(it: UpdateProfileResponse?) {
        loading.setValue(false)
        imageUploadResult.setValue(ViewModelResponse.success(it))
    }

    private fun postImageUploadError(err: Throwable) {
        Log.e("NewAPI", "Profile Error ->> ${err.message}")
        err.printStackTrace()
        imageUploadResult.setValue(ViewModelResponse.error(err))
        loading.setValue(false)
    }

    override fun onCleared() {
        // clear disposes every request that was added but leaves the container usable, whereas
        // dispose would make it reject any later add.
        requests.clear()
        super.onCleared()
    }

    fun getProfileResult() = profileResult as LiveData<ViewModelResponse<NewDriverProfileEntity>>
    fun getLoading() = loading as LiveData<Boolean>
    fun getImageUploadResult() = imageUploadResult as LiveData<ViewModelResponse<UpdateProfileResponse>>
}
