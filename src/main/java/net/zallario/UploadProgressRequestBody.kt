/*
 * Wraps a multipart body so writing it reports upload progress as a percentage. writeTo routes the
 * body through a counting sink that invokes onUploadProgress on each write, while length and
 * content type come straight from the wrapped body.
 */
package net.zallario

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class UploadProgressRequestBody(
    private val multipartBody: MultipartBody,
    val onUploadProgress: ((Int) -> Unit)?
) : RequestBody() {

    private var countingSink: ProgressSink? = null

    override fun writeTo(sink: BufferedSink) {
        // A new counting sink per writeTo call, so a repeated write restarts the count from zero.
        val progressSink = ProgressSink(sink).also {
            countingSink = it
        }
        val progressOkio = progressSink.buffer()
        multipartBody.writeTo(progressOkio)
        progressOkio.flush()
    }

    override fun contentLength(): Long = multipartBody.contentLength()

    override fun contentType(): MediaType? = multipartBody.contentType()

    protected inner class ProgressSink(delegate: Sink?) : ForwardingSink(delegate!!) {

        private var bytesWritten = 0L

        override fun write(source: Buffer, byteCount: Long) {
            bytesWritten += byteCount

            onUploadProgress?.run {
                // Percentage of contentLength written so far, e.g. 512 of 2048 bytes gives 25.
                // Nothing is reported while the total length is unknown.
                val totalLength = contentLength()
                if (totalLength > 0) invoke((100.0f * bytesWritten / totalLength).toInt())
            }

            super.write(source, byteCount)
            // Flushes the delegate after every chunk so buffered bytes move on before the next
            // progress report.
            delegate.flush()
        }
    }
}
