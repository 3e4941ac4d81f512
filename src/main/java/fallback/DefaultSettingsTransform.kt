/*
 * Ignores the token and the JSON, and always yields settings version 0 with a cache duration of
 * 3600 seconds.
 */
package fallback

import org.json.JSONObject
import settings.Settings
import settings.SettingsTransform
import support.ServiceToken

/** The default settings, whatever the JSON holds. */
class DefaultSettingsTransform(@JvmField val kind: Int) : SettingsTransform {
    override fun buildFromJson(token: ServiceToken, json: JSONObject) = Settings(0, 3600)
}
