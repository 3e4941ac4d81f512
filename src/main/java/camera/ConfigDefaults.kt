/*
 * Exposes each Config read as a static function over a ReadableConfig, forwarding to whatever
 * Config getConfig returns at the moment of the call. Because getConfig is asked afresh every
 * time, a wrapper whose getConfig changes is read through its current config. Exceptions from the
 * underlying config, such as the IllegalArgumentException of OptionsBundle, pass through
 * unchanged.
 */
package camera

import androidx.camera.core.impl.Config.Option
import androidx.camera.core.impl.Config.OptionPriority
import androidx.camera.core.impl.ReadableConfig
import options.OptionVisitor

/** The default methods of a readable config, each reading through [ReadableConfig.getConfig]. */
object ConfigDefaults {
    @JvmStatic fun retrieveOption(config: ReadableConfig, option: Option) = config.getConfig().retrieveOption(option)
    @JvmStatic fun listOptions(config: ReadableConfig) = config.getConfig().listOptions()
    @JvmStatic fun priorities(config: ReadableConfig, option: Option) = config.getConfig().getPriorities(option)
    @JvmStatic fun optionPriority(config: ReadableConfig, option: Option) = config.getConfig().getOptionPriority(option)
    @JvmStatic fun findOptions(config: ReadableConfig, visitor: OptionVisitor) = config.getConfig().findOptions(visitor)
    @JvmStatic fun retrieveOptionWithPriority(config: ReadableConfig, option: Option, priority: OptionPriority) = config.getConfig().retrieveOptionWithPriority(option, priority)
    /**
     * Unlike retrieveOption, this returns defaultValue rather than throwing when the option is
     * absent; OptionsBundle decides that with containsOption.
     */
    @JvmStatic fun retrieveOptionOrDefault(config: ReadableConfig, option: Option, defaultValue: Any?) = config.getConfig().retrieveOption(option, defaultValue)
    @JvmStatic fun containsOption(config: ReadableConfig, option: Option) = config.getConfig().containsOption(option)
}
