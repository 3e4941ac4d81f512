/*
 * Reads settings from version-3 JSON, where the version is required and the cache duration falls
 * back to 3600 seconds.
 */
package transform

import org.json.JSONObject
import settings.Settings
import settings.SettingsTransform
import support.ServiceToken

/** Builds the settings from the JSON of settings version 3. */
class CurrentSettingsTransform(@JvmField val kind: Int) : SettingsTransform {
    /**
     * getInt throws JSONException when settings_version is missing, while optInt falls back.
     * Example: {"settings_version": 3} gives cacheDuration 3600.
     */
    override fun buildFromJson(token: ServiceToken, json: JSONObject) =
        Settings(json.getInt("settings_version"), json.optInt("cache_duration", 3600))
}
