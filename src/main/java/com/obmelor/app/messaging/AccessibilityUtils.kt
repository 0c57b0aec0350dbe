/*
 * Reports whether this app's own accessibility service is currently listed among the services the
 * user has enabled in system settings.
 */
package com.obmelor.app.messaging

import android.content.ComponentName
import android.content.Context
import android.provider.Settings

object AccessibilityUtils {

    /** האם שירות הנגישות של האפליקציה מופעל בהגדרות המערכת. */
    fun isServiceEnabled(context: Context): Boolean {
        val ours = ComponentName(context, AutoSendAccessibilityService::class.java)
        val enabled = Settings.Secure.getString(
            context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false
        // The value is a colon-separated list of flattened component names. Comparing parsed
        // ComponentNames lets both the short ".messaging.AutoSendAccessibilityService" form and
        // the full class name match. An entry that can't be parsed yields null and never matches.
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == ours }
    }
}
