/*
 * Builds one text field per trigger and channel pair, fills the fields from the cached config and
 * then from a server fetch, and sends back only the fields whose trimmed text differs from what
 * was last loaded. fieldMap and loadedValues share the same (trigger, channel) keys. buildFields
 * must run before applyTemplates, and saveAll compares each field against loadedValues to decide
 * what to send. After saving, the config is fetched again and cached, but the fields are not
 * refilled from it.
 */
package com.obmelor.app.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.obmelor.app.R
import com.obmelor.app.databinding.ActivityTemplatesBinding
import com.obmelor.app.databinding.ItemTemplateFieldBinding
import com.obmelor.app.model.MessageTemplate
import com.obmelor.app.model.UpdateTemplateRequest
import com.obmelor.app.network.ApiClient
import com.obmelor.app.network.SessionStore
import kotlinx.coroutines.launch

class TemplatesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTemplatesBinding
    private lateinit var session: SessionStore

    /**
     * Pairs of server trigger key and label resource; the order here sets the order of the headers
     * on screen.
     */
    private val triggers = listOf(
        "incoming" to R.string.trigger_incoming,
        "outgoing" to R.string.trigger_outgoing,
        "missed" to R.string.trigger_missed,
        "end_call" to R.string.trigger_end_call,
        "during_call" to R.string.trigger_during_call
    )

    private val channels = listOf(
        "whatsapp" to R.string.channel_whatsapp,
        "sms" to R.string.channel_sms
    )

    /**
     * Keys are (trigger, channel) pairs, so five triggers and two channels give ten fields.
     */
    private val fieldMap = mutableMapOf<Pair<String, String>, EditText>()
    /**
     * Holds the last text taken from the server or saved successfully for each key; a missing key
     * counts as empty text.
     */
    private val loadedValues = mutableMapOf<Pair<String, String>, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTemplatesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionStore(this)
        binding.saveAllButton.setOnClickListener { saveAll() }
        // The fields must exist before loadCurrentValues runs, because applyTemplates only walks
        // fieldMap.
        buildFields()
        loadCurrentValues()
    }

    private fun buildFields() {
        // Clearing first keeps a rebuild from stacking duplicate views or keeping references to
        // old fields.
        binding.fieldsContainer.removeAllViews()
        fieldMap.clear()

        for ((trigger, triggerLabelRes) in triggers) {
            val header = TextView(this).apply {
                text = getString(triggerLabelRes)
                setTextColor(0xFF101828.toInt())
                textSize = 18f
                setPadding(0, 32, 0, 8)
                setTypeface(typeface, android.graphics.Typeface.BOLD)
            }
            binding.fieldsContainer.addView(header)

            for ((channel, channelLabelRes) in channels) {
                val item = ItemTemplateFieldBinding.inflate(layoutInflater, binding.fieldsContainer, false)
                item.channelLabel.text = getString(channelLabelRes)
                binding.fieldsContainer.addView(item.root)
                fieldMap[trigger to channel] = item.messageEditText
            }
        }
    }

    internal fun applyTemplates(templates: List<MessageTemplate>) {
        // Disabled templates are dropped, so their fields count as empty; if two enabled templates
        // share a key, associateBy keeps the last one.
        val active = templates.filter { it.isEnabled() }
        val lookup = active.associateBy { it.trigger_type to it.channel }

        for ((key, editText) in fieldMap) {
            val serverText = lookup[key]?.message_text.orEmpty()
            val current = editText.text.toString().trim()
            val previous = loadedValues[key].orEmpty()
            // Only overwrite fields the user has not edited since the last load.
            if (current == previous) {
                editText.setText(serverText)
            }
            // This is recorded even when the field was left alone, so later comparisons use the
            // newest server text.
            loadedValues[key] = serverText
        }
    }

    private fun loadCurrentValues() {
        val config = session.cachedConfig
        if (config != null) {
            // Cached values show at once, before any network reply.
            applyTemplates(config.templates)
        }
        // With no cached config, the card URL placeholder is filled with empty text.
        binding.hintText.text = getString(R.string.templates_placeholder_hint, config?.card_url.orEmpty()) +
            "\n\n" + getString(R.string.templates_end_call_note)

        // Without a token no fetch is made, and the screen keeps the cached values.
        val token = session.bearerToken() ?: return
        lifecycleScope.launch {
            // Any network or parsing error is swallowed, leaving the cached values shown with no
            // message.
            try {
                val response = ApiClient.service.getConfig(token)
                if (response.isSuccessful) {
                    response.body()?.let { freshConfig ->
                        session.saveConfig(freshConfig)
                        applyTemplates(freshConfig.templates)
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    private fun saveAll() {
        val token = session.bearerToken() ?: return
        // Disabling the button keeps a second tap from starting an overlapping save.
        binding.saveAllButton.isEnabled = false
        binding.progressBar.visibility = View.VISIBLE

        lifecycleScope.launch {
            var saved = 0
            var failed = 0

            for ((key, editText) in fieldMap) {
                val (trigger, channel) = key
                val newText = editText.text.toString().trim()
                val oldText = loadedValues[key].orEmpty()
                // Unchanged fields are skipped, so a save with no edits sends no update requests.
                if (newText == oldText) continue
                // This counts attempted updates, including ones that later fail.
                saved++
                try {
                    val response = ApiClient.service.updateTemplate(
                        token,
                        trigger,
                        channel,
                        UpdateTemplateRequest(newText)
                    )
                    if (response.isSuccessful) {
                        // Only a successful response moves the baseline, so a failed field stays
                        // different and is sent again on the next save.
                        loadedValues[key] = newText
                    } else {
                        failed++
                    }
                } catch (_: Exception) {
                    failed++
                }
            }

            try {
                // Refreshes the cached config so the stored copy holds the new templates; errors
                // here are ignored and do not change the message.
                val refreshed = ApiClient.service.getConfig(token)
                if (refreshed.isSuccessful) {
                    refreshed.body()?.let { session.saveConfig(it) }
                }
            } catch (_: Exception) {
            }

            binding.progressBar.visibility = View.GONE
            binding.saveAllButton.isEnabled = true

            // Failures take priority: one failure out of three changes shows the partial message
            // with the count 1.
            val message = when {
                failed > 0 -> getString(R.string.templates_saved_partial, failed)
                saved == 0 -> getString(R.string.templates_no_changes)
                else -> getString(R.string.templates_saved_success)
            }
            Toast.makeText(this@TemplatesActivity, message, Toast.LENGTH_LONG).show()
        }
    }
}
