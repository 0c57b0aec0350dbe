/*
 * Robolectric tests for the dashboard. They check that a paid account shows its name, status and
 * expiry and that the dashboard pulls fresh config from the server. They also check that every
 * button opens its screen and that logout ends the session. Further tests show that an unpaid
 * subscription disables the service, and that a mandatory update hides "later", opens the download
 * link and makes MessageSender refuse to send.
 */
package com.obmelor.app

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Switch
import com.google.gson.JsonParser
import com.obmelor.app.TestSupport.session
import com.obmelor.app.TestSupport.text
import com.obmelor.app.TestSupport.waitUntil
import com.obmelor.app.messaging.MessageSender
import com.obmelor.app.messaging.SendResult
import com.obmelor.app.ui.AutoSendActivity
import com.obmelor.app.ui.DashboardActivity
import com.obmelor.app.ui.DiagnosticsActivity
import com.obmelor.app.ui.LoginActivity
import com.obmelor.app.ui.PermissionsActivity
import com.obmelor.app.ui.TemplatesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun activeAccountShowsStatusRefreshesConfigAndLeadsToEveryScreen() {
        val stub = TestSupport.loginPaidCafe()
        // The stub's template changes after login, so only a config refresh started by the
        // dashboard can bring the new text into the session.
        stub.accounts.getValue("cafe").templates[0].addProperty("message_text", "נוסח חדש {card_url}")
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val dashboard = controller.get()
        waitUntil { session.cachedConfig!!.templates[0].message_text == "נוסח חדש {card_url}" }

        assertEquals("קפה השכונה", dashboard.text(R.id.businessNameText).text.toString())
        // The expiry date comes from the stub account and is appended to the "active" text.
        assertEquals(app.getString(R.string.subscription_active) + " (עד 2027-06-30)", dashboard.text(R.id.statusText).text.toString())
        val toggle = dashboard.findViewById<Switch>(R.id.serviceToggle)
        assertTrue(toggle.isEnabled && toggle.isChecked)
        // Turning the toggle off clears serviceEnabled in the session.
        toggle.performClick()
        assertFalse(session.serviceEnabled)

        val screens = mapOf(
            R.id.templatesButton to TemplatesActivity::class.java,
            R.id.autoSendButton to AutoSendActivity::class.java,
            R.id.permissionsButton to PermissionsActivity::class.java,
            R.id.diagnosticsButton to DiagnosticsActivity::class.java,
            R.id.logoutButton to LoginActivity::class.java,
        )
        // mapOf keeps insertion order, so logout is clicked last and the other screens open while
        // still logged in.
        for ((button, screen) in screens) {
            dashboard.findViewById<View>(button).performClick()
            assertEquals(screen.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        }
        assertFalse(session.isLoggedIn)
        // Logout also finishes the dashboard and leaves the session logged out.
        assertTrue(dashboard.isFinishing)
    }

    @Test
    fun inactiveSubscriptionTurnsTheServiceOff() {
        val stub = TestSupport.loginPaidCafe()
        // The account becomes unpaid after login, so only the dashboard's own status check can
        // notice it.
        stub.setPaid("cafe", false)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        waitUntil { !session.subscriptionActive }
        assertEquals(app.getString(R.string.subscription_inactive), dashboard.text(R.id.statusText).text.toString())
        val toggle = dashboard.findViewById<Switch>(R.id.serviceToggle)
        // With an inactive subscription the toggle is both unchecked and disabled, and the
        // session's switch is off.
        assertFalse(toggle.isEnabled || toggle.isChecked)
        assertFalse(session.serviceEnabled)
    }

    @Test
    fun mandatoryUpdateCannotBePutOffAndStopsSending() {
        val stub = TestSupport.loginPaidCafe()
        // The stub reports min_code 5 and a download link; the banner's mandatory form shows, so
        // the running build counts as below that code.
        stub.appVersion = JsonParser.parseString(
            """{"latest_code":6,"latest_name":"2.0","min_code":5,"download_url":"https://downloads.example/b.apk"}"""
        ).asJsonObject
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        waitUntil { session.appVersion?.min_code == 5 }

        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.updateBanner).visibility)
        assertEquals(app.getString(R.string.update_required_title, "2.0"), dashboard.text(R.id.updateTitle).text.toString())
        // A mandatory update offers no "later" button.
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.updateLaterButton).visibility)
        dashboard.findViewById<View>(R.id.updateDownloadButton).performClick()
        val download = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(Uri.parse("https://downloads.example/b.apk"), download.data)

        // While the update is mandatory, even a missed call yields DISABLED.
        assertEquals(SendResult.DISABLED, MessageSender(app).handleCallEvent("missed", "0501234567", true))
    }
}
