/*
 * Declares the receiver of an install result code, with an optional detail, and a diagnostic
 * logging call.
 */
package profile

import java.io.Serializable

interface InstallResultListener {
    fun onInstallResult(resultCode: Int, response: Serializable?)
    fun logDiagnostic()
}
