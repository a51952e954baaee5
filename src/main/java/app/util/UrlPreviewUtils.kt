package app.util

import android.util.Log
import android.util.Patterns
import com.google.gson.Gson
import java.io.IOException
import java.util.Hashtable
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

object UrlPreviewUtils {
    private const val TIMEOUT_MILLIS = 10000
    var listener: PreviewListener? = null

    /**
     * Fetches the page with a 10 second timeout and redirects followed. An IOException is logged
     * and gives null, while any other exception propagates.
     */
    private suspend fun requestMetadata(url: String): UrlPreviewData? = withContext(Dispatchers.Default) {
        Log.d("UrlPreview", "hello is called")

        //Initiate our hash map for our metadata
        val metadata = Hashtable<String, String?>()
        try {
            //Connect to the source and parse the document
            val head = Jsoup.connect(url).followRedirects(true).timeout(TIMEOUT_MILLIS).get()

            //Collect the OpenGraph elements
            val otherProps = head.select("meta[property^=og:]")

            //Iterate through each element and parse the OpenGraph data
            val countOtherProps = otherProps.size
            for (i in 0 until countOtherProps) {
                val currentProp = otherProps[i]
                when (currentProp.attr("property")) {
                    "og:title" -> {metadata["title"] = currentProp.attr("content")}
                    "og:url" -> {metadata["url"] = currentProp.attr("content")}
                    "og:description" -> {metadata["description"] = currentProp.attr("content")}
                    "og:image" -> {metadata["image"] = currentProp.attr("content")}
                    "og:site_name" -> {metadata["site_name"] = currentProp.attr("content")}
                }
            }
            //Fill in missing values from the Twitter card elements
            val otherProps2 = head.select("meta[property^=twitter:]")
            val countOtherProps2 = otherProps2.size
            // Twitter tags only fill keys that OpenGraph left unset, so an og: value wins when
            // both exist. Only tags whose property attribute starts with twitter: are read.
            for (i in 0 until countOtherProps2) {
                val currentProp = otherProps2[i]
                when (currentProp.attr("property")) {
                    "twitter:title" -> {if (!metadata.containsKey("title")) metadata["title"] = currentProp.attr("content")}
                    "twitter:url" -> {if (!metadata.containsKey("url")) metadata["url"] = currentProp.attr("content")}
                    "twitter:description" -> {if (!metadata.containsKey("description")) metadata["description"] = currentProp.attr("content")}
                    "twitter:image" -> {if (!metadata.containsKey("image")) metadata["image"] = currentProp.attr("content")}
                    "twitter:site" -> {if (!metadata.containsKey("site_name")) metadata["site_name"] = currentProp.attr("content")}
                }
            }

            // A missing site name falls back to the title, and a missing url falls back to the
            // requested url.
            if (!metadata.containsKey("site_name") && metadata["title"] != null) {
                metadata["site_name"] = metadata["title"]
            }
            if (!metadata.containsKey("url")) metadata["url"] = url

            //Give protocol-relative links a scheme
            if (metadata["image"] != null && metadata["image"]!!.startsWith("//"))
                metadata["image"] = "http:" + metadata["image"]

            if (metadata["url"] != null && metadata["url"]!!.startsWith("//"))
                metadata["url"] = "http:" + metadata["url"]

            Log.d("UrlPreview", metadata.keys.size.toString());

            // Missing fields become empty strings, so a null field never appears and only a failed
            // fetch yields null.
            UrlPreviewData(
                url = metadata["url"]?:"",
                siteName = metadata["site_name"]?:"",
                title = metadata["title"]?:"",
                description = metadata["description"]?:"",
                imageUrl = metadata["image"]?:""
            )
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d("UrlPreview", e.message.toString());
            null
        }
    }

    /**
     * Load the preview data for the given url.
     * The [listener] will be called with the loaded UrlPreviewData and the message on completion.
     */
    fun launchPreview(url: String, message: String): Job {
        // Each call makes a new scope tied to no lifecycle, so the returned Job is the only handle
        // for cancelling it. The listener then runs on a Default dispatcher thread, not the main
        // thread.
        return CoroutineScope(Dispatchers.Default).launch {
            val data = requestMetadata(url)
            dispatchPreview(data, message)
        }
    }

    /**
     * Search the input string for any valid URLs and return a list.
     * @param line The input text to search
     */
    fun extractUrls(line: String): List<String> {
        val urlList = ArrayList<String>()
        // WEB_URL only has to be found somewhere in a token, and then the whole token is kept,
        // including any surrounding characters.
        val parts = line.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (item in parts) {
            if (Patterns.WEB_URL.matcher(item).find()) {
                var url = item
                if (!(item.lowercase(Locale.getDefault()).startsWith("http://") ||
                            item.lowercase(Locale.getDefault()).startsWith("https://")
                )) {
                    url = "http://$item"
                }
                urlList.add(url)
            }
        }
        return urlList
    }

    /**
     * Calls a registered listener to deliver the assembled data for rendering into the layout
     * of an activity.
     * @param data The assembled UrlPreviewData, or null if loading failed
     * @param message The message the url belongs to
     */
    private fun dispatchPreview(data: UrlPreviewData?, message: String) {
        Log.d("UrlPreview", Gson().toJson(data))
        // When no listener is registered, the result is discarded.
        listener?.onPreviewLoaded(data, message)
    }

    /**
     * The interface called when the data for a URL has been loaded.
     */
    interface PreviewListener {
        /**
         * Invoked after loading the data for a URL.
         * @param data The generated UrlPreviewData, or null if loading failed
         * @param message The message the url belongs to
         */
        fun onPreviewLoaded(data: UrlPreviewData?, message: String)
    }
}
