package app.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/**
 * Shrinks a photo before it is uploaded: the image is scaled down (never up) to fit within the
 * maximum width and height, keeping its aspect ratio, and written in the chosen format and quality
 * to a file of the same name in the destination directory. A relative destination path is taken
 * inside the app's cache directory.
 */
class ImageCompressor private constructor(
    private val context: Context,
    private val maxWidth: Float,
    private val maxHeight: Float,
    private val quality: Int,
    private val destinationDirectoryPath: String,
    private val compressFormat: Bitmap.CompressFormat
) {

    fun compressToFile(imageFile: File): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imageFile.absolutePath, bounds)
        // Decode at the largest power-of-two reduction that still covers the target size.
        var sampleSize = 1
        while (bounds.outWidth / (sampleSize * 2) >= maxWidth && bounds.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2
        }
        val decoded = BitmapFactory.decodeFile(
            imageFile.absolutePath,
            BitmapFactory.Options().apply { inSampleSize = sampleSize }
        ) ?: throw IllegalArgumentException("Not an image: ${imageFile.absolutePath}")

        val scale = minOf(1f, maxWidth / decoded.width, maxHeight / decoded.height)
        val scaled = if (scale < 1f) {
            Bitmap.createScaledBitmap(
                decoded,
                maxOf(1, (decoded.width * scale).toInt()),
                maxOf(1, (decoded.height * scale).toInt()),
                true
            )
        } else {
            decoded
        }

        val directory = File(destinationDirectoryPath).let {
            if (it.isAbsolute) it else File(context.cacheDir, destinationDirectoryPath)
        }
        directory.mkdirs()
        val destination = File(directory, imageFile.name)
        FileOutputStream(destination).use { out ->
            scaled.compress(compressFormat, quality, out)
        }
        if (scaled !== decoded) {
            scaled.recycle()
        }
        decoded.recycle()
        return destination
    }

    class Builder(private val context: Context) {
        private var maxWidth = 612f
        private var maxHeight = 816f
        private var quality = 80
        private var destinationDirectoryPath = "compressed"
        private var compressFormat = Bitmap.CompressFormat.JPEG

        fun setMaxWidth(maxWidth: Float) = apply { this.maxWidth = maxWidth }

        fun setMaxHeight(maxHeight: Float) = apply { this.maxHeight = maxHeight }

        fun setQuality(quality: Int) = apply { this.quality = quality }

        fun setDestinationDirectoryPath(path: String) = apply { this.destinationDirectoryPath = path }

        fun setCompressFormat(compressFormat: Bitmap.CompressFormat) = apply { this.compressFormat = compressFormat }

        fun build() = ImageCompressor(context, maxWidth, maxHeight, quality, destinationDirectoryPath, compressFormat)
    }
}
