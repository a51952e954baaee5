/*
 * Fades in a tint on the splash logo over two seconds and then routes the user. Logged-in users go
 * to MainActivity, carrying job extras when a jobId extra is present or else the toChat flag.
 * Others go to SignInActivity, with a shared-element logo transition if the activity is started,
 * or a plain start otherwise. onCreate parses the chat and broadcast extras right after starting
 * the animation, so they are set before routing runs at its end. For the sign-in transition,
 * finish is deferred to onStop through navigatingToSignIn.
 */
package com.zenlenix.hcs.view.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import app.network.UserPrefs
import contract.SessionManager
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import kotlin.math.roundToInt

class SplashActivity : BaseActivity() {

    @Inject
    lateinit var splashPresenter: SessionManager

    @Inject
    override lateinit var userManager: UserPrefs


    /**
     * Set just before the scene transition starts; onStop then finishes the splash, which keeps it
     * alive while the shared logo animates.
     */
    private var navigatingToSignIn: Boolean = false

    private var isBroadcast: Boolean = false

    /**
     * Animates a fraction from 0 to 1, which tintColor uses as an alpha multiplier.
     */
    private val logoAnimator: ValueAnimator = ObjectAnimator.ofFloat(0f, 1f)
    private val startSubject = io.reactivex.subjects.PublishSubject.create<Boolean>()

    private fun applyLogoTint(tint: Int, animator: ValueAnimator) {
        findViewById<AppCompatImageView>(R.id.logo_iv).setColorFilter(
                tintColor(
                        tint,
                        animator.animatedValue as Float
                )
        )
    }

    /**
     * Scales only the alpha and keeps RGB. For example, alpha 255 with fraction 0.5 gives 127.5,
     * which roundToInt makes 128.
     */
    private fun tintColor(color: Int, fraction: Float): Int {
        return Color.argb(
                (Color.alpha(color) * fraction).roundToInt(),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        )
    }

    private fun startLogoAnimation() {
        val logoTint = ContextCompat.getColor(this, R.color.splash_logo_tint)

        logoAnimator.addUpdateListener { animator -> applyLogoTint(logoTint, animator) }
        logoAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                proceedToNextScreen()
            }
        })
        logoAnimator.duration = 2000L

        logoAnimator.start()
    }

    /**
     * Compared with == false, so a null would take the toChat branch; onCreate only ever assigns
     * it a parsed Boolean.
     */
    private var toChat: Boolean? = false

    private var fromDialog: Boolean? = false

    fun proceedToNextScreen() {
        Log.d("job_noti", "splash jobId: ${getJobId()}")

        if (splashPresenter.isLoggedIn()) {
            if (getJobId().isNullOrEmpty()){
                if (toChat == false) {
                    finish()
                    startActivity(Intent(this, MainActivity::class.java))
                } else{
                    finish()
                    startActivity(Intent(this, MainActivity::class.java).putExtra("toChat", toChat))
                }
            }else{
                finish()
                // The incoming "jobId" goes out as "JobId", and the "from_dialog" flag is sent as
                // "from_dialog_detail".
                startActivity(Intent(this, MainActivity::class.java)
                        .putExtra("JobId", getJobId())
                        .putExtra("fromReminder", getFromReminder())
                        .putExtra("from_dialog_detail", getFromDialog())
                        .putExtra("EXT_IS_BROADCAST", isBroadcast)
                )
            }
        } else {
            // The scene transition needs a visible window; when the activity is not started, it
            // finishes at once and starts sign-in without animation.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                navigatingToSignIn = true
                startActivity(
                        Intent(this, SignInActivity::class.java),
                        ActivityOptions.makeSceneTransitionAnimation(
                                this,
                                findViewById(R.id.logo_iv),
                                resources.getString(R.string.splash_logo_transition)
                        ).toBundle()
                )
            } else {
                finish()
                startActivity(Intent(this, SignInActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        splashPresenter.enqueueConstantsWork()
        startLogoAnimation()

        // Any IllegalStateException while parsing is ignored, so both flags keep their false
        // defaults.
        try {

            val chat = getToChat()
            val isBrodcast = getBroadcastFlag()

            if (!chat.isNullOrEmpty())
                toChat = chat.toBoolean()

            if (!isBrodcast.isNullOrEmpty())
                isBroadcast = isBrodcast.toBoolean()

        }catch (e: IllegalStateException){}

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the end listener stops a still-running animation from routing after the
        // activity is destroyed.
        logoAnimator.removeAllListeners()
        logoAnimator.removeAllUpdateListeners()
    }

    override fun onStart() {
        super.onStart()
        // observingChat is false while the splash is visible and true once it stops.
        observingChat = false
    }

    override fun onStop() {
        super.onStop()
        observingChat = true
        if (navigatingToSignIn) {
            finish()
        }
    }

    private fun getFromDialog() = intent.getBooleanExtra("from_dialog", false)

    private fun getFromReminder() = intent.getBooleanExtra("fromReminder", false)

    private fun getBroadcastFlag() = intent.getStringExtra("EXT_IS_BROADCAST")

    private fun getJobId() = intent.getStringExtra("jobId")
    private fun getToChat() = intent.getStringExtra("toChat")
}
