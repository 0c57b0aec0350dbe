/*
 * Robolectric tests of the login screen against the local backend server, each starting from a
 * fresh server through freshBackend or loginPaidCafe. A paid login stores the token, business name
 * and config, then opens the permissions screen. Failed attempts leave the screen open with a
 * reason. A 401 from the server ends the session and the next login screen says why. A put-off
 * update banner stays hidden until a higher version code is offered.
 */
package com.obmelor.app

import android.Manifest
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonParser
import com.obmelor.app.TestSupport.login
import com.obmelor.app.TestSupport.session
import com.obmelor.app.TestSupport.text
import com.obmelor.app.TestSupport.waitUntil
import com.obmelor.app.model.LoginRequest
import com.obmelor.app.network.ApiClient
import com.obmelor.app.ui.DashboardActivity
import com.obmelor.app.ui.LoginActivity
import com.obmelor.app.ui.PermissionsActivity
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * login returns once the activity finishes or errorText becomes visible, so a screen that is
     * not finishing means the attempt failed; the shown message is returned.
     */
    private fun errorOf(username: String, password: String): String {
        val activity = login(username, password)
        assertFalse(activity.isFinishing)
        return activity.text(R.id.errorText).text.toString()
    }

    @Test
    fun paidAccountLogsInStoresSessionAndOpensPermissions() {
        // The app's launcher entry must be the login screen.
        val launcher = RuntimeEnvironment.getApplication().let { it.packageManager.getLaunchIntentForPackage(it.packageName)!! }
        assertEquals(LoginActivity::class.java.name, launcher.component!!.className)
        // Every account starts unpaid, so setPaid has to come before the login or the server
        // answers 403.
        val stub = TestSupport.freshBackend()
        stub.setPaid("cafe", true)
        val activity = login("cafe", "espresso-42")
        assertTrue(activity.isFinishing)
        // The stored token must be the one the server issued for this login.
        assertEquals(stub.accounts.getValue("cafe").token, session.token)
        assertEquals("קפה השכונה", session.businessName)
        assertTrue(session.subscriptionActive)
        assertEquals("https://cards.example/cafe", session.cachedConfig!!.card_url)
        assertEquals(
            PermissionsActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className
        )
    }

    @Test
    fun failedLoginsShowWhy() {
        val stub = TestSupport.freshBackend()
        // The attempts run in this order: an empty field, a wrong password (server 401
        // invalid_credentials), then the right password on the still unpaid account (403
        // subscription_inactive).
        assertEquals(str(R.string.error_fill_fields), errorOf("cafe", ""))
        assertEquals(str(R.string.error_bad_credentials), errorOf("cafe", "latte"))
        // Every account starts unpaid.
        assertEquals(str(R.string.error_subscription_inactive), errorOf("cafe", "espresso-42"))
        // With the server stopped the request cannot connect. The next freshBackend stops it
        // again, ignoring any failure, and listens on the same port.
        stub.stop()
        assertEquals(str(R.string.error_network), errorOf("cafe", "espresso-42"))
        assertFalse(session.isLoggedIn)
    }

    @Test
    fun loginElsewhereEndsThisSessionAndLoginSaysSo() {
        TestSupport.loginPaidCafe()
        // A second login for the same account makes the server keep the first token in
        // replacedTokens. From then on the token stored on this device gets 401 session_replaced.
        runBlocking { ApiClient.service.login(LoginRequest("cafe", "espresso-42", "other", "Other phone")) }

        val app = RuntimeEnvironment.getApplication()
        // With every runtime permission and the overlay granted, login skips the permissions
        // screen and goes to the dashboard.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS)
        ShadowSettings.setCanDrawOverlays(true)
        // Drops the intents started earlier in this test, so the next one read belongs to this
        // launch.
        shadowOf(app).clearNextStartedActivities()

        // Opened from its launcher: login goes on to the dashboard, whose status request gets the 401.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val toDashboard = shadowOf(Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, toDashboard.component!!.className)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, toDashboard).setup().get()
        // Waits until the activity is finishing and every coroutine in its lifecycleScope has
        // ended, so the logout and the started login intent are complete before they are checked.
        waitUntil { dashboard.isFinishing && dashboard.lifecycleScope.coroutineContext.job.children.none() }
        assertFalse(session.isLoggedIn)
        // Drains every started intent. Exactly one, to LoginActivity, shows that the dashboard
        // opened nothing else.
        val started = generateSequence { shadowOf(dashboard).nextStartedActivity }.toList()
        assertEquals(listOf(LoginActivity::class.java.name), started.map { it.component!!.className })

        val login = Robolectric.buildActivity(LoginActivity::class.java, started.single()).setup().get()
        assertEquals(str(R.string.error_session_replaced), login.text(R.id.errorText).text.toString())
    }

    @Test
    fun unknownTokenEndsTheSessionAsExpired() {
        TestSupport.loginPaidCafe()
        // The server never issued this token, so its authorize answers 401 invalid_token.
        session.token = "not-a-token-the-server-gave"
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        waitUntil { dashboard.isFinishing }
        assertFalse(session.isLoggedIn)
        // This screen is built with a plain intent, so the expired reason reaches it without
        // intent extras.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(str(R.string.error_session_expired), login.text(R.id.errorText).text.toString())
    }

    @Test
    fun optionalUpdateBannerCanBePutOffUntilANewerVersion() {
        val stub = TestSupport.freshBackend()
        // Replaces what GET app-version returns. min_code stays 3, so only latest_code and its
        // name change between offers.
        fun offer(code: Int) {
            stub.appVersion = JsonParser.parseString(
                """{"latest_code":$code,"latest_name":"1.$code","min_code":3,"download_url":"https://downloads.example/a.apk"}"""
            ).asJsonObject
        }
        fun banner(): View {
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            // Waits until the app has stored the version the server now offers, so the banner
            // reflects that fetch.
            waitUntil { session.appVersion?.latest_code == stub.appVersion["latest_code"].asInt }
            return activity.findViewById(R.id.updateBanner)
        }
        offer(5)
        val shown = banner()
        assertEquals(View.VISIBLE, shown.visibility)
        assertEquals(
            RuntimeEnvironment.getApplication().getString(R.string.update_available_title, "1.5"),
            shown.findViewById<android.widget.TextView>(R.id.updateTitle).text.toString()
        )
        // Later hides the banner at once, and a new screen offered the same version 5 keeps it
        // hidden.
        shown.findViewById<View>(R.id.updateLaterButton).performClick()
        assertEquals(View.GONE, shown.visibility)
        assertEquals(View.GONE, banner().visibility)
        // A higher code, 6, shows the banner again, so putting it off holds only for the version
        // it was put off for.
        offer(6)
        assertEquals(View.VISIBLE, banner().visibility)
    }
}
