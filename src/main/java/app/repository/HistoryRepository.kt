/*
 * Fetches trip history by day or by month and unwraps each response to its list, so callers see
 * only the entries.
 */
package app.repository

import com.zenlenix.hcs.entity.MonthlyHistory
import com.zenlenix.hcs.entity.MonthlyHistoryResponse
import com.zenlenix.hcs.entity.TripFormsEntity
import com.zenlenix.hcs.entity.TripFormsResponseEntity
import com.zenlenix.hcs.retrofit.NewAPIService
import app.network.UserPrefs
import io.reactivex.Single
import javax.inject.Inject

class HistoryRepository @Inject constructor(
    private val newApiService: NewAPIService,
) : app.history.HistoryInteractor {

    /**
     * Field-injected after construction; reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var userManager: UserPrefs

    override fun getDailyHistory(year: Int, month: Int, day: Int): Single<List<TripFormsEntity>> {
        // The response is unwrapped to its tripForms list through map.
        return newApiService.historyRecordsDaily(year, month, day).map(::mapTripForms)
    }

    override fun getMonthlyHistory(year: Int, month: Int): Single<List<MonthlyHistory>> {
        return newApiService.historyRecordsMonthly(year = year, month = month)
            .map(::mapMonthlyHistory)
    }

    private fun mapTripForms(it: TripFormsResponseEntity) = it.tripForms

    /**
     * Monthly responses also carry their entries in a field named tripForms, returned here as
     * MonthlyHistory items.
     */
    private fun mapMonthlyHistory(it: MonthlyHistoryResponse) = it.tripForms
}
