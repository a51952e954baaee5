/*
 * Parses any string into a Uri; Uri.parse does no validation.
 */
package app.loader.model

import android.net.Uri
import options.Options

//适用URI字符串转换为URI加载
class StringToUriLoader : ModelLoader<String, Uri> {

    override fun load(data: String, options: Options): Uri {
        return Uri.parse(data)
    }

}
