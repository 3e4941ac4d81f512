/*
 * Declares the hook through which an implementer is handed the breadcrumb sink that receives
 * analytics breadcrumbs.
 */
package analyticsbridge

import crashlytics.BreadcrumbSink

interface BreadcrumbRegistrar {
    fun setAnalyticsReceiver(receiver: BreadcrumbSink)
}
