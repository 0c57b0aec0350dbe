/*
 * Robolectric tests that drive the call flow with the same phone-state and outgoing-call
 * broadcasts the system sends. Fake call-log and contacts providers and a backend stub stand
 * behind them. The tests cover WhatsApp being prepared for a missed call, SMS after answered and
 * outgoing calls, and the call log filling in a number and direction the broadcasts lacked. They
 * also cover skipping saved contacts, the notification used on a locked screen, a WhatsApp that
 * can't open, and nothing happening when the service is off or the user logged out. The last two
 * tests cover the floating-button service during and after a call.
 */
package com.obmelor.app

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.CallLog
import android.provider.ContactsContract
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.android.internal.telephony.ISms
import com.obmelor.app.TestSupport.hangUp
import com.obmelor.app.TestSupport.phoneState
import com.obmelor.app.TestSupport.session
import com.obmelor.app.TestSupport.waitUntil
import com.obmelor.app.call.CallForegroundService
import com.obmelor.app.call.CallStateTracker
import com.obmelor.app.ui.DashboardActivity
import com.obmelor.app.util.DebugLog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import stubs.BackendStub

/** After-call messages and the floating button, from the broadcasts as Android sends them. */
@RunWith(RobolectricTestRunner::class)
class CallFlowTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The shadow records the last text message sent, which lastSms reads back.
     */
    private val sms get() = shadowOf(app.getSystemService(SmsManager::class.java))

    @Before
    fun setUp() {
        // The fakes keep their rows in shared static collections, so each test starts them empty.
        FakeCallLog.entries.clear()
        FakeContacts.saved.clear()
        // Registered under the real authorities, so the app's CallLog and PhoneLookup queries
        // reach these fakes.
        Robolectric.setupContentProvider(FakeCallLog::class.java, CallLog.AUTHORITY)
        Robolectric.setupContentProvider(FakeContacts::class.java, ContactsContract.AUTHORITY)
        // A phone that can send SMS.
        // The telephony service SmsManager.divideMessage asks for its subscription.
        ReflectionHelpers.setStaticField(TelephonyManager::class.java, "sServiceHandleCacheEnabled", true)
        ReflectionHelpers.setStaticField(TelephonyManager::class.java, "sISms", ReflectionHelpers.createNullProxy(ISms::class.java))
        TestSupport.installWhatsApp()
    }

    private fun login(): BackendStub = TestSupport.loginPaidCafe().also {
        // Clears whatever login started, so later nextStartedActivity calls see only what the call
        // flow opened.
        shadowOf(app).clearNextStartedActivities()
    }

    /**
     * Ringing, then off-hook, then idle is an answered incoming call.
     */
    private fun answeredCall(number: String) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number)
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK)
        hangUp()
    }

    /**
     * Destination and text of the last SMS as a pair, or null when none was sent.
     */
    private fun lastSms() = sms.lastSentTextMessageParams?.let { it.destinationAddress to it.text }

    private fun events(stub: BackendStub, username: String = "cafe") = stub.accounts.getValue(username).events

    @Test
    fun missedCallOpensWhatsAppWithTheFilledTemplateAndLogsIt() {
        val stub = login()
        FakeCallLog.entries += arrayOf<Any?>("050-1234567", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0L)
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "050-1234567")
        hangUp()

        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("com.whatsapp", opened.`package`)
        // "050-1234567" turns into "972501234567": the dashes go, the leading 0 is dropped and 972
        // is put in front.
        assertEquals("972501234567", opened.data!!.getQueryParameter("phone"))
        // The template's {card_url} placeholder is filled with the cafe account's card link.
        assertEquals("שלום, פספסנו את שיחתך. הכרטיס שלנו: https://cards.example/cafe", opened.data!!.getQueryParameter("text"))
        waitUntil { events(stub).isNotEmpty() }
        // Events carry the number masked to its last four digits, here "***4567".
        assertEquals(listOf("missed-whatsapp-prepared" to "***4567"), events(stub))
    }

    @Test
    fun answeredAndOutgoingCallsSendTheirSms() {
        val stub = login()
        answeredCall("052-7654321")
        assertEquals("052-7654321" to "תודה שהתקשרת! https://cards.example/cafe", lastSms())

        // The dialled number comes only from this broadcast; the off-hook that follows, with no
        // ringing, marks the call as outgoing.
        app.sendBroadcast(Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "03-5551234"))
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertEquals("03-5551234", CallStateTracker.currentNumber(app))
        hangUp()
        assertEquals("03-5551234" to "נעים לדבר איתך. https://cards.example/cafe", lastSms())
        waitUntil { events(stub).size == 2 }
        // Compared as a set, because the two asynchronous reports may reach the stub in either
        // order.
        assertEquals(setOf("incoming-sms-sent", "outgoing-sms-sent"), events(stub).map { it.first }.toSet())
    }

    @Test
    fun callLogGivesNumberAndDirectionTheBroadcastsLacked() {
        val stub = login()
        FakeCallLog.entries += arrayOf<Any?>("050-9998888", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 30L)
        // OFFHOOK with no RINGING and no dialled number looks like an outgoing call.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK)
        hangUp()
        // The call-log row, incoming and 30 seconds long, overrides the outgoing guess: the
        // incoming template goes to 050-9998888 and the event says incoming.
        assertEquals("050-9998888" to "תודה שהתקשרת! https://cards.example/cafe", lastSms())
        waitUntil { events(stub) == listOf("incoming-sms-sent" to "***8888") }
    }

    @Test
    fun savedContactsAreSkippedAndEndCallTakesOverIncoming() {
        val stub = TestSupport.freshBackend()
        stub.setPaid("salon", true)
        TestSupport.login("salon", "scissors-7")
        // Sending needs the cached config, which arrives asynchronously after login.
        waitUntil { session.cachedConfig != null }
        FakeContacts.saved += "054-1112222"

        answeredCall("054-1112222")
        // A saved contact gets nothing and the result is logged as SKIPPED_CONTACT.
        assertNull(lastSms())
        assertTrue(DebugLog.read(app).contains("תוצאת שליחה: SKIPPED_CONTACT"))

        answeredCall("054-3334444")
        // For the salon account an answered call is sent the end_call template and reported as
        // end_call, not incoming.
        assertEquals("054-3334444" to "תודה! https://cards.example/salon", lastSms())
        waitUntil { events(stub, "salon").isNotEmpty() }
        assertEquals("end_call-sms-sent", events(stub, "salon").single().first)
    }

    @Test
    fun lockedScreenGetsANotificationThatOpensWhatsApp() {
        login()
        // With the keyguard locked no activity is started; a notification carries the same
        // WhatsApp intent instead.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "050-1234567")
        hangUp()

        assertNull(shadowOf(app).nextStartedActivity)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals("com.whatsapp", opens.`package`)
        assertEquals("972501234567", opens.data!!.getQueryParameter("phone"))
        assertTrue(DebugLog.read(app).contains("תוצאת שליחה: NOT_OPENED"))
    }

    @Test
    fun whatsAppThatDidNotOpenIsNotReportedAsSent() {
        val stub = login()
        // Removing WhatsApp's activity leaves the intent with nothing to resolve to, so it can't
        // open.
        shadowOf(app.packageManager).removeActivity(ComponentName("com.whatsapp", "com.whatsapp.Main"))
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "050-1234567")
        hangUp()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(DebugLog.read(app).contains("תוצאת שליחה: NOT_OPENED"))

        answeredCall("052-7654321")
        waitUntil { events(stub).isNotEmpty() }
        // Only the later SMS is reported; the WhatsApp that never opened produced no event.
        assertEquals(listOf("incoming-sms-sent"), events(stub).map { it.first })
    }

    @Test
    fun nothingIsTrackedOrSentWhenTheServiceIsOffOrLoggedOut() {
        login()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // The toggle is on after login, so this click turns the service off before the first call.
        dashboard.findViewById<View>(R.id.serviceToggle).performClick()
        answeredCall("052-7654321")
        session.logout()
        answeredCall("052-7654321")

        // With the service off and then logged out, no SMS goes out, no number is tracked and no
        // service is started.
        assertNull(lastSms())
        assertNull(CallStateTracker.lastCallNumber(app))
        assertEquals(0, shadowOf(app).nextStartedServices().size)
    }

    private fun org.robolectric.shadows.ShadowApplication.nextStartedServices(): List<Intent> =
        generateSequence { nextStartedService }.toList()

    private fun startService(intent: Intent) =
        Robolectric.buildService(CallForegroundService::class.java, intent).create().startCommand(0, 1)

    /**
     * The service adds its overlay through the window manager; only views holding the send button
     * count.
     */
    private fun floatingViews(service: CallForegroundService): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java)).views
            .filter { it.findViewById<View>(R.id.floatingSendButton) != null }

    private fun tap(view: View) {
        // Raw down and up events 50 ms apart, with a 3 by 1 pixel drift, go through the view's
        // touch handling instead of performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 8f, 6f, 0))
    }

    @Test
    fun floatingButtonDuringACallSendsAndStops() {
        val stub = login()
        // Without overlay permission the floating button couldn't be shown.
        ShadowSettings.setCanDrawOverlays(true)
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "050-1234567")
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK)
        // Off-hook during a tracked call starts the service once, in "active" mode.
        val start = shadowOf(app).nextStartedServices().single()
        assertEquals("active", start.getStringExtra("mode"))

        val service = startService(start).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        tap(floatingViews(service).single().findViewById(R.id.floatingSendButton))

        val opened = shadowOf(app).nextStartedActivity
        assertEquals("972501234567", opened.data!!.getQueryParameter("phone"))
        // During a call the during_call template is used, filled with the card link.
        assertEquals("הכרטיס שלנו: https://cards.example/cafe", opened.data!!.getQueryParameter("text"))
        assertEquals(app.getString(R.string.toast_prepared), ShadowToast.getTextOfLatestToast())
        // After sending, the service stops itself and removes its overlay.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(floatingViews(service).isEmpty())
        waitUntil { events(stub).map { it.first } == listOf("during_call-whatsapp-prepared") }
    }

    @Test
    fun afterTheCallTheButtonShowsSixtySecondsAndCloseStopsIt() {
        val stub = login()
        ShadowSettings.setCanDrawOverlays(true)
        answeredCall("052-7654321")
        waitUntil { events(stub).isNotEmpty() }
        // Off-hook already started an "active" service, so the after-call start is the last in the
        // queue.
        val afterCall = shadowOf(app).nextStartedServices().last()
        assertEquals("after_call", afterCall.getStringExtra("mode"))

        val timed = startService(afterCall)
        // At 59 seconds the service is still running; one more second reaches 60 and it stops
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertFalse(shadowOf(timed.get()).isStoppedBySelf)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(shadowOf(timed.get()).isStoppedBySelf)
        timed.destroy()
        assertTrue(floatingViews(timed.get()).isEmpty())

        // A second instance checks that the close button stops the service before the timer does.
        val closed = startService(afterCall).get()
        floatingViews(closed).single().findViewById<View>(R.id.floatingCloseButton).performClick()
        assertTrue(shadowOf(closed).isStoppedBySelf)
    }
}
