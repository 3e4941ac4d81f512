/*
 * Logs a message and an optional throwable at error level under the caller's tag.
 */
package logging

import android.util.Log

object CameraLog {
    @JvmStatic
    fun log(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}
