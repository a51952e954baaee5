/*
 * Shows a two-option dialog to take or choose a photo, asks the fragment to request the permission
 * that is missing, and reports a granted permission to the callback. The host must pass permission
 * results to onRequestPermissionsResult, which matches them by the codes in RequestCodes. The host
 * must also set a callback before use, because grants are dropped when none is set.
 */
package app.photo

import android.Manifest
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import app.common.DialogUtils
import app.util3.PermissionChecker
import io.zenlenix.thailand.dms.prod.R

class PhotoPicker(private val fragment: Fragment, private val requestCodes: RequestCodes) {

    interface PermissionCallback {
        fun onStoragePermissionGranted()

        fun onCameraPermissionGranted()
    }

    /**
     * Request codes for permissions and photo fetching
     */
    class RequestCodes(
        val takePhotoPermissionsCode: Int,
        val choosePhotoPermissionsCode: Int,
        private val takePhotoCode: Int,
        private val choosePhotoCode: Int,
    )

    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private var callback: PermissionCallback? = null

    /**
     * If the trimmed type equals "profile", the avatar title is used, and any other value gives
     * the attachment title. The options are the same either way, and nothing is shown if the
     * fragment has no context.
     */
    fun showPickerDialog(type: String) {
        fragment.context?.also { context ->
            val title: Int = if (type.trim() == "profile") {
                R.string.profile_avatar_dialog_title
            } else {
                R.string.attach_file_dialog_title
            }
            // option 0 takes a photo with the camera, option 1 picks one from storage
            DialogUtils.showOptionsDialogRes(
                fragment.requireActivity(),
                title,
                R.array.profile_avatar_dialog_options
            ) { dialog, which ->
                when (which) {
                    0 -> {
                        dialog.dismiss()
                        // Only CAMERA is requested here; when it is already granted, the callback
                        // runs at once without a request.
                        if (PermissionChecker.needsCameraPermission(context)) {
                            fragment.requestPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                requestCodes.takePhotoPermissionsCode
                            )
                        } else {
                            callback?.onCameraPermissionGranted()
                        }
                    }
                    1 -> {
                        dialog.dismiss()
                        if (PermissionChecker.needsStoragePermission(context)) {
                            fragment.requestPermissions(
                                storagePermissions,
                                requestCodes.choosePhotoPermissionsCode
                            )
                        } else {
                            callback?.onStoragePermissionGranted()
                        }
                    }
                }
            }
        }


    }

    /**
     * A grant counts only if the results array is not empty and every entry is granted. Denials,
     * empty arrays and unknown codes call nothing. If both codes are equal, the camera branch
     * wins.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode == requestCodes.takePhotoPermissionsCode) {
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                callback?.onCameraPermissionGranted()
            }
        } else if (requestCode == requestCodes.choosePhotoPermissionsCode) {
            if (grantResults.isNotEmpty()) {
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    callback?.onStoragePermissionGranted()
                }
            }
        }
    }

    /**
     * Replaces any earlier callback, and null stops all reports.
     */
    fun setCallback(callback: PermissionCallback?) {
        this.callback = callback
    }


}
