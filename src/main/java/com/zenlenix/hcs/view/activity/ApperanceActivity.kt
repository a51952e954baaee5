/*
 * Shows three language buttons, marks the one that matches the device locale with a drawable on
 * its right, and wires each button to a handler. Each handler records the choice as the Mixpanel
 * people property "Selected_Language" and then passes a locale code to the inherited setLanguage.
 * The Mixpanel instance is taken in onCreate and flushed in onDestroy.
 */
package com.zenlenix.hcs.view.activity

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import io.zenlenix.thailand.dms.prod.R
import kotlinx.android.synthetic.main.activity_apperance.*
import com.mixpanel.android.mpmetrics.MixpanelAPI
import app.util3.AnalyticsTracker
import app.network.UserPrefs
import java.util.Locale
import javax.inject.Inject

class ApperanceActivity : BaseActivity() {

    companion object

    @Inject
    override lateinit var userManager: UserPrefs

    /**
     * Calls on it go through safe calls, so while it is null the tracking steps are skipped and
     * only setLanguage runs.
     */
    private var mixpanel: MixpanelAPI? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mixpanel = AnalyticsTracker.getMixpanel(this)

        setContentView(R.layout.activity_apperance)
        setToolbarTitleRes(R.string.setting_label_apperance)

        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to a
        // square of _21sdp on each side before the drawable is attached.
        val img = ContextCompat.getDrawable(this, R.drawable.green)
        img?.setBounds(
            0,
            0,
            resources.getDimension(R.dimen._21sdp).toInt(),
            resources.getDimension(R.dimen._21sdp).toInt()
        )
        // Mark the button of the current device language as selected
        Locale.getDefault().language
            .apply {
                // Only "th" and "in" are matched, and any other language code falls through to the
                // English button.
                if (this == "th") {
                    btnThai.apply {
                        // The label and the drawable are set only on the matched button, so the
                        // other two keep their layout values.
                        text = getString(R.string.thai_name)
                        setCompoundDrawables(null, null, img, null)

                    }
                } else if (this == "in") {
                    btnIndonisian.apply {
                        text = getString(R.string.indo_name)
                        setCompoundDrawables(null, null, img, null)

                    }
                } else {
                    btnEnglish.apply {
                        text = getString(R.string.english)
                        setCompoundDrawables(null, null, img, null)

                    }
                }
            }

        btnEnglish.setOnClickListener {
            selectEnglish(it)
        }
        btnThai.setOnClickListener {
            selectThai(it)
        }

        btnIndonisian.setOnClickListener {
            selectIndonesian(it)
        }
        imgViewBack.setOnClickListener {
            onBackButtonClicked(it)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Flushing here sends queued Mixpanel updates, such as the language property, when the
        // screen is destroyed.
        mixpanel?.flush()
    }

    private fun selectEnglish(view: View?) {
        mixpanel?.people?.set("Selected_Language", "en")
        setLanguage("en")
    }

    private fun selectThai(view: View?) {
        mixpanel?.people?.set("Selected_Language", "th")
        setLanguage("th")
    }

    private fun selectIndonesian(view: View?) {
        // The stored value is "indo", not the "in" locale code passed to setLanguage, so
        // readers of "Selected_Language" must match "indo".
        mixpanel?.people?.set("Selected_Language", "indo")
        setLanguage("in")
    }

    private fun onBackButtonClicked(view: View?) {
        onBackClicked()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
