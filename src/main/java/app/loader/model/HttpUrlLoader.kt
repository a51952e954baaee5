package app.loader.model

import okhttp3.HttpUrl
import options.Options

//适用于网络 HTTP 地址字符串加载
class HttpUrlLoader : ModelLoader<HttpUrl, String> {

    override fun load(data: HttpUrl, options: Options): String {
        // Returns HttpUrl's canonical encoded form, not the caller's raw text.
        return data.toString()
    }

}
