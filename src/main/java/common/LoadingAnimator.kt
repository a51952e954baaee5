package common

import android.view.View

/**
 * Brings a screen's data container in with a short fade while its content loads.
 */
object LoadingAnimator {

    private const val FADE_IN_MS = 300L

    fun show(view: View?) {
        if (view == null) return
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(FADE_IN_MS).start()
    }
}
