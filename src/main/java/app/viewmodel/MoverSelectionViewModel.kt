/*
 * Drives prime mover and trailer selection for the driver through PrimeMoverRepository: it
 * searches suggestions, sends updates and loads the driver profile, posting each result to its own
 * LiveData. It also listens to a PrimeMoverWatcher. Between startMoverConnection and
 * stopMoverConnection, every change the watcher reports is saved to UserPrefs and signalled
 * through primeMoverUpdated. Profile loads copy the prime mover number, trailer number and whole
 * profile into UserPrefs. The update methods and refreshDriverProfile share one loading flag.
 */
package app.viewmodel

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.driver.PrimeMoverRepository
import app.network.PrimeMoverWatcher
import app.network.UserPrefs
import app.ui.ext.subscribeOnIo
import app.ui.ext.subscribeOnIoObserveMain
import com.zenlenix.hcs.HcsApp
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.PrimeMoverEntity
import com.zenlenix.hcs.entity.TrailerResponseEntity
import com.zenlenix.hcs.entity.ViewModelResponse
import javax.inject.Inject

class MoverSelectionViewModel
@Inject constructor(app: HcsApp, private val repository: PrimeMoverRepository) : AndroidViewModel(app),
    PrimeMoverWatcher.PrimeMoverListener {
    // Field-injected, so it is only usable once injection has run; reading it earlier throws
    // UninitializedPropertyAccessException.
    @Inject
    lateinit var moverConnection: PrimeMoverWatcher

    @Inject
    lateinit var userManager: UserPrefs

    private var hcsApp = app
    private val driverProfile = MutableLiveData<ViewModelResponse<NewDriverProfileEntity>>()
    private val loading = MutableLiveData<Boolean>()
    private val primeMoverUpdated = MutableLiveData<Boolean>()
    private val moverUpdateResult = MutableLiveData<ViewModelResponse<CommonResponseEntity>>()
    private val trailerUpdateResult = MutableLiveData<ViewModelResponse<CommonResponseEntity>>()
    // Prime mover suggestions arrive as a plain list of strings, while trailer suggestions come as
    // one TrailerResponseEntity.
    private val primeMoverSearchResults = MutableLiveData<ViewModelResponse<List<String>>>()
    private val trailerSearchResults = MutableLiveData<ViewModelResponse<TrailerResponseEntity>>()

    // Uses postValue, which may be called off the main thread, unlike the setValue calls elsewhere
    // in this class.
    override fun onPrimeMoverChanged(data: PrimeMoverEntity) {
        userManager.setPrimeMoverNo(data.primeMoverNo)
        primeMoverUpdated.postValue(true)
    }

    fun searchPrimeMovers(searchTerm: String) {
        repository
            .suggestPrimeMovers(searchTerm)
            .subscribeOnIoObserveMain()
            .doOnSuccess { result ->
                postPrimeMoverSearchResult(result)
            }
            .doOnError { err ->
                postPrimeMoverSearchError(err)

            }.subscribe()
    }

    fun searchTrailers(searchTerm: String) {
        repository.suggestTrailers(searchTerm)
            .subscribeOnIoObserveMain()
            .doOnSuccess { result ->
                postTrailerSearchResult(searchTerm, result)
            }
            .doOnError { err ->
                postTrailerSearchError(err)
            }.subscribe()
    }

    // The watcher is started before this ViewModel registers as its listener.
    fun startMoverConnection() {
        moverConnection.start()
        moverConnection.addListener(this)

    }

    fun stopMoverConnection() {
        moverConnection.stop()
        moverConnection.addListener(null)
    }

    // Writes only to UserPrefs and never to a LiveData or to loading, and any error ends in
    // ignoreError with nothing posted.
    fun loadDriverProfile() {
        repository.profileStream
            .subscribeOnIo()
            .doOnSuccess { response ->
                applyDriverProfile(response)
            }
            .doOnError { err ->
                ignoreError(err)
            }
            .subscribe()
    }
    // forceUpdate may be null and is passed on to the repository unchanged. loading is cleared by
    // both result helpers.
    fun updatePrimeMover(primeMover: String, forceUpdate: Boolean?){
        loading.setValue(true)
        repository.updatePrimeMover(primeMover, forceUpdate)
            .subscribeOnIoObserveMain()
            .doOnSuccess { response ->
                postMoverUpdateSuccess(response)
            }
            .doOnError { err ->
                postMoverUpdateError(err)
            }
            .subscribe()
    }
    fun updateTrailer(trailerNo: String?, forceUpdate: Boolean?){
        loading.setValue(true)
        repository.updateTrailerNumber(trailerNo, forceUpdate)
            .subscribeOnIoObserveMain()
            .doOnSuccess { response ->
                postTrailerUpdateSuccess(response)
            }
            .doOnError { err ->
                postTrailerUpdateError(err)
            }
            .subscribe()

    }
    // Differs from loadDriverProfile in that it also drives loading and posts the profile to
    // driverProfile, while a failure only clears loading.
    fun refreshDriverProfile() {
        loading.setValue(true)
        repository.profileStream
                .subscribeOnIoObserveMain()
                .doOnSuccess { response ->
                    handleDriverProfileLoaded(response)
                }
                .doOnError { err ->
                    clearLoadingOnError(err)
                }
                .subscribe()
    }
    fun getDriverProfile() = driverProfile as LiveData<ViewModelResponse<NewDriverProfileEntity>>
    fun getPrimeMoverSearchResults() =
        primeMoverSearchResults as LiveData<ViewModelResponse<List<String>>>

    fun getPrimeMoverUpdated() = primeMoverUpdated  as LiveData<Boolean>

    fun getTrailerSearchResults() =
        trailerSearchResults as LiveData<ViewModelResponse<TrailerResponseEntity>>

    fun getLoading() = loading as LiveData<Boolean>

    fun getMoverUpdateResult() = moverUpdateResult as LiveData<ViewModelResponse<CommonResponseEntity>>

    fun getTrailerUpdateResult() =
        trailerUpdateResult as LiveData<ViewModelResponse<CommonResponseEntity>>

    private fun postPrimeMoverSearchResult(result: List<String>) {
        primeMoverSearchResults.setValue(
            ViewModelResponse.success(
                result
            )
        )
    }

    private fun postPrimeMoverSearchError(err: Throwable?) {
        primeMoverSearchResults.setValue(ViewModelResponse.error(err))
    }

    // apply changes the result object itself before it is wrapped. For example, an empty search
    // term sets isEmptySearchTerm to true, and "AB" sets it to false.
    private fun postTrailerSearchResult(searchTerm: String, result: TrailerResponseEntity) {
        trailerSearchResults.setValue(
            ViewModelResponse.success(result.apply {
                isEmptySearchTerm = searchTerm.isEmpty()
            })
        )
    }

    private fun postTrailerSearchError(err: Throwable?) {
        trailerSearchResults.setValue(ViewModelResponse.error(err))
    }

    // Stores primeMoverNo with setPrimeMoverNo and trailerNo with setPrimeMover, then saves the
    // whole profile.
    private fun applyDriverProfile(response: NewDriverProfileEntity) {
        userManager.setPrimeMoverNo(response.primeMoverNo)
        userManager.setPrimeMover(response.trailerNo)
        userManager.setDriverProfile(response)
    }
    
    private fun postMoverUpdateSuccess(response: CommonResponseEntity){
        loading.setValue(false)
        moverUpdateResult.setValue(ViewModelResponse.success(response))
    }
    private fun postMoverUpdateError(err: Throwable){
        loading.setValue(false)
        moverUpdateResult.setValue(ViewModelResponse.error(err))
    }
    private fun postTrailerUpdateSuccess(response: CommonResponseEntity){
        loading.setValue(false)
        trailerUpdateResult.setValue(ViewModelResponse.success(response))
    }
    private fun postTrailerUpdateError(err: Throwable){
        loading.setValue(false)
        trailerUpdateResult.setValue(ViewModelResponse.error(err))
    }
    
    // driverProfile is set before setDriverProfile runs, so its observers run while UserPrefs
    // still holds the earlier full profile, although the two numbers are already saved.
    private fun handleDriverProfileLoaded(response: NewDriverProfileEntity) {
        loading.setValue(false)
        userManager.setPrimeMoverNo(response.primeMoverNo)
        userManager.setPrimeMover(response.trailerNo)
        driverProfile.setValue(ViewModelResponse.success(response))
        userManager.setDriverProfile(response)
    }

    // Errors from loadDriverProfile end here and are not reported to any LiveData.
    private fun ignoreError(err: Throwable) {

    }

    private fun clearLoadingOnError(err: Throwable) {
        loading.setValue(false)
    }

}
