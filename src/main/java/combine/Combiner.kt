/*
 * Feeds three suppliers and an index to Factory, whose product lists their values in order.
 */
package combine

import di.Factory
import java.util.function.Supplier

class Combiner(a: Supplier<*>, b: Supplier<*>, c: Supplier<*>, index: Int) : Factory(a, b, c, index)
