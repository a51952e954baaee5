/*
 * Builds the Support screen: feedback and privacy links, and an FAQ list loaded once per view from
 * SupportInteractor. The FAQ result is inflated into llFaqContainer as a label for each section,
 * followed by one row per question in the device language. Each row opens WebViewActivity with the
 * question and the answer URL for that language. The request's Disposable is kept so onDestroyView
 * can dispose it before the views it writes into are gone.
 */
package app.chat

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.history.SupportInteractor
import app.ui.ext.inflate2
import app.ui.ext.subscribeOnIoObserveMain
import app.ui.ext.withLoadingDialog
import com.zenlenix.hcs.entity.FaqSectionEntity
import com.zenlenix.hcs.view.activity.FeedbackActivity
import com.zenlenix.hcs.view.activity.MainActivity
import com.zenlenix.hcs.view.activity.OnBoardingActivity
import com.zenlenix.hcs.view.activity.WebViewActivity
import io.reactivex.disposables.Disposable
import io.zenlenix.thailand.dms.prod.R
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_support.*
import kotlinx.android.synthetic.main.include_settings_item_with_arrow.view.*

class SupportFragment : BaseFragment() {
    companion object {
        fun newInstance() = SupportFragment()

        /**
         * Back from the onboarding pages opened here (or from Settings): shows this screen in the
         * main screen's content frame, where MainActivity's back press returns to the job list.
         */
        fun openSupportScreen() {
            // If MainActivity.getInstance() returns null, the ?. chain does nothing.
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state.
            MainActivity.getInstance()?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.frameLayoutMain, newInstance())
                ?.commitAllowingStateLoss()
        }
    }
    @Inject
    lateinit var supportInteract: SupportInteractor
    var viewCreated = false
    // Held from onViewCreated to onDestroyView. Disposing it drops a pending result, so
    // addFaqSections does not run after the view is destroyed.
    private var faqRequest: Disposable? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When container is null this returns null, and the fragment then has no view.
        return container?.inflate2(R.layout.fragment_support)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true

        setTitle(R.string.action_support)
        // The text and the icon open the same screen; the privacy pair below works the same way.
        tvFeedback.setOnClickListener {
            startActivity(Intent(requireContext(), FeedbackActivity::class.java))
        }
        ivFeedback.setOnClickListener {
            startActivity(Intent(requireContext(), FeedbackActivity::class.java))
        }
        txtPrivacy.setOnClickListener {
            // Both privacy views start OnBoardingActivity with the same extras, giving
            // "SupportFragment" as TO_GO_ONBOARD.
            val intent = Intent(context, OnBoardingActivity::class.java)
            intent.putExtra("TO_GO_ONBOARD", "SupportFragment")
            intent.putExtra("password","")
            startActivity(intent)

        }
        ivPrivacy.setOnClickListener {
            val intent = Intent(context, OnBoardingActivity::class.java)
            intent.putExtra("TO_GO_ONBOARD", "SupportFragment")
            intent.putExtra("password","")
            startActivity(intent)
        }

        // doOnSuccess builds the list before the empty success consumer runs. Errors are only
        // logged, which leaves the FAQ area empty.
        faqRequest = supportInteract.getFaqSections()
                .subscribeOnIoObserveMain()
                .withLoadingDialog(this)
                .doOnSuccess {
                    addFaqSections(it)
                }
                .subscribe({ }, { Log.e("SupportFragment", "FAQ sections not loaded", it) })

    }

    // Appends to llFaqContainer without clearing it first, so it relies on running once for each
    // new view.
    private fun addFaqSections(sections: List<FaqSectionEntity>) {
        for (section in sections) {
            val sectionLabel = llFaqContainer.inflate2(R.layout.include_settings_section_label) as TextView
            llFaqContainer.addView(sectionLabel)

            // displayLanguage is named in the default locale's own language, so only a locale
            // shown as "English" gets categoryLabel. Every other locale, Chinese included, gets
            // categoryLabelThai.
            val title=if(Locale.getDefault().displayLanguage == "English"){
                section.categoryLabel
            } else {
                section.categoryLabelThai
            }
            sectionLabel.setText(title)
            Log.e("dispaly language", Locale.getDefault().displayLanguage)
            for (faq in section.questionsAndAnswers) {

                // A row is inflated for every question but added only when a branch matches, so
                // under other locales each section shows just its label.
                val l1 = llFaqContainer.inflate2(R.layout.include_settings_item_with_arrow)

                // Items are only added for English, Thai or Chinese locales
                if(Locale.getDefault().displayLanguage == "English"){
                       l1.textItemTitle.text =faq.question.english
                        // The section title chosen above is passed along with the question and its
                        // answer URL.
                        l1.setOnClickListener { startActivity(WebViewActivity.newIntent(it.context, title, faq.question.english, faq.answerUrl.english)) }
                       llFaqContainer.addView(l1)
                } else if(Locale.getDefault().language == "th") {
                    l1.textItemTitle.text =faq.question.thai
                        l1.setOnClickListener { startActivity(WebViewActivity.newIntent(it.context, title, faq.question.thai, faq.answerUrl.thai)) }
                    llFaqContainer.addView(l1)
                } else if(Locale.getDefault().displayLanguage == "中文"){
                    l1.textItemTitle.text =faq.question.chinese
                        l1.setOnClickListener { startActivity(WebViewActivity.newIntent(it.context, title, faq.question.chinese, faq.answerUrl.chinese)) }
                    llFaqContainer.addView(l1)
                }

            }
        }
    }

    override fun onDestroyView() {
        // Disposed before super.onDestroyView, so a pending FAQ result is dropped while the views
        // still exist.
        faqRequest?.dispose()
        faqRequest = null
        onCancel()
        super.onDestroyView()
    }
}
