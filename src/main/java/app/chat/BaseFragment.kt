package app.chat

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.appcompat.widget.AppCompatImageView
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import ui.dialog.RetryDialogCallback

/**
 * Base fragment that forwards clicks on the navigation icon to the hosting context's listener.
 */
open class BaseFragment : ChatNotificationFragment() {

    private var listener: RetryDialogCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the host context does not implement RetryDialogCallback. Navigation
        // clicks then do nothing.
        listener = context as? RetryDialogCallback
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Not every layout has this view
        requireView().findViewById<AppCompatImageView>(ResourceIds.navigationIcon)?.setOnClickListener {
            handleNavigationClick(it)
        }
    }

    /**
     * The navigation icon triggers the host's retry callback rather than any navigation of its
     * own.
     */
    private fun handleNavigationClick(it: View) {
        listener?.onRetry()
    }

    fun setTitle(title: Int) {
        // Not every layout has this view, and the fragment may have no view yet
        view?.findViewById<TextView>(ResourceIds.toolbarTitle)?.setText(title)
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
