/*
 * Robolectric tests for auto-send. The first test covers the settings screen: it reflects whether
 * the accessibility service is enabled, refuses to turn auto-send on without it, opens the right
 * system pages, and stores every choice in the session. The second test follows a missed call
 * through MessageSender to an armed AutoSendState and a backend event. It then feeds fake WhatsApp
 * window events to the service and checks that exactly one click lands on the send button.
 */
package com.obmelor.app

import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import com.obmelor.app.TestSupport.hangUp
import com.obmelor.app.TestSupport.phoneState
import com.obmelor.app.TestSupport.session
import com.obmelor.app.TestSupport.text
import com.obmelor.app.TestSupport.waitUntil
import com.obmelor.app.messaging.AutoSendAccessibilityService
import com.obmelor.app.messaging.AutoSendState
import com.obmelor.app.ui.AutoSendActivity
import com.obmelor.app.util.DebugLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AutoSendTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun accessibilityServices(value: String) =
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, value)

    /**
     * Full flattened name of the service, as the secure setting lists it; AccessibilityUtils
     * parses it back to compare.
     */
    private val ours = "com.obmelor.app/com.obmelor.app.messaging.AutoSendAccessibilityService"

    @Test
    fun settingsScreenFollowsTheServiceAndKeepsTheChoices() {
        // Only another app's service is enabled, so the screen starts in its "off" state.
        accessibilityServices("com.other/.Reader")
        val controller = Robolectric.buildActivity(AutoSendActivity::class.java).setup()
        val screen = controller.get()
        fun box(id: Int) = screen.findViewById<CompoundButton>(id)
        assertEquals(app.getString(R.string.auto_send_accessibility_off), screen.text(R.id.accessibilityStatusText).text.toString())
        // Turning auto-send on without the service is refused: the switch springs back, the
        // session flag stays false and a toast explains why.
        box(R.id.autoSendSwitch).performClick()
        assertFalse(box(R.id.autoSendSwitch).isChecked || session.autoSendEnabled)
        assertEquals(app.getString(R.string.auto_send_need_accessibility), ShadowToast.getTextOfLatestToast())

        // The button first shows a confirmation dialog. Only its positive button, once the main
        // looper has run, opens the accessibility settings.
        screen.findViewById<View>(R.id.enableAccessibilityButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).nextStartedActivity.action)
        screen.findViewById<View>(R.id.appInfoButton).performClick()
        shadowOf(screen).nextStartedActivity.let {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.action)
            assertEquals(Uri.parse("package:com.obmelor.app"), it.data)
        }

        // Appending our name to the colon-separated list, then pausing and resuming, makes the
        // screen read the setting again.
        accessibilityServices("com.other/.Reader:$ours")
        controller.pause().resume()
        assertEquals(app.getString(R.string.auto_send_accessibility_on), screen.text(R.id.accessibilityStatusText).text.toString())
        assertFalse(screen.findViewById<View>(R.id.enableAccessibilityButton).isEnabled)
        // Each click toggles one control. The switch turns on and cbIncoming is added to the
        // already-checked cbMissed. cbOpenOutgoing, checked by default as the reopened screen
        // shows, turns off, and the Business radio is selected.
        for (id in listOf(R.id.autoSendSwitch, R.id.cbIncoming, R.id.cbOpenOutgoing, R.id.rbWaBusiness)) box(id).performClick()
        assertTrue(session.autoSendEnabled)
        assertEquals(setOf("missed", "incoming"), session.autoSendTriggers)
        assertEquals(setOf("missed", "incoming", "end_call"), session.autoOpenTriggers)
        assertEquals("business", session.whatsappChoice)

        // A new activity instance reads everything back from the session, which shows the choices
        // were saved and not only held in the first screen's views.
        val reopened = Robolectric.buildActivity(AutoSendActivity::class.java).setup().get()
        val checked = listOf(R.id.autoSendSwitch, R.id.cbMissed, R.id.cbIncoming, R.id.cbOutgoing, R.id.cbOpenOutgoing, R.id.rbWaBusiness)
            .map { reopened.findViewById<CompoundButton>(it).isChecked }
        assertEquals(listOf(true, true, true, false, false, true), checked)
    }

    @Test
    fun missedCallIsSentByTheServiceTappingSendOnce() {
        val stub = TestSupport.loginPaidCafe()
        TestSupport.installWhatsApp()
        accessibilityServices(ours)
        session.autoSendEnabled = true
        // Ringing followed straight by hang-up, with no off-hook, is a missed call.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "050-1234567")
        hangUp()
        assertTrue(DebugLog.read(app).contains("תוצאת שליחה: AUTO_SENT"))
        assertEquals("com.whatsapp", shadowOf(app).nextStartedActivity.`package`)
        assertTrue(AutoSendState.isArmed)
        // The backend report is asynchronous, so the test waits for it instead of asserting at
        // once.
        waitUntil { stub.accounts.getValue("cafe").events.map { it.first } == listOf("missed-whatsapp-autosend") }

        val service = Robolectric.setupService(AutoSendAccessibilityService::class.java)
        // A fake window: a root node whose only child carries WhatsApp's send-button id.
        val send = AccessibilityNodeInfo.obtain().apply { viewIdResourceName = "com.whatsapp:id/send" }
        val root = AccessibilityNodeInfo.obtain().also { shadowOf(it).addChild(send) }
        shadowOf(service).setRootInActiveWindow(root)
        // Two events arrive. The first clicks and disarms, and the second finds the flag off and
        // returns, so exactly one click is recorded.
        repeat(2) {
            service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
                .apply { packageName = "com.whatsapp" })
        }
        assertEquals(listOf(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(send).performedActions)
        assertFalse(AutoSendState.isArmed)
        assertEquals(app.getString(R.string.message_sent_toast), ShadowToast.getTextOfLatestToast())
    }
}
