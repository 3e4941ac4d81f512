/*
 * Feeds seven suppliers to Factory, whose product lists, in order, what each one supplies.
 */
package assembly

import di.Factory
import java.util.function.Supplier

class Assembler(
    a: Supplier<*>, b: Supplier<*>, c: Supplier<*>, d: Supplier<*>, e: Supplier<*>, f: Supplier<*>, g: Supplier<*>,
) : Factory(a, b, c, d, e, f, g)
