/*
 * Builds a text report of SessionStore flags, the cached config, accessibility state and the
 * stored DebugLog, and redraws it on every resume and button tap. render reads all values fresh
 * each call, creating a new SessionStore each time, so the activity holds no state except the view
 * binding.
 */
package com.obmelor.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.obmelor.app.R
import com.obmelor.app.databinding.ActivityDiagnosticsBinding
import com.obmelor.app.messaging.AccessibilityUtils
import com.obmelor.app.network.SessionStore
import com.obmelor.app.util.DebugLog

// Diagnostics screen: shows the cached config flags, the auto-send and
// accessibility service state, and the debug event log (DebugLog).
class DiagnosticsActivity : AppCompatActivity() {

    /**
     * Set in onCreate, before any listener or onResume can call render.
     */
    private lateinit var binding: ActivityDiagnosticsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDiagnosticsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.refreshButton.setOnClickListener { render() }
        binding.clearButton.setOnClickListener {
            DebugLog.clear(this)
            // Redraws at once so the cleared log shows without a manual refresh.
            render()
        }
        binding.copyButton.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the whole text view, status summary included, not just the log.
            clipboard.setPrimaryClip(ClipData.newPlainText("SendString diagnostics", binding.logText.text))
            Toast.makeText(this, R.string.diagnostics_copied, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        render()
    }

    private fun render() {
        val store = SessionStore(this)
        val config = store.cachedConfig
        val summary = buildString {
            appendLine("מנוי פעיל: ${store.subscriptionActive}")
            appendLine("שליחה פעילה (מתג ראשי): ${store.serviceEnabled}")
            // When no config is cached, this prints "null" and the template count falls back to 0.
            appendLine("סינון אנשי קשר: ${config?.send_to_non_contacts_only}")
            appendLine("תבניות שנטענו: ${config?.templates?.size ?: 0}")
            appendLine("שליחה אוטומטית: ${store.autoSendEnabled} (${store.autoSendTriggers.joinToString(",")})")
            appendLine("שירות נגישות פעיל: ${AccessibilityUtils.isServiceEnabled(this@DiagnosticsActivity)}")
            appendLine("----------------------------------------")
        }
        // An empty or whitespace-only log is replaced by the diagnostics_empty text.
        val log = DebugLog.read(this).ifBlank { getString(R.string.diagnostics_empty) }
        binding.logText.text = summary + log
    }
}
