/*
 * Robolectric test of the permission screen on the way from a first paid login to the dashboard.
 * The three statuses start as missing, missing and recommended. Each button asks for its runtime
 * permissions or opens its system settings screen. The statuses are re-read when the screen
 * resumes after Robolectric grants them. Once everything is granted, Continue opens the dashboard
 * and a later login skips this screen.
 */
package com.obmelor.app

import android.Manifest
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import com.obmelor.app.TestSupport.login
import com.obmelor.app.TestSupport.session
import com.obmelor.app.TestSupport.text
import com.obmelor.app.ui.DashboardActivity
import com.obmelor.app.ui.PermissionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {

    @Test
    fun showsStatesAsksForEachAndContinuesToDashboard() {
        val app = RuntimeEnvironment.getApplication()
        val stub = TestSupport.freshBackend()
        stub.setPaid("cafe", true)
        val login = login("cafe", "espresso-42")
        // On a first login with nothing granted, login leads to this screen.
        assertEquals(PermissionsActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        // The controller is kept so the screen can be paused and resumed, which is when the
        // statuses are re-read.
        val controller = Robolectric.buildActivity(PermissionsActivity::class.java).setup()
        val screen = controller.get()
        fun status(id: Int) = screen.text(id).text.toString()
        val missing = app.getString(R.string.permission_missing)
        val granted = app.getString(R.string.permission_granted)
        assertEquals(missing, status(R.id.runtimeStatusText))
        assertEquals(missing, status(R.id.overlayStatusText))
        assertEquals(app.getString(R.string.permission_recommended), status(R.id.batteryStatusText))

        screen.findViewById<View>(R.id.grantRuntimeButton).performClick()
        val required = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS)
        // containsAll lets the request hold more permissions; notifications must be asked for
        // along with the four core ones.
        assertTrue(shadowOf(screen).lastRequestedPermission.requestedPermissions.toList().containsAll(
            required.toList() + Manifest.permission.POST_NOTIFICATIONS))
        screen.findViewById<View>(R.id.grantOverlayButton).performClick()
        shadowOf(screen).nextStartedActivity.let {
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, it.action)
            // The overlay settings screen is opened for this app's own package URI.
            assertEquals(Uri.parse("package:com.obmelor.app"), it.data)
        }
        screen.findViewById<View>(R.id.grantBatteryButton).performClick()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(screen).nextStartedActivity.action)

        // With the four core permissions granted but PROCESS_OUTGOING_CALLS and POST_NOTIFICATIONS
        // still missing, the runtime row shows the almost-done state rather than granted.
        shadowOf(app).grantPermissions(*required)
        controller.pause().resume()
        assertEquals(app.getString(R.string.permission_runtime_almost), status(R.id.runtimeStatusText))
        // Granting the last two, the overlay and the battery exemption turns all three rows to
        // granted after the next resume.
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.POST_NOTIFICATIONS)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        controller.pause().resume()
        assertEquals(listOf(granted, granted, granted),
            listOf(status(R.id.runtimeStatusText), status(R.id.overlayStatusText), status(R.id.batteryStatusText)))

        screen.findViewById<View>(R.id.continueButton).performClick()
        assertEquals(DashboardActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Continue also finishes this screen, so back does not return to it.
        assertTrue(screen.isFinishing)

        // Permissions survive the logout, so the next login goes straight to the dashboard.
        session.logout()
        val again = login("cafe", "espresso-42")
        assertEquals(DashboardActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
