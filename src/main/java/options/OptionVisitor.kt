package options

import androidx.camera.core.impl.c_2

fun interface OptionVisitor {
    fun visit(option: c_2): Boolean
}
