/*
 * Declares a suspending collector and a source that pushes its values into one.
 */
package flow

interface Collector {
    suspend fun emit(value: Any?)
}

interface FlowSource {
    suspend fun collectFlow(collector: Collector)
}
