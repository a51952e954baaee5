/*
 * Keeps a job's container screen state as LiveData of ViewModelResponse, filled by RxJava calls on
 * JobRepository. Each public load, search, log or update method starts a request, and its success
 * or failure is written into one private MutableLiveData, which callers read through the getters.
 * loadContainerData zips the container-type and container-suggestion requests. Each of those two
 * requests posts its own result before its error is swallowed, so one failing does not stop the
 * other. updating is a shared busy flag: loadJobItem and updateContainers set it to true, and it
 * is set back to false on the paths each method shows.
 */
package app.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.JobRepository
import app.ui.ext.subscribeOnIoObserveMain
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.ContainerInfoResponse
import com.zenlenix.hcs.entity.ContainerResponseEntity
import com.zenlenix.hcs.entity.ContainerTypeList
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.entity.request.LogContainerVoiceInputBody
import com.zenlenix.hcs.ui.model.NewJobListItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ContainerViewModel @Inject constructor(private val jobInteract: JobRepository) : ViewModel() {
    /**
     * Each of these fields holds the latest success or error of one request, and only this class
     * can set them.
     */
    private val containerTypes = MutableLiveData<ViewModelResponse<ContainerTypeList>>()
    private val updateResult = MutableLiveData<ViewModelResponse<CommonResponseEntity>>()
    /**
     * Written only by the observer in logVoiceInput.
     */
    private val voiceInputResult = MutableLiveData<ViewModelResponse<CommonResponseEntity>>()
    /**
     * Busy flag written by loadJobItem, updateContainers and loadContainerData.
     */
    private val updating = MutableLiveData<Boolean>()
    private val jobItem = MutableLiveData<ViewModelResponse<NewJobListItem>>()
    private val container = MutableLiveData<ViewModelResponse<ContainerResponseEntity>>()
    private val containerInfo = MutableLiveData<ViewModelResponse<ContainerInfoResponse>>()

    /**
     * The cast only narrows the declared type, so this is the same MutableLiveData object and its
     * observers see every later setValue.
     */
    fun getContainerInfo() = containerInfo as LiveData<ViewModelResponse<ContainerInfoResponse>>

    fun getContainer() = container as LiveData<ViewModelResponse<ContainerResponseEntity>>

    fun getContainerTypes() = containerTypes as LiveData<ViewModelResponse<ContainerTypeList>>

    fun getJobItem() = jobItem as LiveData<ViewModelResponse<NewJobListItem>>

    fun getUpdating() = updating as LiveData<Boolean>

    fun getUpdateResult() = updateResult as LiveData<ViewModelResponse<CommonResponseEntity>>

    /**
     * Because both sources turn their errors into Unit, the zip normally succeeds even when one or
     * both requests fail, and each per-request error has already been posted to containerTypes or
     * container. Example: the types request fails and the suggestions request succeeds;
     * containerTypes gets an error, container gets a success, the zip emits, and updating becomes
     * false unless refreshing is true.
     */
    fun loadContainerData(jobId: Int, isDouble: Boolean, refreshing : Boolean) {
            zipContainerRequests(jobId, isDouble)
            .subscribeOnIoObserveMain()
            .doOnSuccess {

                if(!refreshing) updating.setValue(false)


            }
            .doOnError {
                // This only sees a failure of the zip itself, such as one from the combiner, and
                // clears updating even when refreshing is true.
                updating.setValue(false)
            }.subscribe()
    }

    /**
     * Search container numbers based off of a search term.
     */
    fun searchContainer(containerNumber: String) {
        // Each call starts its own request, so when calls overlap, containerInfo ends with
        // whichever response arrives last.
        jobInteract.getContainerInfo(containerNumber)
            .subscribeOnIoObserveMain()
            .doOnSuccess { response ->
                postContainerInfo(response)
            }
            .doOnError { err ->
                postContainerInfoError(err)
            }
            .subscribe()
    }
    fun loadJobItem(jobId: Int) {
        updating.setValue(true)

        // The empty error consumer in subscribe keeps an error that doOnError has already handled
        // from reaching RxJava's global error handler.
        jobInteract.getJob(jobId)
            .subscribeOnIoObserveMain()
            .doOnSuccess { data ->
                postJobItem(data)

            }
            .doOnError { err ->
                updating.setValue(false)
                // updating is cleared before jobItem is set, so an observer of jobItem already
                // sees updating as false.
                postJobItemError(err)
            }

            .subscribe({ }, { })
    }

    /**
     * Subscribing with a DisposableObserver means the repository call is an Observable. Each
     * onNext emission becomes a success in voiceInputResult, a failure becomes an error, and
     * completion is only logged.
     */
    fun logVoiceInput(inputBody: LogContainerVoiceInputBody) {
        jobInteract.logVoiceInput(inputBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<CommonResponseEntity>() {
                    override fun onNext(response: CommonResponseEntity) {
                        voiceInputResult.setValue(ViewModelResponse.success(response))
                    }

                    override fun onComplete() {
                        Log.d("error_response", "log voice input container")
                    }

                    override fun onError(t: Throwable) {
                        voiceInputResult.setValue(ViewModelResponse.error(t))
                    }
                })
    }
    /**
     * The defaults are -1 for container types, empty strings for container and seal numbers, null
     * for trailer numbers and 0 for tare weights. containerContentType1 and containerContentType2
     * have no default and must be passed, though null is accepted. All values go to
     * updateContainerDetails in this same order.
     */
    fun updateContainers(jobId: Int = 0, isDouble: Boolean = false, containerType1: Int = -1, containerNo1: String? = "",
                         containerType2: Int = -1, containerNo2: String? = "", trailerNo1: String? = null, trailerNo2: String? = null,
                         sealNo1: String? = "", sealNo2: String? = "", tareWeight1: Int = 0, tareWeight2: Int = 0, isContainer1SuggestionFound: Boolean? = false,
                         isContainer2SuggestionFound: Boolean? = false, containerContentType1: Int?, containerContentType2: Int?) {
        updating.setValue(true)

        jobInteract.updateContainerDetails(jobId, isDouble, containerType1, containerNo1,  containerType2, containerNo2, trailerNo1, trailerNo2, sealNo1, sealNo2, tareWeight1, tareWeight2, isContainer1SuggestionFound, isContainer2SuggestionFound, containerContentType1, containerContentType2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<CommonResponseEntity>() {
                    // updating is reset in onNext, onComplete and onError, so it ends as false
                    // whether the call emits, completes without emitting, or fails.
                    override fun onNext(response: CommonResponseEntity) {
                        updating.setValue(false)
                        updateResult.setValue(ViewModelResponse.success(response))
                    }

                    override fun onComplete() {
                        updating.setValue(false)
                        Log.d("error_response", "update job: complete")
                    }

                    override fun onError(t: Throwable) {
                        updating.setValue(false)
                        updateResult.setValue(ViewModelResponse.error(t))
                    }
                })
    }

    /**
     * Each source passes onErrorResumeNext a function that maps its error to the replacement
     * source built in ignoreContainerTypesError or ignoreContainerError.
     */
    private fun zipContainerRequests(
        jobId: Int,
        isDouble: Boolean

    ) = io.reactivex.Single.zip<Any, Any, Unit>(
        loadContainerTypes(jobId, isDouble).map<Any> { it }.onErrorResumeNext {
            // map<Any> widens the Single to Any so that the Unit fallback fits the same source
            // type as the loaded entity.
            ignoreContainerTypesError(it)
        },
        loadContainer(jobId).map<Any> { it }.onErrorResumeNext {
            ignoreContainerError(it)
        },
        { containerTypes, container ->
            combineLoadResults(containerTypes, container)
        }
    )


    /**
     * doOnError in loadContainerTypes runs upstream of onErrorResumeNext, so the error is already
     * in containerTypes. Emitting Unit here lets zip still fire.
     */
    private fun ignoreContainerTypesError(err: Throwable): io.reactivex.SingleSource<Any> {
        // Fallback source used in place of the failed request
        return io.reactivex.Single.just(Unit)
    }

    /**
     * Does the same for the suggestions request, whose error loadContainer has already posted to
     * container.
     */
    private fun ignoreContainerError(err: Throwable): io.reactivex.SingleSource<Any> {
        // Fallback source used in place of the failed request
        return io.reactivex.Single.just(Unit)
    }

    /**
     * Each argument is the loaded entity, or Unit where that request failed. The Unit this returns
     * is what the zipped Single emits.
     */
    private fun combineLoadResults(
        containerTypes: Any,
        container: Any
    ) {

    }

    /**
     * setValue is allowed only on the main thread and notifies active observers synchronously, so
     * each post helper must be reached there.
     */
    private fun postContainer(response: ContainerResponseEntity) {
        container.setValue(ViewModelResponse.success(response))
    }

    private fun postContainerError(err: Throwable) {
        container.setValue(ViewModelResponse.error(err))
    }

    /**
     * Load the container types and save the response
     * @param jobId
     */
    private fun loadContainerTypes(
        jobId: Int,
        isDouble: Boolean
    ): io.reactivex.Single<ContainerTypeList> {
        // Returns the chain to the caller instead of ending it with subscribe(), so
        // zipContainerRequests can combine it.
        return jobInteract
            .getContainerTypes(jobId, isDouble)
            .subscribeOnIoObserveMain()
            .doOnSuccess { response ->
                postContainerTypes(response)
            }
            .doOnError { err ->
                postContainerTypesError(err)
            }
    }

    private fun postContainerTypes(response: ContainerTypeList) {
        containerTypes.setValue(ViewModelResponse.success(response))
    }

    private fun postContainerTypesError(err: Throwable) {
        containerTypes.setValue(ViewModelResponse.error(err))
    }

    /**
     * This only builds the chain: doOnSuccess and doOnError, and with them the post to container,
     * run only once the returned Single is subscribed through zipContainerRequests.
     */
    private fun loadContainer(jobId: Int): io.reactivex.Single<ContainerResponseEntity> {
        return jobInteract.getContainerSuggestions(jobId)
            .subscribeOnIoObserveMain()
            .doOnSuccess { response ->
                postContainer(response)
            }
            .doOnError { err ->
                postContainerError(err)
            }
    }
    private fun postJobItem(response: NewJobListItem){
        // Wraps the job item as a success; postJobItemError below wraps the throwable instead.
        jobItem.setValue(ViewModelResponse.success(response))
    }
    private fun postJobItemError(err: Throwable){
        jobItem.setValue(ViewModelResponse.error(err))
    }

    private fun postContainerInfo(response: ContainerInfoResponse) {
        containerInfo.setValue(ViewModelResponse.success(response))
    }

    private fun postContainerInfoError(err: Throwable) {
        containerInfo.setValue(ViewModelResponse.error(err))
    }
}
