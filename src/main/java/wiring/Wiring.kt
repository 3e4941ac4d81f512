/*
 * Feeds four suppliers to Factory, whose product lists, in order, what each one supplies.
 */
package wiring

import di.Factory
import java.util.function.Supplier

class Wiring(a: Supplier<*>, b: Supplier<*>, c: Supplier<*>, d: Supplier<*>) : Factory(a, b, c, d)
