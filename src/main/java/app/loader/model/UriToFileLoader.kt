/*
 * Yields a File for a URI that points at an absolute local path. It rejects whatever
 * UriUtils.isLocalUri accepts, any scheme other than file or none, relative paths, and paths
 * UriUtils.getFileFromUri cannot map; all of these give null.
 */
package app.loader.model

import android.net.Uri
import java.io.File
import options.Options
import util.UriUtils

//加载 Uri转换为本地文件
class UriToFileLoader : ModelLoader<Uri, File?> {

    private fun isFileUri(data: Uri): Boolean {
        return if (UriUtils.isLocalUri(data)) {
            false
        } else {
            val scheme = data.scheme
            if (scheme != null && scheme != "file") {
                false
            } else {
                val path = data.path.orEmpty()
                path.startsWith('/') && UriUtils.getFileFromUri(data) != null
            }
        }
    }

    override fun load(data: Uri, options: Options): File? {
        if (!isFileUri(data)) return null
        return File(data.path!!)
    }

}
