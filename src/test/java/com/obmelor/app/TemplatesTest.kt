/*
 * Robolectric test of the templates editor. It shows the server's texts for each trigger and
 * channel, with an inactive template shown empty. Saving sends only the fields changed since the
 * last load or save, and a toast reports full success, no changes or a partial save.
 */
package com.obmelor.app

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.obmelor.app.TestSupport.text
import com.obmelor.app.TestSupport.waitUntil
import com.obmelor.app.ui.TemplatesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TemplatesTest {

    /**
     * The order must match the screen. Each trigger takes three rows in fieldsContainer, its
     * header then a whatsapp and an sms field, so ("missed", "sms") is child 2*3+1+1 = 8.
     */
    private val triggers = listOf("incoming", "outgoing", "missed", "end_call", "during_call")
    private val channels = listOf("whatsapp", "sms")

    @Test
    fun showsServerTextsAndSavesOnlyChangedOnes() {
        val stub = TestSupport.loginPaidCafe()
        val cafe = stub.accounts.getValue("cafe")
        val screen = Robolectric.buildActivity(TemplatesActivity::class.java).setup().get()
        // Each trigger: its header, then a field for each channel.
        fun field(trigger: String, channel: String, on: TemplatesActivity = screen) = on
            .findViewById<LinearLayout>(R.id.fieldsContainer)
            .getChildAt(triggers.indexOf(trigger) * 3 + 1 + channels.indexOf(channel))
            .findViewById<EditText>(R.id.messageEditText)
        // Toasts are reset first, so the wait sees only the toast of this save.
        fun save(): String? {
            ShadowToast.reset()
            screen.findViewById<View>(R.id.saveAllButton).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
            return ShadowToast.getTextOfLatestToast()
        }
        val app = RuntimeEnvironment.getApplication()

        assertEquals("שלום, פספסנו את שיחתך. הכרטיס שלנו: {card_url}", field("missed", "whatsapp").text.toString())
        assertEquals("נעים לדבר איתך. {card_url}", field("outgoing", "sms").text.toString())
        // A template that is not active shows as empty.
        assertEquals("", field("end_call", "whatsapp").text.toString())
        // The hint must show this account's card URL.
        assertTrue(screen.text(R.id.hintText).text.contains("https://cards.example/cafe"))

        field("incoming", "sms").setText("תודה רבה! {card_url}")
        field("end_call", "whatsapp").setText("להתראות! {card_url}")
        // Both changed fields are saved, and the server now holds the new incoming sms text.
        assertEquals(app.getString(R.string.templates_saved_success), save())
        val incomingSms = cafe.templates.first { it["trigger_type"].asString == "incoming" && it["channel"].asString == "sms" }
        assertEquals("תודה רבה! {card_url}", incomingSms["message_text"].asString)

        // A save with nothing edited since the last one sends nothing, so the saved texts became
        // the new baseline.
        assertEquals(app.getString(R.string.templates_no_changes), save())

        // 1001 characters is over the server's 1000 limit, so that PUT gets 400 message_too_long
        // and the server keeps the old text. The other field saves, which makes the save partial.
        field("incoming", "sms").setText("x".repeat(1001))
        field("during_call", "sms").setText("בזמן השיחה: {card_url}")
        assertEquals(app.getString(R.string.templates_saved_partial, 1), save())
        assertEquals("תודה רבה! {card_url}", incomingSms["message_text"].asString)
        // No during_call sms template existed, so the PUT created it.
        assertTrue(cafe.templates.any { it["trigger_type"].asString == "during_call" && it["channel"].asString == "sms" })

        // A text saved into a field that showed empty shows again when the screen reopens.
        val reopened = Robolectric.buildActivity(TemplatesActivity::class.java).setup().get()
        // The PUT also set the template active, so the field that showed empty now shows the saved
        // text.
        assertEquals("להתראות! {card_url}", field("end_call", "whatsapp", reopened).text.toString())
    }
}
