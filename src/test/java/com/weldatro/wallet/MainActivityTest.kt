/*
 * Drives MainActivity under Robolectric through its portal and play WebViews and the tab bar. It
 * also covers the offline view, the credential bar, link and popup routing, the file picker, page
 * permissions, back handling, startup requests and recreation. The helpers act in place of the
 * real WebView and the page: reach finishes a load, follow asks the WebViewClient whether to take
 * over a link, bridge calls the portal's JavaScript interface, and external drains the activities
 * started so far. Most tests go through launch, which marks the network online first. signIn
 * reaches a portal page outside the public paths, which the activity treats as signed in.
 */
package com.weldatro.wallet

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Message
import android.provider.Settings
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Gives the active network the internet capability; without it the activity shows the offline
     * view and loads nothing.
     */
    private fun online() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun launch(): ActivityController<MainActivity> {
        online()
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * The !! makes a missing view fail the test at once.
     */
    private val Activity.portal get() = findViewById<WebView>(R.id.portalWebView)!!
    private val Activity.play get() = findViewById<WebView>(R.id.playWebView)!!
    private fun Activity.visible(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE
    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    /** The page reached: what WebView does when it has loaded [url]. */
    private fun WebView.reach(url: String) {
        loadUrl(url)
        // loadUrl only records lastLoadedUrl on the shadow. The history entry and onPageFinished
        // are added by hand so that url, back navigation and the activity's page-finished handling
        // all see a finished load.
        shadowOf(this).pushEntryToHistory(url)
        shadowOf(this).webViewClient.onPageFinished(this, url)
    }

    /**
     * Returns the client's decision: true when the app handles the link itself, false when the
     * WebView should load it.
     */
    private fun WebView.follow(url: String) =
        shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, request(url))

    /**
     * Builds a GET request with a gesture; passing mainFrame as false marks it as a subresource
     * request.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** Calls a method of the bridge that MainActivity registers on the portal WebView, as the page would. */
    private fun Activity.bridge(method: String, vararg args: String?) {
        val bridge = shadowOf(portal).getJavascriptInterface("BetproApp")
        // Every argument is passed as a String, so the method is found by its name and argument
        // count.
        val types = Array(args.size) { String::class.java }
        // isAccessible lets the call go through even if the bridge class is not public.
        bridge.javaClass.getMethod(method, *types).apply { isAccessible = true }.invoke(bridge, *args)
    }

    /** The last link handed to the system, draining what was started before it. */
    private fun Activity.external(): String? {
        // Loops until no started activity is left, keeping only the data of the last ACTION_VIEW.
        // A later call therefore sees only what was started after this one, and null if nothing
        // was.
        var last: String? = null
        while (true) {
            val intent = shadowOf(this).nextStartedActivity ?: return last
            if (intent.action == Intent.ACTION_VIEW) last = intent.dataString
        }
    }

    /**
     * A dashboard page is not one of the public paths, so reaching it turns the tabs into their
     * signed-in form.
     */
    private fun signIn(activity: Activity) = activity.portal.reach("https://wallet-portal.example/dashboard")

    @Test
    fun launcherStartsMainActivityWhichLoadsThePortal() {
        // The launcher intent must resolve to MainActivity with the splash theme.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val info = app.packageManager.getActivityInfo(launch.component!!, 0)
        assertEquals(R.style.Theme_Betpro_Splash, info.theme)

        val activity = launch().get()
        // With the network online, the first load is the default portal and only the portal
        // WebView is visible.
        assertEquals("https://wallet-portal.example/", shadowOf(activity.portal).lastLoadedUrl)
        assertFalse(activity.visible(R.id.offlineView))
        assertTrue(activity.visible(R.id.portalWebView))
        assertFalse(activity.visible(R.id.playWebView))
    }

    @Test
    fun offlineShowsTheOfflineViewAndRetryReloadsTheCurrentTab() {
        // While offline, the offline view shows and the portal loads nothing until retry.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.visible(R.id.offlineView))
        assertNull(shadowOf(activity.portal).lastLoadedUrl)

        online()
        // Retry after going online hides the offline view and loads the portal.
        activity.click(R.id.retryButton)
        assertFalse(activity.visible(R.id.offlineView))
        assertEquals("https://wallet-portal.example/", shadowOf(activity.portal).lastLoadedUrl)

        // A failing subresource leaves the page; a failing main frame shows the offline view.
        val client = shadowOf(activity.portal).webViewClient
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        }
        // An error on a subresource leaves the page shown.
        client.onReceivedError(activity.portal, request("https://cdn.example/x.js", false), error)
        assertFalse(activity.visible(R.id.offlineView))
        // An error on the main frame shows the offline view.
        client.onReceivedError(activity.portal, request("https://wallet-portal.example/"), error)
        assertTrue(activity.visible(R.id.offlineView))

        signIn(activity)
        activity.click(R.id.tabPlay)
        activity.play.reach("https://www.bpexch.live/Users/Other")
        // On the play tab, retry loads the exchange login page, not the page that was showing.
        activity.click(R.id.retryButton)
        assertEquals("https://www.bpexch.live/Users/Login", shadowOf(activity.play).lastLoadedUrl)
    }

    @Test
    fun credentialsShowOnThePlayLoginPageAndCopy() {
        val activity = launch().get()
        signIn(activity)
        // Sets the credentials while the portal shows a signed-in page.
        activity.bridge("setCredentials", "alice", "s3cret")
        activity.click(R.id.tabPlay)
        // The credential bar appears once the play WebView reaches its login page.
        activity.play.reach("https://www.bpexch.live/Users/Login")
        assertTrue(activity.visible(R.id.credentialBar))
        assertEquals("alice", activity.text(R.id.usernameValue))
        assertEquals("s3cret", activity.text(R.id.passwordValue))

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Each copy button puts its value on the clipboard and confirms with a toast.
        activity.click(R.id.copyUsername)
        assertEquals("alice", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Username copied", ShadowToast.getTextOfLatestToast())
        activity.click(R.id.copyPassword)
        assertEquals("s3cret", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Password copied", ShadowToast.getTextOfLatestToast())

        activity.click(R.id.hideCredentials)
        assertFalse(activity.visible(R.id.credentialBar))
    }

    @Test
    fun credentialsAreTakenOnlyOnThePortalAndBlankNeverOverwrites() {
        val activity = launch().get()
        signIn(activity)
        activity.bridge("setCredentials", "alice", "s3cret")
        // A blank username and password must not replace the stored pair.
        activity.bridge("setCredentials", " ", "")
        // A host that only begins with the portal's host is not the portal, so credentials set
        // from it are ignored.
        activity.portal.loadUrl("https://wallet-portal.example.evil.com/")
        activity.bridge("setCredentials", "mallory", "x")
        activity.portal.loadUrl("https://wallet-portal.example/dashboard")
        activity.click(R.id.tabPlay)
        // A lower-case login path still counts as the play login page, and the bar shows the first
        // pair.
        activity.play.reach("https://www.bpexch.live/users/login")
        assertEquals("alice", activity.text(R.id.usernameValue))
        assertEquals("s3cret", activity.text(R.id.passwordValue))
    }

    @Test
    fun guestTabsOpenLoginAndSignUpAndSigningInShowsWalletAndPlay() {
        val activity = launch().get()
        // On the portal's root path the user counts as a guest, so the tabs read Login and Sign
        // Up.
        activity.portal.reach("https://wallet-portal.example/")
        assertEquals("Login", activity.text(R.id.tabWalletLabel))
        assertEquals("Sign Up", activity.text(R.id.tabPlayLabel))
        // As a guest, both tabs load portal pages in the portal WebView, and the play WebView
        // stays empty.
        activity.click(R.id.tabWallet)
        assertEquals("https://wallet-portal.example/login", shadowOf(activity.portal).lastLoadedUrl)
        activity.click(R.id.tabPlay)
        assertEquals("https://wallet-portal.example/register", shadowOf(activity.portal).lastLoadedUrl)
        assertNull(shadowOf(activity.play).lastLoadedUrl)

        // After signing in, the tabs read Wallet and Play.
        signIn(activity)
        assertEquals("Wallet", activity.text(R.id.tabWalletLabel))
        assertEquals("Play", activity.text(R.id.tabPlayLabel))
        // The first visit to the play tab loads the exchange login page.
        activity.click(R.id.tabPlay)
        assertTrue(activity.visible(R.id.playWebView))
        assertEquals("https://www.bpexch.live/Users/Login", shadowOf(activity.play).lastLoadedUrl)
        activity.play.loadUrl("https://www.bpexch.live/Sports")
        // Leaving the play tab and coming back keeps its current page instead of reloading the
        // login page.
        activity.click(R.id.tabWallet)
        activity.click(R.id.tabPlay)
        assertEquals("https://www.bpexch.live/Sports", shadowOf(activity.play).lastLoadedUrl)
    }

    @Test
    fun publicPortalPathsMeanAGuest() {
        val activity = launch().get()
        // Each public path, including one below /register, turns a signed-in user back into a
        // guest.
        for (path in listOf("/", "/login", "/register/step2", "/forgot-password", "/reset-password",
            "/about", "/contact", "/faq", "/terms", "/privacy", "/download")) {
            signIn(activity)
            activity.portal.reach("https://wallet-portal.example$path")
            assertEquals(path, "Login", activity.text(R.id.tabWalletLabel))
        }
        signIn(activity)
        // A /login path on another host does not make the user a guest.
        activity.portal.reach("https://elsewhere.example/login")
        assertEquals("Wallet", activity.text(R.id.tabWalletLabel))
    }

    @Test
    fun linksStayInAppOnlyForPortalExchangeAndPaymentHosts() {
        val activity = launch().get()
        val portal = activity.portal
        // Drains what launch started, such as the battery request, so only this test's links are
        // seen.
        activity.external()
        // Portal pages, portal subdomains and the payment hosts load inside the portal WebView:
        // follow returns false and nothing goes to the system.
        assertFalse(portal.follow("https://wallet-portal.example/deposit"))
        assertFalse(portal.follow("https://api.wallet-portal.example/x"))
        assertFalse(portal.follow("https://pay.jazzcash.com.pk/checkout"))
        assertFalse(portal.follow("https://easypaisa.com.pk/"))
        assertNull(activity.external())

        // Look-alike hosts, unrelated hosts, and mailto or tel links are handed to the system as
        // ACTION_VIEW.
        for (url in listOf("https://wallet-portal.example.evil.com/", "https://notbpexch.live/",
            "https://elsewhere.example/", "mailto:help@wallet-portal.example", "tel:123")) {
            assertTrue(url, portal.follow(url))
            assertEquals(url, activity.external())
        }

        // An exchange link from the portal is taken over: it loads in the play WebView and
        // switches to that tab.
        assertTrue(portal.follow("https://www.bpexch.live/Match/1"))
        assertTrue(activity.visible(R.id.playWebView))
        assertEquals("https://www.bpexch.live/Match/1", shadowOf(activity.play).lastLoadedUrl)
        // Inside the play WebView, an exchange link loads in place.
        assertFalse(activity.play.follow("https://www.bpexch.live/Match/2"))

        // A download is handed to the system as a link instead of being fetched in the WebView.
        shadowOf(portal).downloadListener.onDownloadStart("https://files.example/a.pdf", "", "", "", 1)
        assertEquals("https://files.example/a.pdf", activity.external())
    }

    @Test
    fun popupWindowsAreRoutedLikeLinks() {
        val activity = launch().get()
        activity.external()
        // Builds a popup the way WebView does: a Message whose obj is a WebViewTransport.
        // onCreateWindow puts a new WebView into it and returns true.
        fun popup(url: String) {
            val message = Message.obtain(android.os.Handler(activity.mainLooper))
            message.obj = activity.portal.WebViewTransport()
            assertTrue(shadowOf(activity.portal).webChromeClient
                .onCreateWindow(activity.portal, false, true, message))
            val window = (message.obj as WebView.WebViewTransport).webView!!
            // The popup's first navigation is taken over by the app and routed by its host.
            assertTrue(window.follow(url))
        }
        // A portal URL loads in the portal WebView, an exchange URL in the play WebView with its
        // tab shown, and any other URL goes to the system.
        popup("https://wallet-portal.example/statement")
        assertEquals("https://wallet-portal.example/statement", shadowOf(activity.portal).lastLoadedUrl)
        popup("https://www.bpexch.live/Match/3")
        assertEquals("https://www.bpexch.live/Match/3", shadowOf(activity.play).lastLoadedUrl)
        assertTrue(activity.visible(R.id.playWebView))
        popup("https://elsewhere.example/")
        assertEquals("https://elsewhere.example/", activity.external())
        // A Message without a WebViewTransport yields no window.
        assertFalse(shadowOf(activity.portal).webChromeClient
            .onCreateWindow(activity.portal, false, true, Message.obtain()))
    }

    @Test
    fun fileInputGetsOneFileSeveralFilesOrACancel() {
        val activity = launch().get()
        // Multi-select params whose picker intent is GET_CONTENT for any type.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        }
        fun choose(resultCode: Int, data: Intent?): List<Uri>? {
            // Starts as an empty list, so a cancel, which should report null, can be told apart
            // from a callback that never ran.
            var answer: List<Uri>? = listOf()
            val callback = ValueCallback<Array<Uri>?> { answer = it?.toList() }
            assertTrue(shadowOf(activity.portal).webChromeClient
                .onShowFileChooser(activity.portal, callback, params))
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
            // Feeds the picker's result back as the system would.
            shadowOf(activity).receiveResult(picker.intent, resultCode, data)
            return answer
        }
        val a = Uri.parse("content://docs/a")
        val b = Uri.parse("content://docs/b")
        // A single file comes back in the result's data.
        assertEquals(listOf(a), choose(Activity.RESULT_OK, Intent().setData(a)))
        // Several files come back in clipData, one item each.
        val several = Intent().apply {
            clipData = ClipData.newRawUri("", a).apply { addItem(ClipData.Item(b)) }
        }
        assertEquals(listOf(a, b), choose(Activity.RESULT_OK, several))
        // A cancel reports null to the page.
        assertNull(choose(Activity.RESULT_CANCELED, null))
    }

    @Test
    fun pagePermissionsAreGrantedOnlyToInAppOrigins() {
        val activity = launch().get()
        fun ask(origin: String): String {
            // answer stays none if the activity neither grants nor denies the request.
            var answer = "none"
            shadowOf(activity.portal).webChromeClient.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin() = Uri.parse(origin)
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
                override fun grant(resources: Array<String>) { answer = "granted" }
                override fun deny() { answer = "denied" }
            })
            return answer
        }
        // Portal and payment origins are granted; a host that only begins with the exchange's name
        // is denied.
        assertEquals("granted", ask("https://wallet-portal.example/"))
        assertEquals("granted", ask("https://pay.easypaisa.com.pk/"))
        assertEquals("denied", ask("https://bpexch.live.evil.com/"))
    }

    @Test
    fun backGoesThroughHistoryThenToWalletThenCloses() {
        val activity = launch().get()
        activity.portal.reach("https://wallet-portal.example/")
        signIn(activity)
        activity.click(R.id.tabPlay)
        activity.play.reach("https://www.bpexch.live/Users/Login")
        activity.play.reach("https://www.bpexch.live/Sports")
        // Goes through the back dispatcher, as the system back gesture does.
        val back = { activity.onBackPressedDispatcher.onBackPressed() }

        // The first back goes through the play WebView's history.
        back()
        assertEquals("https://www.bpexch.live/Users/Login", activity.play.url)
        assertTrue(activity.visible(R.id.playWebView))
        // With no play history left, back switches to the wallet tab.
        back()
        assertTrue(activity.visible(R.id.portalWebView))
        // Back then goes through the portal's history.
        back()
        assertEquals("https://wallet-portal.example/", activity.portal.url)
        assertFalse(activity.isFinishing)
        // With no history left anywhere, back finishes the activity.
        back()
        assertTrue(activity.isFinishing)

        // Android 12+ only moves a root task back: on return, back still goes through history.
        activity.portal.reach("https://wallet-portal.example/statement")
        // A new portal page makes the history non-empty again, so back steps to the previous page
        // instead of finishing.
        back()
        assertEquals("https://wallet-portal.example/", activity.portal.url)
    }

    @Test
    fun asksForNotificationsAndOnceForBatteryExemption() {
        val activity = launch().get()
        // Launch asks for the notification permission, and it is the only runtime permission it
        // requests.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
            shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        // Launch then opens the battery-optimization exemption request for the app's own package.
        val battery = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        assertEquals("package:com.weldatro.wallet", battery.dataString)

        // A second launch does not ask for the exemption again, and nothing is started.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(again.external())
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun recreationKeepsPortalHistoryAndCredentialsAndReloadsPlay() {
        val controller = launch()
        var activity = controller.get()
        signIn(activity)
        activity.bridge("setCredentials", "alice", "s3cret")
        activity.click(R.id.tabPlay)

        // recreate destroys and rebuilds the activity, as a configuration change would.
        activity = controller.recreate().get()
        // The portal comes back at the page it showed, from its saved history.
        assertEquals("https://wallet-portal.example/dashboard", activity.portal.url)
        signIn(activity)
        activity.click(R.id.tabPlay)
        // The play WebView starts over at the exchange login page instead of keeping its page.
        assertEquals("https://www.bpexch.live/Users/Login", shadowOf(activity.play).lastLoadedUrl)
        activity.play.reach("https://www.bpexch.live/Users/Login")
        // The credentials set before recreation are still shown.
        assertEquals("alice", activity.text(R.id.usernameValue))
    }
}
