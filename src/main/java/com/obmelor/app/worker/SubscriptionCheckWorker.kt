/*
 * Background job that refreshes what the session knows about the account. It runs only for a
 * logged-in session. It asks the server for the subscription status and stores the result with the
 * time of the check. When the subscription is active it also fetches and saves the configuration,
 * and finally it runs the update check. runOnce and schedulePeriodic enqueue this worker under
 * separate unique names, so a one-off run and the hourly schedule can coexist without duplicating
 * themselves.
 */
package com.obmelor.app.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.obmelor.app.network.ApiClient
import com.obmelor.app.network.SessionStore
import com.obmelor.app.util.DebugLog
import com.obmelor.app.util.UpdateChecker
import java.util.concurrent.TimeUnit

/**
 * בדיקת מנוי ברקע: מצב המנוי מהשרת (וההגדרות כשהוא פעיל), ובדיקת גרסה עם התראה על גרסה חדשה.
 */
class SubscriptionCheckWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val session = SessionStore(applicationContext)
        // Logged out: nothing to check.
        val bearer = session.bearerToken() ?: return Result.success()
        try {
            val response = ApiClient.service.subscriptionStatus(bearer)
            // A non-success HTTP reply leaves every stored value as it was and still ends in
            // success. Only a thrown exception leads to a retry.
            if (response.isSuccessful) {
                session.lastServerCheck = System.currentTimeMillis()
                // A missing body counts as inactive, so the session's flag turns false.
                val active = response.body()?.active == true
                session.subscriptionActive = active
                DebugLog.add(applicationContext, "בדיקת מנוי ברקע: פעיל=$active")
                if (active) {
                    val configReply = ApiClient.service.getConfig(bearer)
                    // A failed config request is ignored and the previously cached config stays in
                    // use.
                    if (configReply.isSuccessful) configReply.body()?.let { session.saveConfig(it) }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "בדיקת המנוי נכשלה - תנסה שוב", e)
            // Returning here skips the update check, which then runs only on a later attempt.
            return Result.retry()
        }
        // refresh returning null means there is nothing to notify about.
        UpdateChecker.refresh(applicationContext)?.let { UpdateChecker.notifyIfNew(applicationContext, it) }
        return Result.success()
    }

    companion object {
        private const val TAG = "SubscriptionCheckWorker"
        private const val ONCE_WORK = "subscription_check_once"
        private const val PERIODIC_WORK = "subscription_check_periodic"

        fun runOnce(context: Context) {
            // KEEP drops a new request while one with this name is still enqueued or running, so
            // repeated calls don't stack checks.
            WorkManager.getInstance(context).enqueueUniqueWork(
                ONCE_WORK, ExistingWorkPolicy.KEEP,
                OneTimeWorkRequestBuilder<SubscriptionCheckWorker>().build()
            )
        }

        fun schedulePeriodic(context: Context) {
            // KEEP leaves an existing schedule untouched, so calling this on every login doesn't
            // restart the hourly timer.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                PERIODIC_WORK, ExistingPeriodicWorkPolicy.KEEP,
                // Login has just checked the subscription, so the first check is a period later.
                PeriodicWorkRequestBuilder<SubscriptionCheckWorker>(1, TimeUnit.HOURS)
                    .setInitialDelay(1, TimeUnit.HOURS).build()
            )
        }
    }
}
