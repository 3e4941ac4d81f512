/*
 * Holds future types that each keep one attachable completer, and the callback pair that receives
 * either a result or a downstream failure.
 */
package futures

import concurrent.Completer

class ChainFuture {
    @JvmField var completer: Completer? = null
}

class CombinedFuture {
    @JvmField var completer: Completer? = null
}

interface ResultCallback {
    fun handleResult(result: Any?)
    fun onDownstreamFailure(th: Throwable)
}
