/*
 * Builds a small dependency graph in which every factory is a Supplier of the list of its inputs.
 * Supplier inputs are resolved anew on each get. Dependencies holds the graph's named suppliers as
 * mutable fields, all null until they are wired.
 */
package di

import java.util.function.Supplier

/**
 * A factory whose product is the list of its inputs, each supplier among them replaced by what it
 * supplies.
 */
open class Factory(private vararg val inputs: Any?) : Supplier<List<Any?>> {
    /**
     * Resolution goes one level deep and is repeated on every get: a nested Factory input yields
     * its own list, and a plain value passes unchanged. Example: Factory(Supplier { 5 }, 2).get()
     * gives [5, 2].
     */
    override fun get() = inputs.map { if (it is Supplier<*>) it.get() else it }
}

/** A factory with no inputs. */
class Bindings : Factory() {
    companion object {
        @JvmField
        val INSTANCE = Bindings()
    }
}

/** The suppliers of the graph that FingerprintAuth.createGraph wires. */
class Dependencies {
    /**
     * None of these fields is set here, so a reader before wiring gets null.
     */
    @JvmField var bindingsProvider: Supplier<*>? = null
    @JvmField var appContext: Supplier<*>? = null
    @JvmField var connectionProvider: Supplier<*>? = null
    @JvmField var serviceProvider: Supplier<*>? = null
    @JvmField var transformerProvider: Supplier<*>? = null
    @JvmField var combinerProvider: Supplier<*>? = null
}
