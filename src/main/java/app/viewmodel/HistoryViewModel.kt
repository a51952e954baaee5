/*
 * Loads driving history for a date range, either daily or monthly, through the history interactor
 * and exposes it as LiveData. Each load sets loading to true on the calling thread. It then runs
 * the request on an IO scheduler and handles the result on the main thread, where both the success
 * and the error handler clear loading. Results are wrapped in ViewModelResponse.
 */
package app.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.history.HistoryInteractor
import app.ui.ext.subscribeOnIoObserveMain
import com.zenlenix.hcs.entity.MonthlyHistory
import com.zenlenix.hcs.entity.TripFormsEntity
import com.zenlenix.hcs.entity.ViewModelResponse
import javax.inject.Inject

class HistoryViewModel @Inject constructor(private val historyInteract: HistoryInteractor) : ViewModel() {

    /**
     * Log tag shared by both error handlers.
     */
    private val tag = "NewAPI"

    private val _loading = MutableLiveData<Boolean>()

    private val _tripForms = MutableLiveData<ViewModelResponse<List<TripFormsEntity>>>()
    val tripForms:LiveData<ViewModelResponse<List<TripFormsEntity>>> = _tripForms

    private val _monthlyHistory = MutableLiveData<ViewModelResponse<List<MonthlyHistory>>>()
    val monthlyHistory: LiveData<ViewModelResponse<List<MonthlyHistory>>> = _monthlyHistory

    val loading:LiveData<Boolean> = _loading

    fun loadDailyRecords(startDate: Int,endDate: Int, year:Int){
        _loading.value = true
        // The empty error consumer in subscribe keeps RxJava from passing the already-handled
        // error to its global error handler.
        historyInteract.getDailyHistory(startDate, endDate, year).subscribeOnIoObserveMain()
                .doOnSuccess {tripForms -> onDailyRecordsSuccess(tripForms)}
                .doOnError {throwable -> onDailyRecordsError(throwable)}
                .subscribe({}, {})
    }

    /**
     * This load shares loading with loadDailyRecords. If both run, the first to finish clears the
     * flag while the other request is still pending.
     */
    fun loadMonthlyRecords(endDate: Int, year: Int){
        _loading.value = true
        historyInteract.getMonthlyHistory(endDate,year).subscribeOnIoObserveMain()
                .doOnSuccess {list -> onMonthlyRecordsSuccess(list)}
                .doOnError {e -> onMonthlyRecordsError(e)}
                .subscribe({}, {})
    }

    private fun onDailyRecordsSuccess(tripForms:List<TripFormsEntity>){
        _loading.value = false
        _tripForms.value = ViewModelResponse.success(tripForms)
    }

    private fun onDailyRecordsError(e: Throwable){
        _loading.value = false
        e.printStackTrace()
        Log.e(tag,"Daily Records Error ->> "+e.message)
    }


    private fun onMonthlyRecordsSuccess(historyList: List<MonthlyHistory>){
        _loading.value = false
        _monthlyHistory.value = ViewModelResponse.success(historyList)
    }

    private fun onMonthlyRecordsError(e: Throwable){
        _loading.value = false
        e.printStackTrace()
        Log.e(tag,"Monthly Records Error ->> "+e.message)
        _monthlyHistory.value = ViewModelResponse.error(e)
    }
}
