/*
 * Robolectric test for the diagnostics screen. The screen shows state lines followed by the
 * DebugLog entries. Refresh re-reads the log, copy puts the shown text on the clipboard with a
 * toast, and clear empties both the log and the view.
 */
package com.obmelor.app

import android.content.ClipboardManager
import android.view.View
import com.obmelor.app.TestSupport.text
import com.obmelor.app.ui.DiagnosticsActivity
import com.obmelor.app.util.DebugLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {

    @Test
    fun showsStateAndLogAndRefreshesClearsAndCopies() {
        val app = RuntimeEnvironment.getApplication()
        DebugLog.add(app, "שיחה ראשונה")
        val screen = Robolectric.buildActivity(DiagnosticsActivity::class.java).setup().get()
        val log = screen.text(R.id.logText)
        // The text opens with state lines: subscription inactive and the main switch on, which are
        // the defaults with no login.
        assertTrue(log.text.startsWith("מנוי פעיל: false\nשליחה פעילה (מתג ראשי): true\n"))
        assertTrue(log.text.contains("שירות נגישות פעיל: false"))
        // Each log entry is printed after two spaces, so the newest entry ends the text.
        assertTrue(log.text.endsWith("  שיחה ראשונה"))

        DebugLog.add(app, "שיחה שנייה")
        // Refresh re-reads the log, picking up the entry added after the screen opened.
        screen.findViewById<View>(R.id.refreshButton).performClick()
        assertTrue(log.text.endsWith("  שיחה שנייה"))

        screen.findViewById<View>(R.id.copyButton).performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        // The clipboard holds exactly the shown text, state lines included.
        assertEquals(log.text.toString(), clip.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.diagnostics_copied), ShadowToast.getTextOfLatestToast())

        screen.findViewById<View>(R.id.clearButton).performClick()
        // Clearing empties the stored log, and the view ends with the "empty" message instead of
        // entries.
        assertTrue(log.text.endsWith(app.getString(R.string.diagnostics_empty)))
        assertFalse(log.text.contains("שיחה"))
        assertEquals("", DebugLog.read(app))
    }
}
