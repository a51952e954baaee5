package app.util3

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Checks made before the camera or the gallery is opened. needsCameraPermission and
 * needsStoragePermission return true while the permission is still missing, that is when the caller
 * must request it first; hasPermissions returns true when every given permission is granted.
 */
object PermissionChecker {
    fun needsCameraPermission(context: Context): Boolean = !isGranted(context, Manifest.permission.CAMERA)

    fun needsStoragePermission(context: Context): Boolean = !isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun hasPermissions(context: Context, permissions: Array<String>): Boolean = permissions.all { isGranted(context, it) }

    private fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
