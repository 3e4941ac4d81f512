/*
 * Declares the per-option callback of findOptions; returning false stops the walk.
 */
package options

import androidx.camera.core.impl.Config.Option

fun interface OptionVisitor {
    fun visit(option: Option): Boolean
}
