// Stand-in for EasyImage 3 (pl.aprilapps:easyimage, package pl.aprilapps.easyphotopicker): picks images
// from the gallery (ACTION_GET_CONTENT) or the camera (MediaStore.ACTION_IMAGE_CAPTURE), and hands them back from handleActivityResult as MediaFiles: copies in the cache dir (EasyImage/).
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/** A picked image: where it came from and its copy in the cache dir. */
class MediaFile(val uri: Uri, val file: File)

enum class MediaSource { GALLERY, CAMERA_IMAGE }

enum class ChooserType { CAMERA_AND_GALLERY }

abstract class DefaultCallback : EasyImage.Callbacks {
    override fun onImagePickerError(error: Throwable, source: MediaSource) {}
    override fun onCanceled(source: MediaSource) {}
}

class EasyImage private constructor(
    private val context: Context,
    private val allowMultiple: Boolean,
    private val copyImagesToPublicGalleryFolder: Boolean
) {
    interface Callbacks {
        fun onImagePickerError(error: Throwable, source: MediaSource)
        fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource)
        fun onCanceled(source: MediaSource)
    }

    /**
     * This Builder ignores the ChooserType passed to setChooserType. EasyImage's own Builder
     * stores it for its openChooser methods.
     */
    class Builder(private val context: Context) {
        private var allowMultiple = false
        private var copyImagesToPublicGalleryFolder = false

        /** The app opens the gallery or the camera itself; no chooser is shown. */
        fun setChooserType(chooserType: ChooserType): Builder = this
        fun allowMultiple(allowMultiple: Boolean): Builder = apply { this.allowMultiple = allowMultiple }
        fun setCopyImagesToPublicGalleryFolder(copy: Boolean): Builder =
            apply { copyImagesToPublicGalleryFolder = copy }

        fun build(): EasyImage =
            EasyImage(context.applicationContext ?: context, allowMultiple, copyImagesToPublicGalleryFolder)
    }

    private fun galleryIntent(): Intent = Intent(Intent.ACTION_GET_CONTENT)
        .setType("image/*")
        .addCategory(Intent.CATEGORY_OPENABLE)
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)

    /**
     * EasyImage gives the camera an output file through EXTRA_OUTPUT. This intent carries no
     * extras, so the camera app returns only a small preview Bitmap in the "data" extra, and
     * saveCameraImage stores that as the JPEG.
     */
    private fun cameraIntent(): Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

    fun openGallery(activity: Activity) = activity.startActivityForResult(galleryIntent(), REQ_GALLERY)
    fun openGallery(fragment: Fragment) = fragment.startActivityForResult(galleryIntent(), REQ_GALLERY)
    fun openCameraForImage(activity: Activity) = activity.startActivityForResult(cameraIntent(), REQ_CAMERA)
    fun openCameraForImage(fragment: Fragment) = fragment.startActivityForResult(cameraIntent(), REQ_CAMERA)

    /** Results of requests this class did not start are left alone. */
    fun handleActivityResult(
        requestCode: Int, resultCode: Int, resultIntent: Intent?, activity: Activity, callbacks: Callbacks
    ) {
        val source = when (requestCode) {
            REQ_GALLERY -> MediaSource.GALLERY
            REQ_CAMERA -> MediaSource.CAMERA_IMAGE
            else -> return
        }
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source)
            return
        }
        try {
            val files = if (source == MediaSource.GALLERY) copyPicked(activity, resultIntent)
            else listOf(saveCameraImage(activity, resultIntent))
            callbacks.onMediaFilesPicked(files.toTypedArray(), source)
        } catch (e: Exception) {
            callbacks.onImagePickerError(e, source)
        }
    }

    private fun folder(activity: Activity): File =
        File(activity.cacheDir, FOLDER).apply { if (!isDirectory && !mkdirs()) throw IOException("can't create $this") }

    private fun copyPicked(activity: Activity, data: Intent?): List<MediaFile> {
        val uris = ArrayList<Uri>()
        val clip: ClipData? = data?.clipData
        if (clip != null) for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
        else data?.data?.let { uris.add(it) }
        if (uris.isEmpty()) throw IllegalStateException("No image was picked")
        val resolver = activity.contentResolver
        return uris.map { uri ->
            val extension = resolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
                ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString()).ifEmpty { "jpg" }
            val file = File(folder(activity), "${UUID.randomUUID()}.$extension")
            (resolver.openInputStream(uri) ?: throw IOException("can't open $uri")).use { input ->
                FileOutputStream(file).use { input.copyTo(it) }
            }
            MediaFile(uri, file)
        }
    }

    /** Without EXTRA_OUTPUT the camera app returns the picture as the "data" Bitmap extra. */
    private fun saveCameraImage(activity: Activity, data: Intent?): MediaFile {
        @Suppress("DEPRECATION")
        val bitmap = data?.extras?.get("data") as? Bitmap
            ?: throw IllegalStateException("The camera returned no image")
        val file = File(folder(activity), "IMG_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        if (copyImagesToPublicGalleryFolder) {
            @Suppress("DEPRECATION")
            MediaStore.Images.Media.insertImage(context.contentResolver, file.absolutePath, file.name, null)
        }
        return MediaFile(Uri.fromFile(file), file)
    }

    private companion object {
        const val FOLDER = "EasyImage"
        const val REQ_GALLERY = 0x3471
        const val REQ_CAMERA = 0x3472
    }
}
