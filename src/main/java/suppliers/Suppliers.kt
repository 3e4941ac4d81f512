/*
 * Wraps a supplier so that it is called at most once and its value is shared by every later
 * caller.
 */
package suppliers

import java.util.function.Supplier

object Suppliers {
    /** Calls [supplier] once, thread-safely, and hands that instance to every later caller. */
    @JvmStatic
    fun <T> memoize(supplier: Supplier<T>): Supplier<T> {
        // lazy defaults to synchronized mode, so concurrent first calls still invoke the supplier
        // once; if the supplier throws, the next call tries it again.
        val value by lazy { supplier.get() }
        return Supplier { value }
    }
}
