package com.obmelor.app.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.UUID

/**
 * מזהה מכשיר יציב. משתמשים ב-ANDROID_ID כשאפשר; אם הוא ריק או שווה לערך הידוע הבעייתי,
 * יוצרים מזהה רנדומלי. המזהה נשמר פעם אחת ומוחזר בכל קריאה הבאה.
 */
object DeviceInfo {
    fun id(context: Context): String {
        val prefs = context.applicationContext.getSharedPreferences("sendstring_device", Context.MODE_PRIVATE)
        // A stored id always wins, so the value stays fixed even if ANDROID_ID later changes.
        prefs.getString("id", null)?.let { return it }

        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // The "r-" and "a-" prefixes tell a random id apart from one based on ANDROID_ID.
        val id = if (androidId.isNullOrBlank() || androidId == "9774d56d682e549c") {
            "r-" + UUID.randomUUID().toString()
        } else {
            "a-$androidId"
        }
        prefs.edit().putString("id", id).apply()
        return id
    }

    fun name(): String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
}
