package app.util

import com.google.gson.Gson

/**
 * The OpenGraph preview of a link: built by UrlPreviewUtils from the fetched page, or read back
 * from a chat message's data, which carries it as the JSON that Gson writes for this class.
 */
data class UrlPreviewData(
    val url: String,
    val siteName: String,
    val title: String,
    val description: String,
    val imageUrl: String?
) {
    companion object {
        operator fun invoke(json: String): UrlPreviewData = Gson().fromJson(json, UrlPreviewData::class.java)
    }
}
