/*
 * Feeds a service provider, an index and a supplier to Factory, and resolves both suppliers on
 * each get.
 */
package transform

import di.Factory
import java.util.function.Supplier
import provider.ServiceProvider

class Transformer(service: ServiceProvider, index: Int, supplier: Supplier<*>) : Factory(service, index, supplier)
