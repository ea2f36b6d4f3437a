/*
 * Runs MainActivity and AlertWatchService under Robolectric against a local portal stub.
 * watchUntil stores the stub as the portal URL and creates the service, whose onCreate starts
 * checks on its own thread. It then polls the posted notifications until one text matches. texts
 * reads every notification, so both the status and any alert raised by a check are seen.
 */
package com.weldatro.wallet

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.webkit.CookieManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import portal.PortalStub
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AlertWatchServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val portal = PortalStub(0)
    /**
     * Port 0 lets the stub take any free port, so the base URL is built from the port it actually
     * got.
     */
    private val base = "http://127.0.0.1:${portal.port()}/"

    @After
    fun stopPortal() = portal.stop()

    /**
     * A notification without text shows up here as the string null, because toString is called on
     * a nullable value.
     */
    private fun texts(): List<String> {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(manager).allNotifications
            .map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }
    }

    /** What the service shows once its status reads [status]: its checks run on its own thread. */
    private fun watchUntil(status: (String) -> Boolean): List<String> {
        // commit writes synchronously, so the setting is in place before the service's first check
        // reads it.
        app.getSharedPreferences("betpro_settings", Context.MODE_PRIVATE).edit()
            .putString("portal_url", base).commit()
        val service = Robolectric.buildService(AlertWatchService::class.java).create()
        try {
            // Polls up to 100 times, 50 ms apart, for about five seconds in all, because the
            // checks run on the service's thread and not the test's.
            repeat(100) {
                if (texts().any(status)) return texts()
                Thread.sleep(50)
            }
            // Returns what was shown even on timeout, so a failing assertion prints it.
            return texts()
        } finally {
            // destroy shuts the service's executor down, so its thread does not outlive the test.
            service.destroy()
        }
    }

    @Test
    fun appStartStartsTheWatch() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val started = shadowOf(app).nextStartedService
        assertEquals(AlertWatchService::class.java.name, started.component!!.className)
    }

    @Test
    fun watchShowsTheLastCheckAndNewAlerts() {
        val post = URL(base + "api/alerts").openConnection() as HttpURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        val alert = """{"id":"5","type":"deposit","message":"Paid in","link":""}"""
        post.outputStream.use { it.write(alert.toByteArray()) }
        assertEquals(201, post.responseCode)
        // Without a cookie for the stub, check would stop at NoCookie and fetch nothing.
        CookieManager.getInstance().setCookie(base, "session=abc")

        // With exactly one fresh alert, that alert's message itself becomes the notification text.
        val shown = watchUntil { it.startsWith("Last checked at ") }
        assertTrue(shown.toString(), shown.any { it.startsWith("Last checked at ") })
        assertTrue(shown.toString(), "Paid in" in shown)
    }

    @Test
    fun watchWaitsForAPortalCookie() {
        // No cookie is set in this test, so check returns NoCookie and the status shows the
        // waiting text.
        val shown = watchUntil { it == "Waiting for you to sign in" }
        assertTrue(shown.toString(), "Waiting for you to sign in" in shown)
    }
}
