/*
 * Holds stream helpers for crash reporting: one reads a whole stream as UTF-8 text, and one closes
 * a resource, logging an IOException instead of throwing it.
 */
package crashlytics

import android.util.Log
import java.io.Closeable
import java.io.IOException
import java.io.InputStream

object IoUtils {
    @JvmStatic
    fun streamToString(stream: InputStream) = stream.readBytes().toString(Charsets.UTF_8)

    @JvmStatic
    fun closeOrLog(closeable: Closeable?, message: String) {
        try {
            // A null closeable is skipped, and only IOException is caught, so any other exception
            // from close propagates.
            closeable?.close()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", message, e)
        }
    }
}
