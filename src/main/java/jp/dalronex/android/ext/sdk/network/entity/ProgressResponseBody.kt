/*
 * Wraps an OkHttp response body so that reading it reports progress to a listener as a whole
 * percentage. Content length and type come straight from the wrapped body. source() builds the
 * counting, buffered source on its first call and returns that same instance afterwards, so every
 * read adds to one running total.
 */
package jp.dalronex.android.ext.sdk.network.entity

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import okio.Source

class ProgressResponseBody(private val responseBody: ResponseBody, private val progressListener: ProgressListener) : ResponseBody() {

    private lateinit var bufferedSource: BufferedSource

    /**
     * Wraps the source so every read reports a percentage of contentLength() when that is known and
     * above 0; the running total lives in this one wrapper.
     */
    private fun source(source: Source) =
            object : ForwardingSource(source) {
                var totalBytesRead = 0L

                override fun read(sink: Buffer, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)
                    // End of stream returns -1, which is counted as zero bytes.
                    totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                    val contentLength = responseBody.contentLength()
                    if (contentLength > 0) {
                        // Multiplying before dividing keeps integer precision: 512 of 2048 bytes
                        // gives 51200 / 2048 = 25.
                        progressListener.onProgress((100 * totalBytesRead / contentLength).toInt())
                    }

                    return bytesRead
                }
            }

    override fun contentLength() = responseBody.contentLength()

    override fun contentType(): MediaType? = responseBody.contentType()

    override fun source(): BufferedSource {
        if (!::bufferedSource.isInitialized) {
            bufferedSource = source(responseBody.source()).buffer()
        }

        return bufferedSource
    }
}
