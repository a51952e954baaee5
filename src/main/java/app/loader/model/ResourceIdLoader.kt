package app.loader.model

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import options.Options

//本地资源ID加载
class ResourceIdLoader : ModelLoader<Any, Any?> {

    fun getResourceUri(data: Int, options: Options): Uri? {
        if (!isValidResource(data, options.context)) return null
        return Uri.parse("android.resource://${options.context.packageName}/$data")
    }

    private fun isValidResource(data: Int, context: Context): Boolean {
        try {
            if (context.resources.getResourceEntryName(data) != null) {
                return true
            }
        } catch (e: Resources.NotFoundException) {

        }
        return false
    }

    override fun load(data: Any, options: Options): Any?{
        // Any input that is not a Number throws ClassCastException; a Long or Double is truncated
        // by toInt.
        return getResourceUri((data as Number).toInt(), options)
    }

}
