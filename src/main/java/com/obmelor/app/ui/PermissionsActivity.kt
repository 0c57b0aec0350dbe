/*
 * Shows, for each kind of access the app uses, whether it is granted. Each has a button that opens
 * the matching request: the runtime permission dialog, the overlay settings page or the
 * battery-optimisation prompt. Statuses are recomputed in onResume and not in a result callback,
 * so returning from any of these screens refreshes them. The companion holds the permission lists
 * and a check the rest of the app uses to decide whether this screen can be skipped.
 */
package com.obmelor.app.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.obmelor.app.R
import com.obmelor.app.databinding.ActivityPermissionsBinding

/**
 * Permissions screen: runtime permissions, drawing over other apps and battery optimisation, each
 * with its status and a button that asks for it.
 */
class PermissionsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPermissionsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPermissionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.grantRuntimeButton.setOnClickListener {
            // Only permissions not yet granted are requested, and when all are granted the tap
            // does nothing. No onRequestPermissionsResult is overridden, so onResume is what shows
            // the outcome.
            val missing = (REQUIRED + optional()).filterNot { isGranted(this, it) }
            if (missing.isNotEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toTypedArray(), REQUEST_RUNTIME)
            }
        }
        binding.grantOverlayButton.setOnClickListener {
            // The "package:" URI opens this app's own overlay page rather than the list of all
            // apps.
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        }
        binding.grantBatteryButton.setOnClickListener {
            // Same package URI, so the system asks about this app only.
            startActivity(
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName"))
            )
        }
        binding.continueButton.setOnClickListener {
            // Continue is never blocked: the dashboard opens even with permissions missing.
            // finish() keeps this screen out of the back stack.
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
        }
    }

    // Runs again on return from the system screens and the permission dialog, so each status
    // shows the current state.
    override fun onResume() {
        super.onResume()
        render()
    }

    private fun render() {
        binding.runtimeStatusText.setText(
            when {
                // Order matters. A missing required permission always shows "missing", even if
                // optional ones are missing too. "Almost" appears only when every required one is
                // granted and at least one optional one is not.
                REQUIRED.any { !isGranted(this, it) } -> R.string.permission_missing
                optional().any { !isGranted(this, it) } -> R.string.permission_runtime_almost
                else -> R.string.permission_granted
            }
        )
        binding.overlayStatusText.setText(
            if (Settings.canDrawOverlays(this)) R.string.permission_granted else R.string.permission_missing
        )
        // An ungranted exemption reads "recommended" rather than "missing", in line with
        // allPermissionsGranted leaving battery optimisation out.
        val power = getSystemService(PowerManager::class.java)
        binding.batteryStatusText.setText(
            if (power.isIgnoringBatteryOptimizations(packageName)) R.string.permission_granted
            else R.string.permission_recommended
        )
    }

    companion object {
        /**
         * Request code passed with requestPermissions; nothing here reads it back.
         */
        private const val REQUEST_RUNTIME = 100

        /** Needed to know the call and its number, to send SMS and to skip saved contacts. */
        private val REQUIRED = listOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CONTACTS
        )

        /** Asked for too, but the app works without them: the dialled number and notifications. */
        private fun optional(): List<String> {
            // PROCESS_OUTGOING_CALLS is deprecated in the platform, hence the suppression.
            @Suppress("DEPRECATION")
            val list = listOf(Manifest.permission.PROCESS_OUTGOING_CALLS)
            // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, the
            // optional list is just the outgoing-call permission.
            return if (Build.VERSION.SDK_INT >= 33) list + Manifest.permission.POST_NOTIFICATIONS else list
        }

        /**
         * Shared by the click handler, render and allPermissionsGranted, so all three judge grants
         * the same way.
         */
        private fun isGranted(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        /** Whether the app can go straight to the dashboard: required permissions and overlay. */
        fun allPermissionsGranted(context: Context): Boolean =
            REQUIRED.all { isGranted(context, it) } && Settings.canDrawOverlays(context)
    }
}
