/*
 * Reads the newest call-log rows and matches one of them to a call by time. recentEntries asks the
 * content resolver for up to the given number of rows, sorted newest first, and turns each row
 * into a CallEntry. If the query fails or returns nothing, the list is empty. findEntryFor applies
 * isFor to the ten newest entries and returns the first match.
 */
package com.obmelor.app.call

import android.content.ContentResolver
import android.content.Context
import android.os.Bundle
import android.provider.CallLog

import com.obmelor.app.util.DebugLog

/**
 * קריאת רשומות אחרונות מיומן השיחות (android.permission.READ_CALL_LOG).
 */
object CallLogReader {

    /** סטיית זמן מותרת בהתאמת רשומה לשיחה. */
    private const val WINDOW_MS = 5_000L

    /** כיוון השיחה. */
    enum class CallDirection { INCOMING, OUTGOING, MISSED, UNKNOWN }

    /** רשומה אחת מיומן השיחות. */
    data class CallEntry(
        val number: String?,
        val type: CallDirection,
        val startMs: Long,
        val durationSec: Long
    )

    /**
     * הרשומה הראשונה מבין האחרונות שמתאימה לשיחה.
     */
    fun findEntryFor(context: Context, callStartMs: Long): CallEntry? =
        recentEntries(context, limit = 10).firstOrNull { isFor(it, callStartMs) }

    /** הרשומות האחרונות, מהחדשה לישנה. */
    private fun recentEntries(context: Context, limit: Int): List<CallEntry> {
        // Only the four columns read into CallEntry are requested.
        val projection = arrayOf(
            CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
            CallLog.Calls.DATE, CallLog.Calls.DURATION
        )
        val list = mutableListOf<CallEntry>()
        return try {
            // Sort order and limit are passed as query arguments rather than as a sort string.
            val queryArgs = Bundle().apply {
                putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf(CallLog.Calls.DATE))
                putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                putInt(ContentResolver.QUERY_ARG_LIMIT, limit)  // API 26+
            }
            // The use block closes the cursor. A null cursor makes found null, which is only
            // logged.
            val found = context.contentResolver.query(CallLog.Calls.CONTENT_URI, projection, queryArgs, null)?.use { c ->
                val ni = c.getColumnIndexOrThrow(CallLog.Calls.NUMBER)
                val ti = c.getColumnIndexOrThrow(CallLog.Calls.TYPE)
                val di = c.getColumnIndexOrThrow(CallLog.Calls.DATE)
                val du = c.getColumnIndexOrThrow(CallLog.Calls.DURATION)
                while (c.moveToNext()) {
                    list += CallEntry(
                        number = c.getString(ni),
                        type = when (c.getInt(ti)) {
                            CallLog.Calls.INCOMING_TYPE -> CallDirection.INCOMING
                            CallLog.Calls.OUTGOING_TYPE -> CallDirection.OUTGOING
                            // Rejected calls count as missed, and every other type, such as
                            // voicemail, becomes UNKNOWN.
                            CallLog.Calls.MISSED_TYPE, CallLog.Calls.REJECTED_TYPE -> CallDirection.MISSED
                            else -> CallDirection.UNKNOWN
                        },
                        startMs = c.getLong(di),
                        durationSec = c.getLong(du)
                    )
                }
            }
            if (found == null) {
                DebugLog.add(context, "יומן שיחות: השאילתה החזירה null (אין הרשאה?)")
            }
            // The list is declared outside the try, so a failure partway through returns the rows
            // read before it.
            list
        } catch (e: Exception) {
            DebugLog.add(context, "יומן שיחות: קריאה נכשלה - ${e.javaClass.simpleName}: ${e.message}")
            list
        }
    }

    /**
     * האם הרשומה שייכת לשיחה: לפי זמן ההתחלה אם ידוע, ואחרת לפי סיום השיחה
     * בטווח של 5 שניות קדימה עד דקה אחורה.
     */
    fun isFor(entry: CallEntry, callStartMs: Long): Boolean {
        // With a known start time, an entry matches if it began at most 5 seconds before it. There
        // is no upper bound, so with a start time of 1,000,000 any entry from 995,000 onward
        // matches. The newest-first order makes findEntryFor pick the newest of those.
        return if (callStartMs > 0) {
            entry.startMs >= callStartMs - WINDOW_MS
        } else {
            // A call that started 70,000 ms ago and lasted 30 s ended 40,000 ms ago. That falls
            // within -5,000..60,000, so it matches.
            val end = entry.startMs + entry.durationSec * 1000
            (System.currentTimeMillis() - end) in (-WINDOW_MS)..(WINDOW_MS * 12)
        }
    }
}
