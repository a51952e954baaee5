/*
 * Full-screen, non-cancelable dialog that asks the user to allow location. Its text depends on the
 * API level, and its button forwards to whatever listener the host sets. On each resume it
 * dismisses itself once LocationTracker reports the permission, for example after returning from
 * the system prompt or from settings.
 */
package app.chat

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment
import app.common.LocationTracker
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.databinding.FragmentLocationPermissionBinding

class LocationPermissionFragment : DialogFragment() {

    /**
     * While null, the Allow button does nothing; the host sets it before use and clears it in
     * onDestroy.
     */
    private var allowListener: PermissionDialogListener? = null
    private lateinit var binding: FragmentLocationPermissionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)
        // Back presses and outside taps do not close it.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentLocationPermissionBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Example: API 30 gets the all-the-time text, API 29 its own text, and API 28 the text for
        // levels below 29.
        binding.permissionMessage.text = when {
            Build.VERSION.SDK_INT > Build.VERSION_CODES.Q -> {
                getText(R.string.job_list_setup_permission_allow_all_time)
            }
            Build.VERSION.SDK_INT == Build.VERSION_CODES.Q -> {
                getText(R.string.job_list_setup_permission_allow_10)
            }
            else -> {
                getText(R.string.job_list_setup_permission_allow_below_10)
            }
        }

        binding.allowButton.setOnClickListener { handleAllowClick(it) }
    }

    private fun handleAllowClick(it: View) {
        allowListener?.onAllow()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume.
        if (LocationTracker.hasLocationPermission(requireContext())) {
            dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    fun setAllowListener(listener: PermissionDialogListener?) {
        allowListener = listener
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface PermissionDialogListener {
        fun onAllow()
    }

    companion object
}
