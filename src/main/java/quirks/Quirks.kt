package quirks

import android.os.Build
import androidx.camera.core.impl.T_2
import app.wrapper.SettingsWrapper

open class ListedQuirk : T_2

/** A quirk that applies only on the devices it names. */
class DeviceQuirk : T_2 {
    companion object {
        @JvmStatic
        fun load() = "samsung".equals(Build.MANUFACTURER, ignoreCase = true)
    }
}

/** The device-wide quirks whose load() holds, built once. */
object GlobalQuirks {
    @JvmField
    val list = SettingsWrapper(ArrayList<T_2>().apply { if (DeviceQuirk.load()) add(DeviceQuirk()) })
}
