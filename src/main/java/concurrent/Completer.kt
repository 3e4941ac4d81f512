/*
 * Declares a completer marker type and the call that attaches a completer to a result future.
 */
package concurrent

interface Completer

interface CompleterResolver {
    fun setResultFuture(completer: Completer): Any
}
