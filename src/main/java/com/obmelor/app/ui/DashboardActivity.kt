/*
 * Shows the signed-in dashboard: business name, a service toggle stored in SessionStore, buttons
 * to other screens, subscription status and an update banner. onCreate sends a user with no
 * session to LoginActivity and returns before any view is wired. Each onResume starts the update
 * check and the subscription check again as lifecycleScope coroutines. The subscription result
 * decides whether the service toggle can be used, and an inactive result also turns the stored
 * service flag off.
 */
package com.obmelor.app.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.obmelor.app.R
import com.obmelor.app.databinding.ActivityDashboardBinding
import com.obmelor.app.network.ApiClient
import com.obmelor.app.network.SessionStore
import com.obmelor.app.util.UpdateChecker
import kotlinx.coroutines.launch

class DashboardActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDashboardBinding
    /**
     * Created in onCreate and shared by the toggle listener, the logout button and both background
     * checks.
     */
    private lateinit var session: SessionStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        session = SessionStore(this)
        if (!session.isLoggedIn) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        binding.businessNameText.text = session.businessName ?: ""
        binding.serviceToggle.isChecked = session.serviceEnabled
        // Runs on user taps and also when code calls isChecked, so updateStatusUi unchecking the
        // toggle also stores serviceEnabled = false.
        binding.serviceToggle.setOnCheckedChangeListener { _, isChecked ->
            session.serviceEnabled = isChecked
        }

        binding.templatesButton.setOnClickListener {
            startActivity(Intent(this, TemplatesActivity::class.java))
        }
        binding.autoSendButton.setOnClickListener {
            startActivity(Intent(this, AutoSendActivity::class.java))
        }
        binding.permissionsButton.setOnClickListener {
            startActivity(Intent(this, PermissionsActivity::class.java))
        }
        binding.diagnosticsButton.setOnClickListener {
            startActivity(Intent(this, DiagnosticsActivity::class.java))
        }
        // Clears the session before opening login, and finish() removes the dashboard from the
        // back stack.
        binding.logoutButton.setOnClickListener {
            session.logout()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    /**
     * Both checks rerun each time the screen returns to the foreground, so status changes made
     * elsewhere show up here.
     */
    override fun onResume() {
        super.onResume()
        refreshSubscriptionStatus()
        checkForUpdate()
    }

    private fun checkForUpdate() {
        // Render from the stored version info immediately, then query in the
        // background and re-render the banner with the result.
        UpdateBannerUi.render(this, binding.updateBanner, session.appVersion)
        lifecycleScope.launch {
            val response = UpdateChecker.refresh(this@DashboardActivity)
            // A null result leaves the banner drawn from the stored version info in place.
            if (response != null) {
                UpdateBannerUi.render(this@DashboardActivity, binding.updateBanner, response)
            }
        }
    }

    private fun refreshSubscriptionStatus() {
        // With no token, no request is sent and the status text keeps whatever it showed before.
        val bearer = session.bearerToken() ?: return
        lifecycleScope.launch {
            try {
                val response = ApiClient.service.subscriptionStatus(bearer)
                // If the session was cleared in the meantime, return to login
                // instead of rendering an "inactive" state.
                if (!session.isLoggedIn) {
                    startActivity(Intent(this@DashboardActivity, LoginActivity::class.java))
                    finish()
                    return@launch
                }
                // A non-success HTTP reply changes neither the cache nor the UI. Only a thrown
                // exception uses the cached fallback below.
                if (response.isSuccessful) {
                    // Remember when the backend was last reached.
                    session.lastServerCheck = System.currentTimeMillis()
                    val status = response.body()
                    // Cache the server's verdict locally.
                    session.subscriptionActive = status?.active == true
                    // A missing body counts as inactive. For example, a null status gives active =
                    // false, so the toggle is disabled.
                    updateStatusUi(status?.active == true, status?.subscription_end)

                    // Config is fetched with the same token only for an active subscription. A
                    // failed config reply is ignored and the saved config stays.
                    if (status?.active == true) {
                        val configReply = ApiClient.service.getConfig(bearer)
                        if (configReply.isSuccessful) configReply.body()?.let { session.saveConfig(it) }
                    }
                }
            } catch (e: Exception) {
                // On failure, fall back to the cached subscription state.
                // No end date is passed here, so an active cached state shows no suffix.
                updateStatusUi(active = session.subscriptionActive, endDate = null)
            }
        }
    }

    /**
     * An endDate of "X" adds " (עד X)" after the active text. A null endDate shows the active text
     * alone.
     */
    private fun updateStatusUi(active: Boolean, endDate: String?) {
        if (active) {
            val end = endDate?.let { " (עד $it)" } ?: ""
            binding.statusText.text = getString(R.string.subscription_active) + end
            binding.statusText.setTextColor(getColor(android.R.color.holo_green_dark))
            binding.serviceToggle.isEnabled = true
        } else {
            binding.statusText.text = getString(R.string.subscription_inactive)
            binding.statusText.setTextColor(getColor(android.R.color.holo_red_dark))
            binding.serviceToggle.isEnabled = false
            binding.serviceToggle.isChecked = false
        }
    }
}
