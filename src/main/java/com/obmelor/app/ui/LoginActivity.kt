/*
 * Login screen: an existing session skips straight to the next screen; otherwise the user enters
 * credentials, which are sent together with the device id and name. A successful response writes
 * the token, business name, subscription flag and check time into SessionStore. It then tries to
 * load config, schedules periodic subscription checks and moves on. A stored logout reason is
 * shown once and then cleared. The update banner is drawn first from the cached version and drawn
 * again if a fresh check returns a value.
 */
package com.obmelor.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.obmelor.app.R
import com.obmelor.app.databinding.ActivityLoginBinding
import com.obmelor.app.model.LoginRequest
import com.obmelor.app.network.ApiClient
import com.obmelor.app.network.SessionStore
import com.obmelor.app.util.DeviceInfo
import com.obmelor.app.util.UpdateChecker
import com.obmelor.app.worker.SubscriptionCheckWorker
import java.io.IOException
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var session: SessionStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionStore(this)

        // This early return skips the logout message, the login button listener and the update
        // banner, because goNext finishes this activity.
        if (session.isLoggedIn) {
            goNext(); return
        }

        // If we got here because the session was ended, show that reason
        // so the user knows why they're back at the login screen.
        when (session.logoutReason) {
            "replaced" -> {
                binding.errorText.text = getString(R.string.error_session_replaced)
                binding.errorText.visibility = View.VISIBLE
                // Clearing the reason means the message appears only on the first visit after
                // logout. Any other non-null reason shows nothing and stays stored.
                session.logoutReason = null
            }
            "expired" -> {
                binding.errorText.text = getString(R.string.error_session_expired)
                binding.errorText.visibility = View.VISIBLE
                session.logoutReason = null
            }
        }

        binding.loginButton.setOnClickListener { attemptLogin() }
        UpdateBannerUi.render(this, binding.updateBanner, session.appVersion)
        lifecycleScope.launch {
            // Fresh check (not the cached value above); re-render when it returns a result.
            UpdateChecker.refresh(this@LoginActivity)?.let { fresh ->
                UpdateBannerUi.render(this@LoginActivity, binding.updateBanner, fresh)
            }
        }
    }

    private fun attemptLogin() {
        // Only the username is trimmed, so spaces typed into the password are sent as they are.
        val u = binding.usernameInput.text.toString().trim()
        val p = binding.passwordInput.text.toString()
        if (u.isEmpty() || p.isEmpty()) {
            binding.errorText.text = getString(R.string.error_fill_fields)
            binding.errorText.visibility = View.VISIBLE
            return
        }
        // The button stays disabled while the request runs, so repeated taps cannot start a second
        // login. The finally block turns it back on for every outcome.
        binding.loginButton.isEnabled = false
        binding.errorText.visibility = View.GONE
        lifecycleScope.launch {
            try {
                val resp = ApiClient.service.login(
                    LoginRequest(u, p, DeviceInfo.id(this@LoginActivity), DeviceInfo.name())
                )
                if (resp.isSuccessful && resp.body() != null) {
                    val body = resp.body()!!
                    session.token = body.token
                    session.businessName = body.business_name
                    // A successful login means the subscription is active right now,
                    // so record that together with the token.
                    session.subscriptionActive = true
                    session.logoutReason = null
                    // This is wall-clock time in milliseconds.
                    session.lastServerCheck = System.currentTimeMillis()
                    // Fetch the saved config right after login
                    val cfg = try {
                        // Only IOException is caught here. Any other exception goes to the outer
                        // catch and shows the network error, even though the session fields above
                        // are already saved.
                        ApiClient.service.getConfig("Bearer ${body.token}")
                    } catch (_: IOException) {
                        null
                    }
                    // A failed or non-success config request is skipped and login still continues
                    // with the token already saved.
                    if (cfg?.isSuccessful == true) cfg.body()?.let { session.saveConfig(it) }
                    SubscriptionCheckWorker.schedulePeriodic(this@LoginActivity)
                    goNext()
                } else {
                    binding.errorText.text = getString(
                        when (resp.code()) {
                            401 -> R.string.error_bad_credentials
                            403 -> R.string.error_subscription_inactive
                            // The server rejects this app version; the user has to update.
                            400 -> R.string.error_update_app
                            else -> R.string.error_generic
                        }
                    )
                    binding.errorText.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                binding.errorText.text = getString(R.string.error_network)
                binding.errorText.visibility = View.VISIBLE
            } finally {
                binding.loginButton.isEnabled = true
            }
        }
    }

    private fun goNext() {
        // If any required permission is missing, the user goes to the permissions screen instead
        // of the dashboard. finish() removes the login screen from the back stack.
        val target = if (PermissionsActivity.allPermissionsGranted(this))
            DashboardActivity::class.java else PermissionsActivity::class.java
        startActivity(Intent(this, target))
        finish()
    }
}
