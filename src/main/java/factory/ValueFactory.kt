/*
 * Wraps one integer as a Factory whose product is a one-element list holding it.
 */
package factory

import di.Factory

class ValueFactory(value: Int) : Factory(value)
