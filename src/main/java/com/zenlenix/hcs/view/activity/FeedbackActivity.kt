/*
 * Runs a feedback form in which a SeekBar and a RadioGroup mirror each other as one quality
 * rating. The submit button is enabled only while the description has text. Submitting sends a
 * percentage derived from the SeekBar and the description through SupportInteractor, with a
 * loading dialog shown. On success the form resets and flSwitchForm moves to its next child. Back
 * runs the default back handling and then moves flSwitchForm to its previous child.
 */
package com.zenlenix.hcs.view.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import app.common.SimpleTextWatcher
import app.ui.ext.disable
import app.ui.ext.enable
import app.ui.ext.subscribeOnIoObserveMain
import app.ui.ext.withLoadingDialog
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import app.history.SupportInteractor
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity(), SeekBar.OnSeekBarChangeListener,
    RadioGroup.OnCheckedChangeListener {
    @Inject
    lateinit var supportInteract: SupportInteractor

    private fun handleSubmitClick(v: View?) {
        submitFeedback()
    }

    private fun submitFeedback() {
        // The position is inverted and scaled to 0 to 100. For example, with max 4 and progress 1,
        // the value is 100 * (3 / 4) = 75, so a higher seek position gives a lower value.
        val progress = 100 * ((sbQuality.max - sbQuality.progress).toFloat()
                / sbQuality.max)
        supportInteract.sendFeedback(progress, etDescription.text.toString())
            .subscribeOnIoObserveMain()
            .withLoadingDialog(this)
            .doOnSuccess  { handleSubmitResult(it) }
            .subscribe({ }, { })
    }

    private fun handleSubmitResult(it: Any) {
        resetForm()
    }

    private fun resetForm() {
        // Setting the progress to 2 also checks the radio child at index 4, through
        // onProgressChanged.
        sbQuality.progress = 2
        etDescription.text.clear()
        flSwitchForm.showNext()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The default handling runs first, and only then does the switcher step back.
        flSwitchForm.showPrevious()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        setToolbarTitleRes(R.string.feedback_page_title)

        sbQuality.setOnSeekBarChangeListener(this)
        radioGroup.setOnCheckedChangeListener(this)
        btSubmitFeedback.setOnClickListener { handleSubmitClick(it) }
        etDescription.addTextChangedListener(object : SimpleTextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(
                    s,
                    start,
                    before,
                    count)
                // The button is enabled while the description holds any text.
                if (!s.isNullOrEmpty()) {
                    btSubmitFeedback.enable()
                } else {
                    btSubmitFeedback.disable()
                }
            }
        })
    }

    // Radio buttons are expected at even child indexes, so position p checks child 2p; for
    // example, p = 3 checks child 6. The cast throws if that child is not a RadioButton.
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        (radioGroup.getChildAt(progress * 2) as RadioButton).isChecked = true
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // This maps back by integer division, so child index 4 gives progress 2. An index of -1
        // also gives 0, because -1 / 2 is 0.
        sbQuality.progress = radioGroup.indexOfChild(radioGroup.findViewById(checkedId)) / 2
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }
    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
