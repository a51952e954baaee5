/*
 * Stateless companion helpers that find display names and file paths from Uris and split file
 * names into a base and an extension.
 */
package app.common

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

class UriUtils {
    companion object {

        fun getFileName(context: Context, uri: Uri): String? {
            var result: String? = null
            // Content Uris expose the name through the DISPLAY_NAME column. A missing column or a
            // read error is caught and falls through to the path.
            if (uri.scheme.equals("content")) {
                context.contentResolver.query(uri, null, null, null, null)
                    ?.use { cursor ->
                        try {
                            if (cursor.moveToFirst()) {
                                result = cursor.getString(
                                    cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
            }
            if (result == null) {
                // Keeps the last path segment, so /storage/docs/a.pdf gives a.pdf. With no
                // separator the whole path stays, and a null path gives null.
                result = uri.path
                val cut = result?.lastIndexOf(File.separator)
                if (cut != -1) {
                    result = cut?.let { result!!.substring(it + 1) }
                }
            }
            return result
        }

        fun getRealPath(context: Context,uri: Uri): String {
            var cursor = context.contentResolver.query(uri,null,null,null,null)

            if (cursor == null) return uri.path!!
            else{
                try {
                    cursor.moveToFirst()
                    // Reads the _data column, which holds a filesystem path; a null cursor falls
                    // back to uri.path above.
                    var index = cursor.getColumnIndex("_data")
                    var path = cursor.getString(index)

                    return path
                } finally {
                    cursor.close()
                }
            }

        }

        fun splitFileExtension(fileName: String?): Array<String?> {
            var namePart: String = fileName!!
            var extension = ""
            // Splits at the first dot, so report.v2.pdf gives report and .v2.pdf. A name with no
            // dot gets an empty extension.
            val dotIndex = fileName.indexOf(".")
            if (dotIndex != -1) {
                namePart = fileName.substring(0, dotIndex) // File's name without extension
                extension = fileName.substring(dotIndex) // File's extension with the dot
            }
            return arrayOf(namePart, extension)
        }
    }
}
