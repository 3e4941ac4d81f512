/*
 * Chains a breadcrumb sink to a core that keeps the start time, and that core to a controller
 * owning a worker executor and a log file; LogWriteTask is the unit run on that worker.
 */
package crashlytics

import java.io.File
import java.util.concurrent.ExecutorService

/** Receives the analytics breadcrumbs. */
class BreadcrumbSink(@JvmField val core: CrashCore)

class CrashCore(@JvmField val startTime: Long, @JvmField val controller: CrashController)

/** Writes to the breadcrumb log on its worker. */
class CrashController(@JvmField val worker: ExecutorService, @JvmField val log: File)

/** Appends one line, the elapsed ms and the message, to the controller's log. */
class LogWriteTask(@JvmField val controller: CrashController, @JvmField val elapsed: Long, @JvmField val message: String) : Runnable {
    /**
     * appendText opens and closes the file on every call, writing one line per task with the
     * elapsed time first. Example: elapsed 1520 and message m append the line "1520 m".
     */
    override fun run() = controller.log.appendText("$elapsed $message\n")
}
