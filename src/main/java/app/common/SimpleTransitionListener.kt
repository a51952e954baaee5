package app.common

import android.transition.Transition

/**
 * Provides default empty implementations for the cancel, pause and resume
 * callbacks of Transition.TransitionListener.
 */
interface SimpleTransitionListener : Transition.TransitionListener {
    /**
     * onTransitionStart and onTransitionEnd have no default here, so implementers must still
     * override both.
     */
    override fun onTransitionCancel(transition: Transition) {}
    override fun onTransitionPause(transition: Transition) {}
    override fun onTransitionResume(transition: Transition) {}
}
