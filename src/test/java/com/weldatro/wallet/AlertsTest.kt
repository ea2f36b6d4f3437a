/*
 * Robolectric tests of Alerts that cover three areas: notifications raised by the portal page
 * through the JavaScript bridge, the poll job scheduled when the app starts, and Alerts.check
 * against a local PortalStub or a loopback HttpServer with fixed replies. Notifications are read
 * from the shadow NotificationManager. There, a post with an existing tag and id replaces the
 * earlier one, so a count shows how many distinct keys were used. pointAt sets the portal URL and
 * cookie that check reads, and post adds alerts to the stub.
 */
package com.weldatro.wallet

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.CookieManager
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import portal.PortalStub
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AlertsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val portal = PortalStub(0)

    @After
    fun stopPortal() = portal.stop()

    private fun notifications(): List<Notification> {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(manager).allNotifications
    }

    private val Notification.title get() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()
    private val Notification.text get() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun portalPageNotifiesThroughTheBridge() {
        // The activity only loads the portal when the active network reports the internet
        // capability.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.portalWebView)!!
        val bridge = shadowOf(webView).getJavascriptInterface("BetproApp")
        // Finds the bridge method by reflection with four String parameters and calls it as the
        // page would. The arguments are passed as type, message, link and id.
        val notify = bridge.javaClass.getMethod("notify", String::class.java, String::class.java,
            String::class.java, String::class.java).apply { isAccessible = true }

        notify.invoke(bridge, "deposit", "Deposit received", "https://wallet-portal.example/d", "7")
        assertEquals("Deposit", notifications().single().title)
        assertEquals("Deposit received", notifications().single().text)
        // The same id 7 replaces the deposit notification, so there is still only one, now titled
        // for a chat.
        notify.invoke(bridge, "chat", "Hello", null, "7")
        assertEquals("New message", notifications().single().title)
        // A null id and an empty id each give a separate notification, so the count grows to
        // three.
        notify.invoke(bridge, "promo", "One", null, null)
        notify.invoke(bridge, "promo", "Two", null, "")
        assertEquals(3, notifications().size)
        assertTrue(notifications().any { it.title == "New alert" && it.text == "Two" })

        // A blank message adds nothing, and neither does a call made after the WebView has left
        // the portal.
        notify.invoke(bridge, "chat", "  ", null, "8")
        webView.loadUrl("https://elsewhere.example/")
        notify.invoke(bridge, "chat", "Spoofed", null, "9")
        assertEquals(3, notifications().size)
    }

    @Test
    fun pollingIsScheduledWhenTheAppStarts() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // single fails unless exactly one job is pending.
        val job = scheduler.allPendingJobs.single()
        assertTrue(job.isPeriodic)
        assertEquals(AlertPollJob::class.java.name, job.service.className)
    }

    private fun pointAt(base: String, cookie: String?) {
        app.getSharedPreferences("betpro_settings", Context.MODE_PRIVATE).edit()
            .putString("portal_url", base).commit()
        // A null cookie leaves the cookie store as it is.
        if (cookie != null) CookieManager.getInstance().setCookie(base, cookie)
    }

    private fun post(alert: String) {
        val url = URL("http://127.0.0.1:${portal.port()}/api/alerts")
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(alert.toByteArray()) }
        // A 201 reply confirms that the stub accepted the alert.
        assertEquals(201, connection.responseCode)
    }

    @Test
    fun checkShowsOnlyNewAlertsFromThePortal() {
        pointAt("http://127.0.0.1:${portal.port()}/", "session=abc")
        post("""{"id":"1","type":"deposit","message":"Deposit received","link":""}""")
        // A summary uses only the first fresh alert's message, so this empty message never shows.
        post("""{"id":"2","type":"chat","message":"","link":""}""")
        assertTrue(Alerts.check(app) is Alerts.Outcome.Checked)
        val summary = notifications().single()
        // With two fresh alerts, the summary title takes the count 2. Its text is the first
        // message plus a more phrase for 2 - 1 = 1.
        assertEquals("2 new alerts", summary.title)
        assertEquals("Deposit received and 1 more", summary.text)

        // Ids 1 and 2 are now in the seen set, so nothing new is posted.
        assertTrue(Alerts.check(app) is Alerts.Outcome.Checked)
        assertEquals(1, notifications().size)

        // This fresh alert has a blank message, so it is shown alone with the generic body, keyed
        // by its id, beside the summary.
        post("""{"id":"3","type":"withdrawal","message":"","link":"https://wallet-portal.example/w"}""")
        Alerts.check(app)
        val single = notifications().single { it.title == "Withdrawal" }
        assertEquals("You have a new alert", single.text)
        assertEquals(2, notifications().size)
    }

    @Test
    fun checkReportsWhyItGotNoAlerts() {
        pointAt("http://127.0.0.1:${portal.port()}/", null)
        assertEquals(Alerts.Outcome.NoCookie, Alerts.check(app))
        // An empty session value still makes a non-blank cookie string, so a request is sent, and
        // the stub's reply is expected to read as NeedLogin.
        pointAt("http://127.0.0.1:${portal.port()}/", "session=")
        assertEquals(Alerts.Outcome.NeedLogin, Alerts.check(app))

        // Port 0 picks a free port on the loopback address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Each base path maps to a status and a body; for a 302 the body is sent as the Location
        // header instead.
        val replies = mapOf(
            "/forbidden/" to (403 to ""), "/broken/" to (500 to ""), "/object/" to (200 to "{}"),
            "/numbers/" to (200 to "[1,2]"), "/login/" to (302 to "/login?next=alerts"),
            "/moved/" to (302 to "/elsewhere"),
        )
        for ((base, reply) in replies) {
            // The context path is the portal URL plus api/alerts, which is exactly what check
            // requests.
            server.createContext(base + "api/alerts") { exchange ->
                val (code, body) = reply
                if (code == 302) exchange.responseHeaders.set("Location", body)
                val bytes = if (code == 302) ByteArray(0) else body.toByteArray()
                // A length of -1 tells HttpServer that there is no response body.
                exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
        }
        server.start()
        fun checkAt(base: String): Alerts.Outcome {
            pointAt("http://127.0.0.1:${server.address.port}$base", "session=abc")
            return Alerts.check(app)
        }
        try {
            assertEquals(Alerts.Outcome.Blocked, checkAt("/forbidden/"))
            assertEquals(500, (checkAt("/broken/") as Alerts.Outcome.ServerSaid).code)
            assertEquals(Alerts.Outcome.BadReply, checkAt("/object/"))
            // Neither {} nor an array of numbers parses into a list of alert objects, so both give
            // BadReply.
            assertEquals(Alerts.Outcome.BadReply, checkAt("/numbers/"))
            // The relative Location resolves on the same host with a path starting with /login, so
            // it reads as NeedLogin. The /moved redirect goes elsewhere; check does not follow it,
            // so that case gives ServerSaid(302).
            assertEquals(Alerts.Outcome.NeedLogin, checkAt("/login/"))
            assertEquals(302, (checkAt("/moved/") as Alerts.Outcome.ServerSaid).code)
        } finally {
            server.stop(0)
        }
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // connection fails with an IOException.
        val closed = ServerSocket(0).use { it.localPort }
        pointAt("http://127.0.0.1:$closed/", "session=abc")
        assertEquals(Alerts.Outcome.NoInternet, Alerts.check(app))
    }
}
