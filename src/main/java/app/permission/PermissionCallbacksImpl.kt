/*
 * Implements the permission callbacks by forwarding each event to a stored lambda that the setters
 * replace; the builder block passed to requestPermissions configures it before any event fires.
 */
package app.permission

class PermissionCallbacksImpl : PermissionCallbacks {

    /**
     * Every lambda defaults to a no-op, so an event whose setter was never called is silently
     * dropped.
     */
    private var deniedWithRationaleCallback: (List<String>) -> Unit = {}
    private var allGrantedCallback: () -> Unit = {}
    private var deniedCallback: (List<String>) -> Unit = {}
    private var rationaleCallback: (PermissionRequest) -> Unit = {}

    override fun showRationale(permissionRequest: PermissionRequest) {
        rationaleCallback(permissionRequest)
    }

    override fun onPermissionsDeniedWithRationale(permissions: List<String>) {
        deniedWithRationaleCallback(permissions)
    }

    override fun onPermissionsDenied(permissions: List<String>) {
        deniedCallback(permissions)
    }

    override fun onAllGranted() {
        allGrantedCallback()
    }

    /**
     * Each setter overwrites the previous lambda, so calling one twice keeps only the last.
     */
    fun setDeniedWithRationaleCallback(func: (List<String>) -> Unit) {
        deniedWithRationaleCallback = func
    }

    fun setAllGrantedCallback(func: () -> Unit) {
        allGrantedCallback = func
    }

    fun setRationaleCallback(func: (PermissionRequest) -> Unit) {
        rationaleCallback = func
    }

    fun setDeniedCallback(func: (List<String>) -> Unit) {
        deniedCallback = func
    }
}
