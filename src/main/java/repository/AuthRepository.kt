/*
 * Feeds five suppliers to Factory, whose product lists, in order, what each one supplies.
 */
package repository

import di.Factory
import java.util.function.Supplier

class AuthRepository(a: Supplier<*>, b: Supplier<*>, c: Supplier<*>, d: Supplier<*>, e: Supplier<*>) : Factory(a, b, c, d, e)
