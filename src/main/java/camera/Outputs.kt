/*
 * Holds runnables that move a surface output either into a processor's output list or into the
 * closed state, for running on the processor's executor.
 */
package camera

import processing.SurfaceOutputHandle
import processing.SurfaceProcessor

/** Holds a surface processor. */
class ProcessorHolder(@JvmField val processor: Any?)

/** Hands the output to the processor's outputs. */
class OutputTask(@JvmField val processor: SurfaceProcessor, @JvmField val kind: Int, @JvmField val output: SurfaceOutputHandle) : Runnable {
    override fun run() {
        // outputs is a CopyOnWriteArrayList, so an add made on the executor thread is seen by
        // readers on other threads.
        processor.outputs.add(output)
    }
}

/** Closes the output. */
class OutputCloser(@JvmField val kind: Int, @JvmField val output: SurfaceOutputHandle) : Runnable {
    override fun run() = output.close()
}
