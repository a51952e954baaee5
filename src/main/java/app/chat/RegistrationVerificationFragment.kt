/*
 * Drives the code-verification step of registration. setupViews runs from onViewCreated and fills
 * the instruction with the phone code and number that newInstance stored. It also limits the code
 * field to six uppercase characters, starts a 60-second resend countdown and wires clicks to the
 * host's Listener, which onAttach looks up. The countdown lives in verificationTimer: it disables
 * the resend button on subscribe, shows the remaining seconds on each main-thread tick and
 * re-enables the button on completion. Typing hides the error view and enables the done button
 * once six characters are entered.
 */
package app.chat

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.util.SchedulerProvider
import app.common.SimpleTextWatcher
import app.ui.ext.getOrCreateArguments
import app.ui.ext.hide
import app.ui.ext.inflate2
import io.zenlenix.thailand.dms.prod.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_registration_verification.*
import java.util.concurrent.TimeUnit

/**
 * Bundle keys shared by newInstance, which writes them, and setupViews, which reads them back.
 */
private const val ARG_PHONE_CODE = "ARG_PHONE_CODE"
private const val ARG_PHONE_NUMBER = "ARG_PHONE_NUMBER"

class RegistrationVerificationFragment : ChatNotificationFragment(), SimpleTextWatcher {


    private var listener: Listener? = null
    /**
     * Subscription of the running countdown; it is disposed before a restart, in resetResendButton
     * and in onDestroyView, so only one timer updates the button.
     */
    private var verificationTimer: Disposable? = null


    private val resendDelaySeconds = 60L


    private fun setupViews() {
        val phoneCode = getOrCreateArguments().getString(ARG_PHONE_CODE)
        val phoneNumber = getOrCreateArguments().getString(ARG_PHONE_NUMBER)

        et_verification_code.apply {
            // allow only caps and maximum of 6 letters
            filters =
                arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(6))
        }


        tv_verification_instruction.text = getString(
            R.string.registration_verification_instruction,
            phoneCode,
            phoneNumber
        )

        // start initial countdown
        startCountdown(resendDelaySeconds)


        // set click listeners
        tv_verification_back.setOnClickListener(::onBackClicked)
        btn_verification_resend.setOnClickListener(::onResendClicked)
        // The done button forwards to the listener's onChangeNumber; it is enabled only by
        // onTextChanged.
        btn_resend_done.setOnClickListener(::onChangeNumberClicked)


        // set text listener
        et_verification_code.addTextChangedListener(this)


    }


    private fun onBackClicked(v: View) {
        // Hides the verification layout before notifying the host, so it is hidden even when no
        // listener is attached.
        verificationLayout.hide()
        listener?.onBack()
    }

    private fun onResendClicked(v: View) {
        listener?.onResend()
    }

    private fun onChangeNumberClicked(v: View) {
        listener?.onChangeNumber()
    }


    /**
     * Tick values run from 0 up to countDown, so with 60 the label shows 60, 59 and so on down to
     * 0.
     */
    private fun onResendTick(countDown: Long, currentTick: Long) {
        val remainingSeconds = countDown - currentTick
        // display remaining seconds
        btn_verification_resend.text = getString(
            R.string.registration_verification_resend_button,
            remainingSeconds
        )

    }

    /**
     * Runs when the countdown is subscribed, before the first tick, so the button stays disabled
     * for the whole wait.
     */
    private fun onResendStarted(d: Disposable) {
        // disable verification button
        btn_verification_resend.isEnabled = false
        btn_verification_resend.background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.disable_grey_btn_bg)
    }

    /**
     * Only reached when the interval completes; disposing the timer skips this, leaving the button
     * disabled.
     */
    private fun onResendFinished() {
        // set verification button text
        btn_verification_resend.text = getString(R.string.action_resend)

        // enable verification button
        btn_verification_resend.isEnabled = true
        btn_verification_resend.background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.grey_btn_bg)

    }

    // counts down the given number of seconds before the resend button is enabled again
    fun startCountdown(countDown: Long) {
        // Disposing any earlier countdown first keeps two timers from writing to the button at
        // once.
        verificationTimer?.dispose()
        // Emits countDown + 1 values, 0 through countDown, starting immediately and one second
        // apart; for 60 that is 61 ticks over 60 seconds, followed by completion.
        verificationTimer = Observable.intervalRange(
            0,
            countDown + 1,
            0,
            1,
            TimeUnit.SECONDS,
            SchedulerProvider.computation()
        )
            // The ticks update the button, so they are handled on the main thread.
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(::onResendStarted)
            .doOnNext { onResendTick(countDown, it) }
            .doOnComplete(::onResendFinished)
            .subscribe()
    }

    // stops the countdown and shows the resend button as disabled
    fun resetResendButton() {
        // Unlike a finished countdown, this leaves the button disabled until startCountdown is
        // called again.
        verificationTimer?.dispose()
        // set verification button text
        btn_verification_resend.text = getString(R.string.action_resend)

        // disable verification button
        btn_verification_resend.isEnabled = false
        btn_verification_resend.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.disable_grey_btn_bg)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? cast leaves listener null when the host does not implement Listener; clicks are
        // then ignored.
        listener = context as? Listener
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // cancel the current verification timer
        verificationTimer?.dispose()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return container?.inflate2(R.layout.fragment_registration_verification)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    fun getEnteredCode(): String {
        return et_verification_code.text.toString()
    }

    interface Listener {
        fun onResend()
        fun onChangeNumber()
        fun onBack()
    }

    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        super.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
        // Any edit hides the error message.
        tvError.hide()

        // Because the length filter caps input at 6 characters, this enables the button only for
        // exactly 6 non-blank characters; "ABC12" or six spaces keep it disabled.
        btn_resend_done.isEnabled =
            !s.toString().isBlank() && s.toString().length >= 6


    }

    companion object Factory {


        fun newInstance(
            phoneCode: String,
            phoneNumber: String
        ): RegistrationVerificationFragment {
            val fragment = RegistrationVerificationFragment()
            // Arguments written here are read back in setupViews to fill the instruction text.
            fragment.getOrCreateArguments().putString(
                ARG_PHONE_CODE,
                phoneCode
            )
            fragment.getOrCreateArguments().putString(
                ARG_PHONE_NUMBER,
                phoneNumber
            )
            return fragment
        }
    }
}
