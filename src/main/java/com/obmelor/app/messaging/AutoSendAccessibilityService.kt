/*
 * Clicks WhatsApp's send button on the user's behalf, once per arming of AutoSendState. Each
 * accessibility event from one of the two WhatsApp packages is checked against the armed flag. The
 * service then searches the active window for the view whose id is "<package>:id/send" and clicks
 * it. A click that succeeds disarms the flag, writes to DebugLog and shows a toast, so further
 * events do nothing until MessageSender arms it again.
 */
package com.obmelor.app.messaging

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Toast
import com.obmelor.app.R
import com.obmelor.app.util.DebugLog

/**
 * שירות הנגישות של השליחה האוטומטית: כש-MessageSender פתח את וואטסאפ עם ההודעה וסימן
 * AutoSendState, השירות לוחץ פעם אחת על כפתור השליחה. בכל מצב אחר הוא לא עושה דבר.
 */
class AutoSendAccessibilityService : AccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        val pkg = event?.packageName?.toString() ?: return
        // The package is checked before the flag, so events from every other app return at once.
        if (pkg !in WHATSAPP_PACKAGES || !AutoSendState.isArmed) return
        val root = rootInActiveWindow ?: return
        // The chat screen may still be loading; a later window event tries again.
        val send = findById(root, "$pkg:id/send") ?: return
        // If the click reports failure, the flag stays armed and the next WhatsApp event tries
        // again.
        if (send.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
            AutoSendState.disarm()
            DebugLog.add(this, "שליחה אוטומטית: נלחץ כפתור השליחה ב-$pkg")
            Toast.makeText(this, R.string.message_sent_toast, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onInterrupt() {}

    // View ids are reported (flagReportViewIds in the service's config).
    private fun findById(node: AccessibilityNodeInfo, id: String): AccessibilityNodeInfo? {
        // Depth-first, pre-order search that returns the first node with the id. For example, a
        // root without an id whose child is "com.whatsapp:id/send" is found on the second level.
        // Null children are skipped.
        if (node.viewIdResourceName == id) return node
        for (i in 0 until node.childCount) {
            node.getChild(i)?.let { findById(it, id) }?.let { return it }
        }
        return null
    }

    companion object {
        /**
         * Events from any other package are ignored, even while armed.
         */
        private val WHATSAPP_PACKAGES = setOf("com.whatsapp", "com.whatsapp.w4b")
    }
}
