/*
 * Wraps an Android Context as a Supplier that always returns that same context.
 */
package app

import android.content.Context
import java.util.function.Supplier

/** Supplies the context itself. */
class AppContext(private val context: Context) : Supplier<Context> {
    override fun get() = context
}
