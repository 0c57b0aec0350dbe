/*
 * Keeps login state, user settings and cached server data in one private SharedPreferences file.
 * Each property reads or writes that file directly, so every SessionStore built from any Context
 * sees the same values. Writes use apply(), which updates memory at once and writes to disk in the
 * background. JSON-backed values go through Gson.
 */
package com.obmelor.app.network

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.obmelor.app.model.AppVersionResponse
import com.obmelor.app.model.ConfigResponse

class SessionStore(context: Context) {

    /**
     * Every key lives in this named file, so renaming it would leave the stored token and settings
     * unreachable.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("callcard_session", Context.MODE_PRIVATE)

    // ── Auth ────────────────────────────────────────────────────────────
    var token: String?
        get()      = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    var businessName: String?
        get()      = prefs.getString("business_name", null)
        set(value) = prefs.edit().putString("business_name", value).apply()

    /**
     * A missing value reads as false, meaning inactive; forceLogout also writes false explicitly.
     */
    var subscriptionActive: Boolean
        get()      = prefs.getBoolean("subscription_active", false)
        set(value) = prefs.edit().putBoolean("subscription_active", value).apply()

    // ── User preferences ────────────────────────────────────────────────
    var serviceEnabled: Boolean
        get()      = prefs.getBoolean("service_enabled", true)
        set(value) = prefs.edit().putBoolean("service_enabled", value).apply()

    var autoSendEnabled: Boolean
        get()      = prefs.getBoolean("auto_send_enabled", false)
        set(value) = prefs.edit().putBoolean("auto_send_enabled", value).apply()

    var whatsappChoice: String
        get()      = prefs.getString("whatsapp_choice", "auto") ?: "auto"
        set(value) = prefs.edit().putString("whatsapp_choice", value).apply()

    // Triggers that open the app; defaults to all of them.
    var autoOpenTriggers: Set<String>
        get()      = prefs.getStringSet("auto_open_triggers",
                        setOf("missed", "incoming", "outgoing", "end_call")) ?: setOf("missed","incoming","outgoing","end_call")
        set(value) = prefs.edit().putStringSet("auto_open_triggers", value).apply()

    /**
     * Auto-send defaults to "missed" alone, while auto-open defaults to all four triggers. Sets
     * returned by getStringSet must not be changed in place, so callers assign a new set instead.
     */
    var autoSendTriggers: Set<String>
        get()      = prefs.getStringSet("auto_send_triggers", setOf("missed")) ?: setOf("missed")
        set(value) = prefs.edit().putStringSet("auto_send_triggers", value).apply()

    // ── Config cache ────────────────────────────────────────────────────
    var cachedConfigJson: String?
        get()      = prefs.getString("cached_config", null)
        set(value) = prefs.edit().putString("cached_config", value).apply()

    val cachedConfig: ConfigResponse?
        get() = cachedConfigJson?.let {
            // runCatching turns malformed JSON into null, which is the same result as having no
            // cached config.
            runCatching { Gson().fromJson(it, ConfigResponse::class.java) }.getOrNull()
        }

    /**
     * forceLogout removes "cached_config", so a config saved here is lost on a 401 logout.
     */
    fun saveConfig(config: ConfigResponse) {
        cachedConfigJson = Gson().toJson(config)
    }

    // ── App update info ─────────────────────────────────────────────────
    fun saveAppVersion(info: AppVersionResponse) {
        prefs.edit().putString("app_version_json", Gson().toJson(info)).apply()
    }
    /**
     * Stored under "app_version_json", which forceLogout keeps, so update info survives a lost
     * session.
     */
    val appVersion: AppVersionResponse?
        get() = prefs.getString("app_version_json", null)?.let {
            runCatching { Gson().fromJson(it, AppVersionResponse::class.java) }.getOrNull()
        }

    var lastNotifiedUpdate: Int
        get()      = prefs.getInt("last_notified_update", 0)
        set(value) = prefs.edit().putInt("last_notified_update", value).apply()

    var dismissedUpdate: Int
        get()      = prefs.getInt("dismissed_update", 0)
        set(value) = prefs.edit().putInt("dismissed_update", value).apply()

    // ── Logout reason ───────────────────────────────────────────────────
    // Set by forceLogout() ("expired" | "replaced").
    var logoutReason: String?
        get()      = prefs.getString("logout_reason", null)
        set(value) = prefs.edit().putString("logout_reason", value).apply()

    var lastServerCheck: Long
        get()      = prefs.getLong("last_server_check", 0L)
        set(value) = prefs.edit().putLong("last_server_check", value).apply()

    /** Forces a local logout (called by the 401 interceptor) and records why. */
    fun forceLogout(reason: String) {
        // One edit batch applies all four changes together. Removing the token makes isLoggedIn
        // false, while user preferences and update info stay intact.
        prefs.edit()
            .remove("token")
            .remove("cached_config")
            .putBoolean("subscription_active", false)
            .putString("logout_reason", reason)
            .apply()
    }

    // Full Authorization header value ("Bearer <token>")
    fun bearerToken(): String? = token?.let { "Bearer $it" }

    /**
     * An empty token string also counts as logged out.
     */
    val isLoggedIn: Boolean
        get() = !token.isNullOrEmpty()

    fun logout() {
        // clear() removes every key, including logoutReason, so all getters fall back to their
        // defaults; for example, serviceEnabled reads true again.
        prefs.edit().clear().apply()
    }
}
