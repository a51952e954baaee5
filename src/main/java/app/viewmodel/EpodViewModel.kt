/*
 * Sends an EpodBody to the driver interactor on the IO scheduler and reports back on the main
 * thread through LiveData. Loading turns true before the request and false on either outcome, and
 * epodResult receives a success or error response. When the source argument is "JobDetail", a
 * success chains an attachment upload using the returned URL, and that upload's outcome is only
 * logged. Submit subscriptions are collected so onCleared can dispose of them.
 */
package app.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ui.ext.subscribeOnIoObserveMain
import com.zenlenix.hcs.entity.EpodEntity
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.entity.request.AttachmentResponse
import com.zenlenix.hcs.entity.request.EpodBody
import app.history.DriverInteractor
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class EpodViewModel @Inject constructor(
    private val driverInteract: DriverInteractor
) : ViewModel() {

    private val epodResult = MutableLiveData<ViewModelResponse<EpodEntity>>()
    private val attachmentResult = MutableLiveData<ViewModelResponse<AttachmentResponse>>()
    private val uploadComplete = MutableLiveData<Boolean>()
    private val loading = MutableLiveData<Boolean>()
    /**
     * Collects submit subscriptions so they are disposed of when the view model is cleared.
     */
    private val epodRequests = CompositeDisposable()

    fun uploadAttachment(
        id: Int,
        epodUrl: String
    ) {
        // The empty subscribe callbacks only start the request and swallow the error, since
        // doOnSuccess and doOnError handle the results.
        driverInteract.addEpodAttachment(id, epodUrl)
            .subscribeOnIoObserveMain()
            .doOnSuccess {
                onAttachmentSuccess(it)
            }.doOnError {
                onAttachmentError(it)
            }.subscribe({}, {})
    }

    fun submitEpod(
        epodBody: EpodBody,
        source: String?,
        id: Int
    ) {
        // Set before subscribing, and both onEpodSuccess and onEpodError reset it to false.
        loading.setValue(true)
        val epodDisposable = driverInteract.getEpodUrl(epodBody)
            .subscribeOnIoObserveMain()
            .doOnSuccess {
                onEpodSuccess(source, id, it)
            }.doOnError {
                onEpodError(it)

            }.subscribe({}, {})
        epodRequests.add(epodDisposable)
    }

    private fun onEpodSuccess(
        source: String?,
        id: Int,
        epodEntity: EpodEntity
    ) {
        loading.setValue(false)
        epodResult.setValue(ViewModelResponse.success(epodEntity))

        // A null source or any other string stops after publishing the result.
        if(source == "JobDetail"){
            Log.d("EPOD_Debug", "Detail:"+id)
            uploadAttachment(id, epodEntity.url)
        }

    }

    private fun onAttachmentError(throwable: Throwable) {
        Log.d("EPOD_Debug", "Detail:Fail-> "+(throwable.localizedMessage ?: ""))

    }

    private fun onAttachmentSuccess(response: AttachmentResponse) {
        Log.d("EPOD_Debug", "Detail:success-> "+response.success)
    }

    private fun onEpodError(throwable: Throwable?){
        loading.setValue(false)
        epodResult.setValue(ViewModelResponse.error(throwable))
    }


    fun getEpodResult(): LiveData<ViewModelResponse<EpodEntity>> = epodResult

    fun getUploadComplete(): LiveData<Boolean> = uploadComplete

    fun getLoading(): LiveData<Boolean> = loading

    override fun onCleared() {
        epodRequests.clear()
        super.onCleared()
    }

}
