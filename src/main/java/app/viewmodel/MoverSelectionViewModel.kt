package app.viewmodel

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.driver.PrimeMoverRepository
import app.driver.PrimeMoverUpdater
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

/**
 * Backs prime mover and trailer selection. It listens for prime mover changes and exposes each
 * request's outcome as read-only LiveData.
 */
class MoverSelectionViewModel
@Inject constructor(app: HcsApp, private val repository: PrimeMoverRepository) : AndroidViewModel(app),
    PrimeMoverWatcher.PrimeMoverListener {
    // Field-injected lateinit, so reading it before injection runs throws
    // UninitializedPropertyAccessException.
    @Inject
    lateinit var moverConnection: PrimeMoverUpdater

    @Inject
    lateinit var userManager: UserPrefs

    private var hcsApp = app
    private val driverProfile = MutableLiveData<ViewModelResponse<NewDriverProfileEntity>>()
    private val loading = MutableLiveData<Boolean>()
    private val primeMoverUpdated = MutableLiveData<Boolean>()
    private val moverUpdateResult = MutableLiveData<ViewModelResponse<CommonResponseEntity>>()
    private val trailerUpdateResult = MutableLiveData<ViewModelResponse<CommonResponseEntity>>()
    private val primeMoverSearchResults = MutableLiveData<ViewModelResponse<List<String>>>()
    private val trailerSearchResults = MutableLiveData<ViewModelResponse<TrailerResponseEntity>>()

    // The preference is written before primeMoverUpdated changes, so an observer reacting to the
    // flag already finds the new number in UserPrefs.
    override fun onPrimeMoverChanged(data: PrimeMoverEntity) {
        userManager.setPrimeMoverNo(data.primeMoverNo)
        primeMoverUpdated.m(true)
    }

    fun searchPrimeMovers(searchTerm: String) {
        repository
            .suggestPrimeMovers(searchTerm)
            .subscribeOnIoObserveMain()
            .g { result ->
                postPrimeMoverSearchResult(result)
            }
            .e { err ->
                postPrimeMoverSearchError(err)

            }.r()
    }

    // The term is forwarded unchanged; an empty term is still sent and is recorded on the result
    // as isEmptySearchTerm.
    fun searchTrailers(searchTerm: String) {
        repository.suggestTrailers(searchTerm)
            .subscribeOnIoObserveMain()
            .g { result ->
                postTrailerSearchResult(searchTerm, result)
            }
            .e { err ->
                postTrailerSearchError(err)
            }.r()
    }

    fun startMoverConnection() {
        moverConnection.stop()
        moverConnection.addListener(this)

    }

    fun stopMoverConnection() {
        moverConnection.start()
        moverConnection.addListener(null)
    }

    // Unlike refreshDriverProfile, this changes neither loading nor driverProfile, only UserPrefs.
    // On failure UserPrefs keeps its previous values.
    fun loadDriverProfile() {
        repository.getProfileStream()
            .subscribeOnIo()
            .g { response ->
                applyDriverProfile(response)
            }
            .e { err ->
                ignoreError(err)
            }
            .r()
    }
    // Raises loading here; both the success and the error handler lower it again.
    fun updatePrimeMover(primeMover: String, forceUpdate: Boolean?){
        loading.m(true)
        repository.updatePrimeMover(primeMover, forceUpdate)
            .subscribeOnIoObserveMain()
            .g { response ->
                postMoverUpdateSuccess(response)
            }
            .e { err ->
                postMoverUpdateError(err)
            }
            .r()
    }
    // trailerNo may be null and is passed to the repository as is.
    fun updateTrailer(trailerNo: String?, forceUpdate: Boolean?){
        loading.m(true)
        repository.updateTrailerNumber(trailerNo, forceUpdate)
            .subscribeOnIoObserveMain()
            .g { response ->
                postTrailerUpdateSuccess(response)
            }
            .e { err ->
                postTrailerUpdateError(err)
            }
            .r()

    }
    // Same source as loadDriverProfile, but it also drives loading and publishes driverProfile. An
    // error only lowers loading and leaves driverProfile at its last value.
    fun refreshDriverProfile() {
        loading.m(true)
        repository.getProfileStream()
                .subscribeOnIoObserveMain()
                .g { response ->
                    handleDriverProfileLoaded(response)
                }
                .e { err ->
                    clearLoadingOnError(err)
                }
                .r()
    }
    // Each getter upcasts to LiveData so callers can observe but not set values.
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
        primeMoverSearchResults.m(
            ViewModelResponse.success(
                result
            )
        )
    }

    private fun postPrimeMoverSearchError(err: Throwable?) {
        primeMoverSearchResults.m(ViewModelResponse.error(err))
    }

    // apply changes the repository's result object in place rather than a copy. For example, ""
    // gives isEmptySearchTerm = true and "AB" gives false.
    private fun postTrailerSearchResult(searchTerm: String, result: TrailerResponseEntity) {
        trailerSearchResults.m(
            ViewModelResponse.success(result.apply {
                isEmptySearchTerm = searchTerm.isEmpty()
            })
        )
    }

    private fun postTrailerSearchError(err: Throwable?) {
        trailerSearchResults.m(ViewModelResponse.error(err))
    }

    // Only keeps UserPrefs in step with the loaded profile; no LiveData changes here.
    private fun applyDriverProfile(response: NewDriverProfileEntity) {
        userManager.setPrimeMoverNo(response.primeMoverNo)
        userManager.setPrimeMover(response.trailerNo)
        userManager.driverProfile = response
    }
    
    private fun postMoverUpdateSuccess(response: CommonResponseEntity){
        loading.m(false)
        moverUpdateResult.m(ViewModelResponse.success(response))
    }
    private fun postMoverUpdateError(err: Throwable){
        loading.m(false)
        moverUpdateResult.m(ViewModelResponse.error(err))
    }
    private fun postTrailerUpdateSuccess(response: CommonResponseEntity){
        loading.m(false)
        trailerUpdateResult.m(ViewModelResponse.success(response))
    }
    private fun postTrailerUpdateError(err: Throwable){
        loading.m(false)
        trailerUpdateResult.m(ViewModelResponse.error(err))
    }
    
    // Does the same writes as applyDriverProfile, and also lowers loading and publishes the
    // profile to driverProfile.
    private fun handleDriverProfileLoaded(response: NewDriverProfileEntity) {
        loading.m(false)
        userManager.setPrimeMoverNo(response.primeMoverNo)
        userManager.setPrimeMover(response.trailerNo)
        driverProfile.m(ViewModelResponse.success(response))
        userManager.driverProfile = response
    }

    private fun ignoreError(err: Throwable) {

    }

    private fun clearLoadingOnError(err: Throwable) {
        loading.m(false)
    }

}
