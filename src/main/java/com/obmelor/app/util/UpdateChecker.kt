/*
 * Compares the installed version code with the server's latest and minimum codes. refresh fetches
 * them, saves them in SessionStore and returns them. isUpdateRequired rereads that saved copy, and
 * notifyIfNew posts one notification per new latest code. A server code of 0 or below turns the
 * matching check off. Failures in refresh, openDownload and notifyIfNew are caught, so callers get
 * null or nothing instead of an exception.
 */
package com.obmelor.app.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.content.pm.PackageInfoCompat
import com.obmelor.app.R
import com.obmelor.app.model.AppVersionResponse
import com.obmelor.app.network.ApiClient
import com.obmelor.app.network.SessionStore

/**
 * בדיקת עדכון גרסה מול השרת והפקת התראה.
 */
object UpdateChecker {

    fun currentVersionCode(context: Context): Long = try {
        val pi = context.packageManager.getPackageInfo(context.packageName, 0)
        PackageInfoCompat.getLongVersionCode(pi)
    } catch (e: Exception) {
        // A failed lookup reports 0, so any positive server code then counts as newer and as above
        // the minimum.
        0L
    }

    /** האם יש בשרת גרסה חדשה יותר מזו שמותקנת. */
    fun isUpdateAvailable(context: Context, info: AppVersionResponse): Boolean =
        info.latest_code > 0 && info.latest_code > currentVersionCode(context)

    /** עדכון מחייב: המכשיר מתחת לגרסה המינימלית שהשרת דורש. */
    fun isMandatory(context: Context, info: AppVersionResponse): Boolean =
        info.min_code > 0 && currentVersionCode(context) < info.min_code

    /**
     * האם חובה עדכון עכשיו (מבוסס על פרטי הגרסה שנשמרו לאחרונה ב-SessionStore).
     */
    fun isUpdateRequired(context: Context): Boolean {
        // Returns false until some version info has been saved, so nothing is forced before the
        // first successful refresh.
        val stored = SessionStore(context).appVersion ?: return false
        return isMandatory(context, stored)
    }

    /** קריאה לשרת; שמירה ב-SessionStore. מחזיר null אם נכשל (בלי לזרוק). */
    suspend fun refresh(context: Context): AppVersionResponse? {
        return try {
            val response = ApiClient.service.appVersion()
            // An HTTP error or empty body returns null and leaves the previously saved info in
            // force.
            if (!response.isSuccessful) return null
            val info = response.body() ?: return null
            SessionStore(context).saveAppVersion(info)
            DebugLog.add(
                context,
                "בדיקת עדכון: אחרונה=${info.latest_code}, מינימום=${info.min_code}, מותקנת=${currentVersionCode(context)}"
            )
            info
        } catch (e: Exception) {
            // Network and parsing exceptions also give null without changing the saved copy.
            null
        }
    }

    /** פותח את קישור ההורדה. */
    fun openDownload(context: Context, url: String?) {
        // A null or blank link does nothing.
        if (url.isNullOrBlank()) return
        try {
            // NEW_TASK lets this start an activity from a non-activity context.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            DebugLog.add(context, "לא ניתן לפתוח את קישור ההורדה: ${e.message}")
        }
    }

    /** התראת "גרסה חדשה" — פעם אחת לכל גרסה (לפי latest_code). */
    fun notifyIfNew(context: Context, info: AppVersionResponse) {
        val store = SessionStore(context)
        // Three early returns: nothing newer, no link to open, or this latest code was already
        // notified. For example, if lastNotifiedUpdate is 42, latest_code 42 stops here and 43
        // goes on.
        if (!isUpdateAvailable(context, info)) return
        if (info.download_url.isNullOrBlank()) return
        if (info.latest_code <= store.lastNotifiedUpdate) return
        try {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists does no harm, so it is done before every
            // post.
            nm.createNotificationChannel(
                NotificationChannel(
                    "sendstring_updates",
                    context.getString(R.string.update_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
            // latest_code is the request code, so each version gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes the link if the same code comes again.
            val openIntent = PendingIntent.getActivity(
                context,
                info.latest_code,
                Intent(Intent.ACTION_VIEW, Uri.parse(info.download_url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // The text shows latest_name, or the numeric code when the name is null.
            val notification = NotificationCompat.Builder(context, "sendstring_updates")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.update_notification_title))
                .setContentText(
                    context.getString(R.string.update_notification_text, info.latest_name ?: info.latest_code.toString())
                )
                .setContentIntent(openIntent)
                .setAutoCancel(true)
                .build()
            // The fixed id means a later update notification replaces the earlier one.
            nm.notify(7001, notification)
            // This is recorded only after notify succeeds, so a failed attempt is tried again on
            // the next call.
            store.lastNotifiedUpdate = info.latest_code
            DebugLog.add(context, "נשלחה התראת עדכון לגרסה ${info.latest_code}")
        } catch (e: Exception) {
            DebugLog.add(context, "לא ניתן להציג התראת עדכון: ${e.message}")
        }
    }
}
