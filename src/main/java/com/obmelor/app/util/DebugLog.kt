/*
 * Keeps a rolling text log. Each message goes to Logcat and is also appended, with an HH:mm:ss
 * stamp, to one newline-joined string in private SharedPreferences. read returns that string and
 * clear removes it. mask shortens a number to its last four digits for log text.
 */
package com.obmelor.app.util

import android.content.Context
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * יומן תקלות פשוט (שומר על ~80 שורות האחרונות ב-SharedPreferences).
 */
object DebugLog {
    private const val PREFS = "sendstring_debug"
    private const val MAX_LINES = 80

    /** מסתיר את המספר ומשאיר רק את 4 הספרות האחרונות שלו. */
    fun mask(number: String?): String {
        if (number.isNullOrBlank()) return "לא ידוע"
        val digits = number.filter { it.isDigit() }
        // Non-digits are dropped first, so "12-345678" gives "***5678". Fewer than four digits are
        // kept whole, and a string with no digits gives just "***".
        return "***" + digits.takeLast(4)
    }

    /**
     * Synchronized so two threads can't read the same old log and then overwrite each other's
     * appended line.
     */
    @Synchronized
    fun add(context: Context, message: String) {
        Log.d("SendString", message)
        try {
            val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val existing = prefs.getString("log", "").orEmpty()
            val lines = existing.split("\n").filter { it.isNotBlank() }.toMutableList()
            val time = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
            lines.add("$time  $message")
            // Oldest lines go first. For example, 80 stored lines plus one new line makes 81, and
            // the first is removed.
            while (lines.size > MAX_LINES) lines.removeAt(0)
            prefs.edit().putString("log", lines.joinToString("\n")).apply()
        } catch (_: Exception) {
            // יומן אסור שיפיל את האפליקציה
        }
    }

    fun read(context: Context): String =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString("log", "").orEmpty()

    fun clear(context: Context) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().remove("log").apply()
    }
}
