/*
 * Rewrites an android.resource URI that names a resource by type and name into one that names it
 * by numeric id. The name is looked up in the Resources of the package given as the authority.
 */
package app.loader.model

import android.content.ContentResolver
import android.net.Uri
import options.Options

//适用本地资源URI加载
class AndroidResourceUriLoader : ModelLoader<Uri, Uri?> {

    private fun isAndroidResourceUri(data: Uri): Boolean {
        return data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE &&
                !data.authority.isNullOrBlank() &&
                data.pathSegments.size == 2
    }

    override fun load(data: Uri, options: Options): Uri? {
        if (!isAndroidResourceUri(data)) return null
        val authority = data.authority.orEmpty()
        val packageManager = options.context.packageManager
        val resources = packageManager.getResourcesForApplication(authority)
        val (type, name) = data.pathSegments
        val resId = resources.getIdentifier(name, type, authority)
        if (resId == 0) {
            throw IllegalStateException("Invalid android.resource URI: $data")
        }
        return Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$authority/$resId")
    }

}
