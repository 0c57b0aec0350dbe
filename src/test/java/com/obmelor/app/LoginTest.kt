package com.obmelor.app

import android.view.View
import com.obmelor.app.TestSupport.login
import com.obmelor.app.TestSupport.session
import com.obmelor.app.TestSupport.text
import com.obmelor.app.ui.DashboardActivity
import com.obmelor.app.ui.PermissionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private fun errorOf(username: String, password: String): String {
        val activity = login(username, password)
        assertEquals(View.VISIBLE, activity.text(R.id.errorText).visibility)
        return activity.text(R.id.errorText).text.toString()
    }

    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun paidAccountLogsInStoresSessionAndOpensPermissions() {
        val stub = TestSupport.freshBackend()
        stub.setPaid("cafe", true)
        val activity = login("cafe", "espresso-42")
        assertTrue(activity.isFinishing)
        assertEquals(stub.accounts.getValue("cafe").token, session.token)
        assertEquals("קפה השכונה", session.businessName)
        assertEquals("https://cards.example/cafe", session.cachedConfig!!.card_url)
        assertEquals(
            PermissionsActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className
        )
    }
}
