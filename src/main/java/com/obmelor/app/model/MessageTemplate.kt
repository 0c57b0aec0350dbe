package com.obmelor.app.model

/**
 * active is typed Any? so whatever type arrives is kept; read it only through isEnabled.
 */
data class MessageTemplate(val trigger_type: String, val channel: String, val message_text: String, val active: Any? = true) {
    // "active" may arrive as a boolean, a number or a string; a missing or unknown value counts as enabled
    fun isEnabled(): Boolean {
        val a = active ?: return true
        // Numbers are truncated first: 1.9 counts as enabled, 0.5 as disabled; " TRUE " also
        // counts as enabled.
        return when (a) {
            is Boolean -> a
            is Number -> a.toInt() != 0
            is String -> a.trim().let { it == "1" || it.equals("true", true) }
            else -> true
        }
    }
}
