/*
 * Declares support operations returning Singles; the feedback reply is untyped.
 */
package app.history

import com.zenlenix.hcs.entity.DocumentEntity
import com.zenlenix.hcs.entity.FaqSectionEntity
import io.reactivex.Single

/**
 * Feedback, legal documents and FAQ. Implemented by app.repository.SupportRepository.
 */
interface SupportInteractor {
    /**
     * The feedback text may be null, and the score is a Float.
     */
    fun sendFeedback(score: Float, feedback: String?): Single<Any>
    fun getLegalDocuments(): Single<List<DocumentEntity>>
    fun getFaqSections(): Single<List<FaqSectionEntity>>
}
