/*
 * Defines parsed crash-report settings and the transform that builds them from a settings JSON
 * object.
 */
package settings

import org.json.JSONObject
import support.ServiceToken

/** The parsed settings; the cache duration is in seconds. */
class Settings(@JvmField val settingsVersion: Int, @JvmField val cacheDuration: Int)

interface SettingsTransform {
    fun buildFromJson(token: ServiceToken, json: JSONObject): Settings
}
