/*
 * Runs a permission request from an activity: requestPermissions sends ungranted permissions
 * either to a rationale or to the system dialog under a registered code, and
 * handlePermissionsResult, fed the activity's result, routes the outcome to those same callbacks.
 */
package app.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

fun Activity.requestPermissions(
    permissions: Array<String>,
    callbacks: PermissionCallbacksImpl.() -> Unit,
) {
    val permissionCallbacks = PermissionCallbacksImpl().apply(callbacks)

    // Already granted permissions are dropped; if none remain, onAllGranted fires at once and no
    // code is registered.
    val permissionsToRequest = permissions.filterNot { hasPermission(it) }
    if (permissionsToRequest.isNotEmpty()) {
        val (rationalPermissions, unrationalPermissions) = permissionsToRequest.partition {
            ActivityCompat.shouldShowRequestPermissionRationale(
                this, it
            )
        }
        // The code is registered before either branch so the later result can find these
        // callbacks.
        val requestCode = PermissionCallbackRegistry.registerCallbacks(permissionCallbacks)
        if (rationalPermissions.isNotEmpty()) {
            permissionCallbacks.showRationale(
                PermissionRequest(
                    activity = this,
                    permissions = rationalPermissions,
                    requestCode = requestCode
                )
            )
            // Returning here means permissions without a rationale are not requested in this call;
            // e.g. with A needing a rationale and B not, only A is handed to showRationale.
            return
        }
        if (unrationalPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                unrationalPermissions.toTypedArray(),
                requestCode
            )
        }
    } else {
        permissionCallbacks.onAllGranted()
    }
}

fun Activity.handlePermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
) {
    // An unknown or already taken code yields null, and then no callback is invoked.
    val callbacks = PermissionCallbackRegistry.takeCallbacks(requestCode)

    val unrationalPermissions = mutableListOf<String>()
    val rationalPermissions = mutableListOf<String>()

    var allGranted = true
    // grantResults is read at the same index as permissions; an empty array leaves allGranted
    // true.
    permissions.forEachIndexed { i, permission ->
        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
            // A denied permission without a rationale goes to onPermissionsDenied. One with a
            // rationale goes to onPermissionsDeniedWithRationale.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                unrationalPermissions.add(permission)
            } else {
                rationalPermissions.add(permission)
            }
            allGranted = false
        }
    }
    if (allGranted) {
        callbacks?.onAllGranted()
    } else {
        // Denied permissions for which a rationale can still be shown
        if (rationalPermissions.isNotEmpty()) {
            callbacks?.onPermissionsDeniedWithRationale(rationalPermissions)
        }
        if (unrationalPermissions.isNotEmpty()) callbacks?.onPermissionsDenied(unrationalPermissions)
    }
}

fun Activity.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
