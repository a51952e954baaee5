package keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * Tells an activity when the soft keyboard opens or closes: the keyboard is taken as open while
 * the visible part of the window is shorter than the content root by more than 15 % of the root's
 * height. The listener hears only changes, the first one included.
 */
object KeyboardVisibility {

    private const val KEYBOARD_MIN_HEIGHT_RATIO = 0.15

    fun setEventListener(activity: Activity, listener: (Boolean) -> Unit) {
        val root = (activity.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0)
            ?: activity.window.decorView
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            private var wasOpen: Boolean? = null

            override fun onGlobalLayout() {
                val isOpen = isKeyboardVisible(root)
                if (isOpen != wasOpen) {
                    wasOpen = isOpen
                    listener(isOpen)
                }
            }
        })
    }

    private fun isKeyboardVisible(root: View): Boolean {
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val rootHeight = root.rootView.height
        if (rootHeight == 0) return false
        return rootHeight - visible.height() > rootHeight * KEYBOARD_MIN_HEIGHT_RATIO
    }
}
