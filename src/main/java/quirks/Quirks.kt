/*
 * Collects the device quirks once per process. DeviceQuirk reports whether Build.MANUFACTURER
 * matches its one name, case ignored. GlobalQuirks wraps the list of the quirks that apply.
 */
package quirks

import android.os.Build
import androidx.camera.core.impl.Quirk
import app.wrapper.SettingsWrapper

open class ListedQuirk : Quirk

/** A quirk that applies only on the devices it names. */
class DeviceQuirk : Quirk {
    companion object {
        @JvmStatic
        fun load() = "samsung".equals(Build.MANUFACTURER, ignoreCase = true)
    }
}

/** The device-wide quirks whose load() holds, built once. */
object GlobalQuirks {
    /**
     * The list is built on first access to GlobalQuirks and is empty on any other manufacturer.
     */
    @JvmField
    val list = SettingsWrapper(ArrayList<Quirk>().apply { if (DeviceQuirk.load()) add(DeviceQuirk()) })
}
