/*
 * Holds back a system permission request under a given code until the rationale UI calls
 * requestPermissions.
 */
package app.permission

import android.app.Activity
import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference

class PermissionRequest(
    activity: Activity,
    private val permissions: List<String>,
    private val requestCode: Int
) {
    /**
     * A weak reference lets the activity be collected; once it is gone, requestPermissions does
     * nothing.
     */
    private val activityRef = WeakReference(activity)
    fun requestPermissions() {
        activityRef.get()?.let { activity ->
            ActivityCompat.requestPermissions(
                activity,
                permissions.toTypedArray(),
                requestCode
            )
        }
    }
}
