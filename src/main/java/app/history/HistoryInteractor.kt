package app.history

import com.zenlenix.hcs.entity.MonthlyHistory
import com.zenlenix.hcs.entity.TripFormsEntity
import io.reactivex.Single

/**
 * Trip history by day and by month. Implemented by app.repository.HistoryRepository.
 */
interface HistoryInteractor {
    fun getDailyHistory(year: Int, month: Int, day: Int): Single<List<TripFormsEntity>>
    fun getMonthlyHistory(year: Int, month: Int): Single<List<MonthlyHistory>>
}
