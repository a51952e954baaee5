/*
 * Serves support content: feedback submission, localized legal documents and FAQ sections, each
 * returned as the service's Single with responses unwrapped to their lists.
 */
package app.repository

import com.zenlenix.hcs.entity.DocumentEntity
import com.zenlenix.hcs.entity.FaqSectionEntity
import com.zenlenix.hcs.entity.FaqSectionResponseEntity
import com.zenlenix.hcs.entity.LegalResponseEntity
import com.zenlenix.hcs.entity.request.FeedbackBody
import com.zenlenix.hcs.retrofit.NewAPIService
import com.zenlenix.hcs.retrofit.SupportService
import app.network.UserPrefs
import app.network.driverProfile
import io.reactivex.Single
import app.history.SupportInteractor
import java.util.Locale
import javax.inject.Inject

class SupportRepository @Inject constructor(
    private val supportService: SupportService,
    private val newApiService: NewAPIService
) : SupportInteractor {

    /**
     * Field-injected, so it must be set before sendFeedback or getFaqSections run, or lateinit
     * access throws.
     */
    @Inject
    lateinit var userManager: UserPrefs

    override fun sendFeedback(score: Float, feedback: String?): Single<Any> {
        // The second argument is a fixed client prefix followed by the driver's user name, or the
        // text null when no profile is stored.
        return supportService.sendFeedback(
            FeedbackBody(score, feedback),
            "Android1.3.5-release${userManager.driverProfile?.userName}"
        )
    }

    override fun getLegalDocuments(): Single<List<DocumentEntity>> {
        // Legal texts are requested in the device's default locale language.
        return newApiService.getLegals(Locale.getDefault().language).map(::mapLegalDocuments)
    }

    override fun getFaqSections(): Single<List<FaqSectionEntity>> {
        return supportService.getFaqsSections(
            "Android1.3.5-release${userManager.driverProfile?.userName}"
        ).map(::mapFaqSections)
    }

    private fun mapLegalDocuments(it: LegalResponseEntity) = it.documents

    private fun mapFaqSections(it: FaqSectionResponseEntity) = it.items

}
