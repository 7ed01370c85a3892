// Stand-in for the device-fingerprint SDK's stream helper: reads a response body as UTF-8 text,
// at most maxLength characters.
package app.device.util

import java.io.InputStream

class StreamReader {

    fun readString(stream: InputStream, maxLength: Int): String {
        val buffer = CharArray(maxLength)
        val reader = stream.reader(Charsets.UTF_8)
        var length = 0
        while (length < maxLength) {
            val n = reader.read(buffer, length, maxLength - length)
            if (n < 0) break
            length += n
        }
        return String(buffer, 0, length)
    }
}
