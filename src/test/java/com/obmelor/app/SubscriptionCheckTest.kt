/*
 * Robolectric test of the background subscription check that a ringing call starts when the last
 * server check is stale. After a paid login the periodic check is queued. The test then changes
 * the server's offered version, a template text and the paid flag. It checks that the one-off
 * check stores the server's state in the session, and that the update notification appears after
 * the first check but not after the second, unpaid one.
 */
package com.obmelor.app

import android.app.NotificationManager
import android.telephony.TelephonyManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.gson.JsonParser
import com.obmelor.app.TestSupport.phoneState
import com.obmelor.app.TestSupport.session
import com.obmelor.app.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionCheckTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Reads the unique work's infos by blocking on the returned future.
     */
    private fun work(name: String): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    /** A call starts while the last server check is stale; the one-off check runs to its end. */
    private fun ringWhileStale() {
        // Zero marks the last check as long ago, so the ringing call finds it stale.
        session.lastServerCheck = 0
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "050-1234567")
        // Waits until the one-off work exists and every run of it has finished, whatever its
        // outcome.
        waitUntil { work("subscription_check_once").let { it.isNotEmpty() && it.all { w -> w.state.isFinished } } }
        // The check must have reached the server and stamped a new time.
        assertTrue(session.lastServerCheck > 0)
    }

    @Test
    fun staleCheckStoresTheServersStateAndNotifiesANewVersionOnce() {
        val stub = TestSupport.loginPaidCafe()
        // Logging in must already have queued the periodic check.
        assertEquals(WorkInfo.State.ENQUEUED, work("subscription_check_periodic").single().state)
        stub.appVersion = JsonParser.parseString(
            """{"latest_code":5,"latest_name":"1.4","min_code":3,"download_url":"https://downloads.example/c.apk"}"""
        ).asJsonObject
        // The first template's text is changed on the server so the test can see the config being
        // fetched again.
        stub.accounts.getValue("cafe").templates[0].addProperty("message_text", "נוסח מהבדיקה")
        val notifications = app.getSystemService(NotificationManager::class.java)

        ringWhileStale()
        assertTrue(session.subscriptionActive)
        assertEquals("נוסח מהבדיקה", session.cachedConfig!!.templates[0].message_text)
        assertEquals(
            app.getString(R.string.update_notification_text, "1.4"),
            shadowOf(notifications).getNotification(7001).extras.getString("android.text")
        )

        // The shown notification is cleared so the second check can be judged on its own.
        notifications.cancelAll()
        stub.setPaid("cafe", false)
        ringWhileStale()
        assertFalse(session.subscriptionActive)
        assertNull(shadowOf(notifications).getNotification(7001))
    }
}
