/*
 * Receives the outcomes of a permission request: rationale needed, denials, or full grant.
 */
package app.permission

interface PermissionCallbacks {
    fun showRationale(permissionRequest: PermissionRequest)
    fun onPermissionsDeniedWithRationale(permissions: List<String>)
    fun onPermissionsDenied(permissions: List<String>)
    fun onAllGranted()
}
