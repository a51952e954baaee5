/*
 * Shows three onboarding pages in a ViewPager, with Thai or English images picked by the device
 * locale. The activity also serves as ResultCallback for the pager adapter. A password result
 * opens MainActivity with the hashed password, and back or close opens the support screen. The dot
 * indicator follows the pager and hides on the final page.
 */
package com.zenlenix.hcs.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.adapter.OnBoardingPagerAdapter
import app.chat.SupportFragment
import app.network.UserPrefs
import app.ui.ext.md5
import io.zenlenix.thailand.dms.prod.R
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_onboarding.*
import ui.dialog.ResultCallback

class OnBoardingActivity : BaseActivity(), ResultCallback {

    @Inject
    override lateinit var userManager: UserPrefs


    /**
     * A null password gives a null extra, and any other value is passed through the md5 extension
     * before it is sent.
     */
    override fun onResult(password: String?) {
        finish()
        startActivity(Intent(this, MainActivity::class.java).putExtra("Register_password", password?.md5()))
    }

    override fun onBackClicked() {
        finish()
        SupportFragment.openSupportScreen()
    }

    /**
     * Close acts exactly like back: finish, then open support.
     */
    override fun onClose() = onBackClicked()

    /**
     * Both arrays hold three images, which the hard-coded last-page index in onPageSelected
     * depends on.
     */
    private val thaiOnboardingImages = arrayOf(R.drawable.onboarding1, R.drawable.onboarding2, R.drawable.onboarding3)
    private val englishOnboardingImages = arrayOf(R.drawable.onboardingen1, R.drawable.onboardingen2, R.drawable.onboardingen3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_onboarding)

        // Only the language code is compared, so "th_TH" gives Thai and "en_US" or any other
        // language gives English.
        val images = if (Locale.getDefault().language == "th")
            thaiOnboardingImages else
                 englishOnboardingImages

        // Missing extras become empty strings before they reach the adapter; this activity is
        // passed both as the context and as the result callback.
        pager.adapter = OnBoardingPagerAdapter(
                images,
                this,
                this,
                intent.getStringExtra("TO_GO_ONBOARD") ?: "",
                intent.getStringExtra("password") ?: "",
                userManager
        )

        dots_indicator.setViewPager(pager)

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The dots are hidden on the last page
            override fun onPageSelected(position: Int) {
                // Index 2 is the third of the three images. INVISIBLE keeps the indicator's layout
                // space, so the page does not shift.
                dots_indicator.visibility = if (position == 2) View.INVISIBLE else View.VISIBLE
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }
}
