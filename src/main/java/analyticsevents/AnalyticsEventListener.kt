/*
 * Declares the callback through which one named analytics event arrives, together with its
 * parameter bundle.
 */
package analyticsevents

import android.os.Bundle

interface AnalyticsEventListener {
    fun logBreadcrumb(name: String, bundle: Bundle)
}
