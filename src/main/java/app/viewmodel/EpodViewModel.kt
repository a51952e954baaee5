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
import interactor.DriverInteractor
import javax.inject.Inject

class EpodViewModel @Inject constructor(
    private val driverInteract: DriverInteractor
) : ViewModel() {

    private val epodResult = MutableLiveData<ViewModelResponse<EpodEntity>>()
    private val attachmentResult = MutableLiveData<ViewModelResponse<AttachmentResponse>>()
    private val uploadComplete = MutableLiveData<Boolean>()
    private val loading = MutableLiveData<Boolean>()

    fun uploadAttachment(
        id: Int,
        epodUrl: String
    ) {
        driverInteract.createAttachment(id, epodUrl)
            .subscribeOnIoObserveMain()
            .g {
                onAttachmentSuccess(it)
            }.e {
                onAttachmentError(it)
            }.r()
    }

    fun submitEpod(
        epodBody: EpodBody,
        source: String?,
        id: Int
    ) {
        // Both onEpodSuccess and onEpodError pass false to loading, so each submission ends the
        // loading state.
        loading.m(true)
        driverInteract.submitEpod(epodBody)
            .subscribeOnIoObserveMain()
            .g {
                onEpodSuccess(source, id, it)
            }.e {
                onEpodError(it)

            }.r()
    }

    private fun onEpodSuccess(
        source: String?,
        id: Int,
        epodEntity: EpodEntity
    ) {
        loading.m(false)
        epodResult.m(ViewModelResponse.success(epodEntity))

        // Only the "JobDetail" source triggers an attachment upload; any other value, including
        // null, skips it.
        if(source == "JobDetail"){
            Log.d("EPOD_Debug", "Detail:"+id)
            // This starts after the EPOD result has been published, and its outcome is only
            // logged, so neither epodResult nor loading reflects it.
            uploadAttachment(id, epodEntity.url)
        }

    }

    private fun onAttachmentError(throwable: Throwable) {
        // A null localizedMessage is logged as an empty string.
        Log.d("EPOD_Debug", "Detail:Fail-> "+(throwable.localizedMessage ?: ""))

    }

    private fun onAttachmentSuccess(response: AttachmentResponse) {
        Log.d("EPOD_Debug", "Detail:success-> "+response.success)
    }

    private fun onEpodError(throwable: Throwable?){
        loading.m(false)
        epodResult.m(ViewModelResponse.error(throwable))
    }


    fun getEpodResult(): LiveData<ViewModelResponse<EpodEntity>> = epodResult

    fun getUploadComplete(): LiveData<Boolean> = uploadComplete

    fun getLoading(): LiveData<Boolean> = loading

}
