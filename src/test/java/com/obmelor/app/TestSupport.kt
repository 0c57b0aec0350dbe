/*
 * Helpers shared by the Robolectric tests: a fresh local backend per test, a loop that drives the
 * main looper until a condition holds, and login and phone-call steps done the way a user or the
 * system would. The backend's port is kept in object state, so every server after the first reuses
 * it. session is a new SessionStore over the application on each read.
 */
package com.obmelor.app

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.work.impl.WorkManagerImpl
import com.obmelor.app.network.SessionStore
import com.obmelor.app.ui.LoginActivity
import java.io.File
import java.net.URI
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.BackendStub

/** Shared by the tests: the backend stand-in, waiting on the main looper, logging in. */
object TestSupport {
    /**
     * Zero until the first server starts, then that server's port.
     */
    private var port = 0
    private var backend: BackendStub? = null

    /**
     * A backend stand-in with the data file's state. ApiClient keeps its base URL for the whole
     * run, so every one listens on the first one's port. WorkManager is reset too, as it would
     * otherwise keep the previous test's application.
     */
    fun freshBackend(): BackendStub {
        // Stops the previous server, ignoring any failure, so its port is free before it is bound
        // again.
        backend?.runCatching { stop() }
        val stub = BackendStub(File("stubs/accounts.json"))
        val url = stub.start(port)
        port = URI(url).port
        System.setProperty("api.base.url", url)
        backend = stub
        // Clears WorkManagerImpl's static instances, so the next getInstance builds one for the
        // current application.
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        return stub
    }

    /** Runs the main looper until the condition holds, 10 s at most (counted in sleeps, as
     * Robolectric's clock stands still). */
    fun waitUntil(condition: () -> Boolean) {
        // Up to 1000 rounds with a 10 ms sleep, about 10 s in all. The looper is idled before each
        // check, so work posted to the main thread runs first.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met in 10 s")
    }

    val session get() = SessionStore(RuntimeEnvironment.getApplication())

    /** Logs in through the login screen, as the user does; returns that screen. */
    fun login(username: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.text(R.id.usernameInput).text = username
        activity.text(R.id.passwordInput).text = password
        activity.findViewById<View>(R.id.loginButton).performClick()
        // Ends on either outcome: finishing on success, or a visible errorText on failure. Callers
        // tell the two apart.
        waitUntil { activity.isFinishing || activity.text(R.id.errorText).visibility == View.VISIBLE }
        return activity
    }

    /** Logged in as the paid account "cafe", its config cached. */
    fun loginPaidCafe(): BackendStub {
        val stub = freshBackend()
        stub.setPaid("cafe", true)
        login("cafe", "espresso-42")
        // A finished login screen does not mean the config has arrived, so this waits for it as
        // well.
        waitUntil { session.cachedConfig != null }
        return stub
    }

    fun Activity.text(id: Int): TextView = findViewById(id)

    /**
     * Registers a launcher activity for that package, so the package manager reports the app as
     * installed.
     */
    fun installWhatsApp() {
        val app = RuntimeEnvironment.getApplication()
        val whatsapp = ComponentName("com.whatsapp", "com.whatsapp.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(whatsapp)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            whatsapp, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** A PHONE_STATE broadcast, delivered as Android does to the manifest's receiver. */
    fun phoneState(state: String, number: String? = null) {
        // The incoming number is null for states that carry none, such as IDLE.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, state)
            .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number))
        // Idles the main looper so the receiver's immediate work runs before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** IDLE, then the call-log lookups with their delays. */
    fun hangUp() {
        phoneState(TelephonyManager.EXTRA_STATE_IDLE)
        // Advances Robolectric's clock by 5 s, so delayed posts to the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }
}
