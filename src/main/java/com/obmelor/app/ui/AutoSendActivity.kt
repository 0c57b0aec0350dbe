/*
 * Loads the auto-send switch, the auto-send and auto-open trigger checkboxes, and the WhatsApp app
 * choice from SessionStore, then saves each change right away through listeners. onCreate sets
 * every saved state before it attaches that control's listener, so restoring the screen does not
 * write values back. Turning auto-send on is allowed only while the Accessibility service is
 * enabled. onResume refreshes the service status each time the screen comes back, for example
 * after the user returns from the system settings.
 */
package com.obmelor.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.CheckBox
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.obmelor.app.R
import com.obmelor.app.databinding.ActivityAutoSendBinding
import com.obmelor.app.messaging.AccessibilityUtils
import com.obmelor.app.network.SessionStore

/**
 * Settings screen for auto-send and auto-open triggers and the preferred WhatsApp app.
 */
class AutoSendActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAutoSendBinding
    private lateinit var session: SessionStore
    /**
     * A getter, so it builds a new map on every access and can be read only after onCreate assigns
     * binding. The keys are the strings stored in autoSendTriggers.
     */
    private val checkboxes: Map<String, CheckBox> get() = mapOf(
        "missed" to binding.cbMissed,
        "incoming" to binding.cbIncoming,
        "outgoing" to binding.cbOutgoing,
        "end_call" to binding.cbEndCall,
        "during_call" to binding.cbDuringCall
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAutoSendBinding.inflate(layoutInflater)
        setContentView(binding.root)

        session = SessionStore(this)
        binding.autoSendSwitch.isChecked = session.autoSendEnabled
        val autoSendTriggers = session.autoSendTriggers
        checkboxes.forEach { (key, cb) -> cb.isChecked = autoSendTriggers.contains(key) }
        // Any other stored value, including one never set, selects the auto button.
        when (session.whatsappChoice) {
            "regular" -> binding.rbWaRegular.isChecked = true
            "business" -> binding.rbWaBusiness.isChecked = true
            else -> binding.rbWaAuto.isChecked = true
        }
        binding.waChoiceGroup.setOnCheckedChangeListener { _, checkedId ->
            session.whatsappChoice = when (checkedId) {
                R.id.rbWaRegular -> "regular"
                R.id.rbWaBusiness -> "business"
                else -> "auto"
            }
        }

        // Auto-open triggers.
        val openBoxes = mapOf(
            "missed" to binding.cbOpenMissed,
            "incoming" to binding.cbOpenIncoming,
            "outgoing" to binding.cbOpenOutgoing,
            "end_call" to binding.cbOpenEndCall
        )
        // This set has no "during_call" key, unlike the auto-send checkboxes.
        val autoOpenTriggers = session.autoOpenTriggers
        openBoxes.forEach { (key, cb) -> cb.isChecked = autoOpenTriggers.contains(key) }
        // Each toggle saves the whole set from the current boxes. With missed and end_call
        // checked, the saved set is {"missed", "end_call"}.
        openBoxes.values.forEach { cb ->
            cb.setOnCheckedChangeListener { _, _ ->
                session.autoOpenTriggers = openBoxes.filterValues { it.isChecked }.keys.toSet()
            }
        }

        binding.enableAccessibilityButton.setOnClickListener {
            showDisclosureThenOpenSettings()
        }
        binding.appInfoButton.setOnClickListener {
            // Opens the system details page for this app, using a URI of the form "package:" plus
            // its package name.
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
        }

        // Resetting the switch to off runs this listener again with isChecked false, and that
        // second call saves autoSendEnabled = false.
        binding.autoSendSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && !AccessibilityUtils.isServiceEnabled(this)) {
                // Auto-send needs the Accessibility service; turn the switch back off.
                binding.autoSendSwitch.isChecked = false
                Toast.makeText(this, R.string.auto_send_need_accessibility, Toast.LENGTH_LONG).show()
                return@setOnCheckedChangeListener
            }
            session.autoSendEnabled = isChecked
        }

        // Like the auto-open boxes, any change rebuilds and saves the full trigger set rather than
        // adding or removing a single key.
        checkboxes.values.forEach { cb ->
            cb.setOnCheckedChangeListener { _, _ ->
                session.autoSendTriggers = checkboxes.filterValues { it.isChecked }.keys.toSet()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The check runs on every resume, so the status text and button follow the service state.
        // The button is disabled while the service is on.
        val enabled = AccessibilityUtils.isServiceEnabled(this)
        binding.accessibilityStatusText.setText(
            if (enabled) R.string.auto_send_accessibility_on else R.string.auto_send_accessibility_off
        )
        binding.enableAccessibilityButton.isEnabled = !enabled
    }

    // Shows a disclosure for the AccessibilityService before opening the
    // Accessibility settings; cancelling just closes the dialog.
    private fun showDisclosureThenOpenSettings() {
        AlertDialog.Builder(this)
            .setTitle(R.string.auto_send_disclosure_title)
            .setMessage(R.string.auto_send_disclosure_message)
            .setPositiveButton(R.string.auto_send_disclosure_continue) { _, _ ->
                startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            }
            .setNegativeButton(R.string.auto_send_disclosure_cancel, null)
            .show()
    }
}
