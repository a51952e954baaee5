/*
 * Holds the state of the service list. loadServices fetches all services through ServiceDataSource
 * using subscribeOnIoObserveMain and publishes a loading flag plus a success or error wrapper.
 * addService submits one new service built from its arguments. Observers read results through
 * read-only LiveData views of the private mutable fields.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.ServiceDataSource
import app.ui.ext.subscribeOnIoObserveMain
import com.zenlenix.hcs.entity.ServiceItems
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.entity.request.ServiceReqBody
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

internal class ServiceViewModel @Inject constructor(
    private val serveRepository: ServiceDataSource,
) : ViewModel() {

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _services = MutableLiveData<ViewModelResponse<List<ServiceItems>>>()
    val services: LiveData<ViewModelResponse<List<ServiceItems>>> = _services

    private val pendingCalls = CompositeDisposable()

    fun loadServices() {
        // The flag is set before subscribing and cleared in both the success and error branches,
        // so it drops whichever way the call ends.
        _loading.value = true
        val call = serveRepository.getAllServices()
            .subscribeOnIoObserveMain()
        .doOnSuccess {
            _loading.value = false
            _services.value = ViewModelResponse.success(it)
        }.doOnError {
            _loading.value = false
            _services.value = ViewModelResponse.error(it)
        }.subscribe({}, {})
        // The call is kept so onCleared can dispose it. The empty error consumer stops an error
        // that was already handled from reaching RxJava's global error handler.
        pendingCalls.add(call)
    }

    fun addService(
        serviceId: Int,
        title: String,
        description: String,
        location: String,
        latitude: String,
        longitude: String,
    ) {
        // A success changes no state, and an error is only printed.
        serveRepository
            .submitService(
                ServiceReqBody(
                    serviceId = serviceId,
                    title = title,
                    description = description,
                    location = location,
                    latitude = latitude,
                    longitude = longitude,
                )
            ).subscribeOnIoObserveMain()
        .doOnSuccess {

        }.doOnError {
            it.printStackTrace()
        }.subscribe()
    }

    override fun onCleared() {
        // clear disposes every tracked call so no callback writes LiveData after the ViewModel is
        // gone, and the CompositeDisposable itself stays usable.
        pendingCalls.clear()
        super.onCleared()
    }
}
