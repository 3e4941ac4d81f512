package camera

import androidx.camera.core.impl.U_2
import androidx.camera.core.impl.c_2
import androidx.camera.core.impl.z_2
import options.OptionVisitor

/** The default methods of a readable config, each reading through [U_2.S]. */
object ConfigDefaults {
    @JvmStatic fun retrieveOption(config: U_2, option: c_2) = config.S().c(option)
    @JvmStatic fun listOptions(config: U_2) = config.S().h()
    @JvmStatic fun priorities(config: U_2, option: c_2) = config.S().F(option)
    @JvmStatic fun optionPriority(config: U_2, option: c_2) = config.S().c0(option)
    @JvmStatic fun findOptions(config: U_2, visitor: OptionVisitor) = config.S().t(visitor)
    @JvmStatic fun retrieveOptionWithPriority(config: U_2, option: c_2, priority: z_2) = config.S().A(option, priority)
    @JvmStatic fun retrieveOptionOrDefault(config: U_2, option: c_2, defaultValue: Any?) = config.S().d0(option, defaultValue)
    @JvmStatic fun containsOption(config: U_2, option: c_2) = config.S().j(option)
}
