package com.weldatro.wallet

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.weldatro.wallet.databinding.ActivityMainBinding

/**
 * Hosts the two BetPro surfaces as in-app tabs:
 *  - Wallet: the wallet portal
 *  - Play:   www.bpexch.live (the betting exchange)
 *
 * The portal page exposes a hidden banner carrying the user's exchange
 * username + password. This activity scrapes them and offers one-tap
 * copy on the Play tab's login page. It never auto-fills or replays a
 * login.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    private var username: String? = null
    private var password: String? = null
    private var playLoaded = false

    private var currentTab = TAB_WALLET

    // Auth state for the bottom tabs: a signed-in player (recognised by
    // the portal page reached not being one of its public pages) sees
    // Wallet + Exchange; a guest sees Login + Sign Up in that same
    // left/right position, and signing in flips the tabs automatically
    // once a portal page loads.
    private var signedIn = false
    private var onRegisterPage = false

    // A page's pending <input type=file> request — finished from the
    // file-picker result.
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    // Picks a file and hands the selection back to the page's file input.
    private val fileChooser =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val callback = filePathCallback
            // The callback is cleared before any branch so it is answered at most once, whether
            // the picker returns a result, is cancelled, or comes back empty.
            filePathCallback = null
            if (callback == null) return@registerForActivityResult
            if (result.resultCode != Activity.RESULT_OK) {
                // Null tells the page the selection was cancelled. The callback still has to be
                // answered, or the file input stays stuck.
                callback.onReceiveValue(null)
                return@registerForActivityResult
            }
            val data = result.data
            @Suppress("UNCHECKED_CAST")
            val uris: Array<Uri>? = when {
                // Multi-select results arrive in clipData and single picks in data. clipData is
                // checked first, so a result carrying both reports the clip items.
                data?.clipData != null -> {
                    val clip = data.clipData!!
                    Array(clip.itemCount) { clip.getItemAt(it).uri }
                }
                data?.data != null -> arrayOf(data.data!!)
                else -> null
            }
            callback.onReceiveValue(uris)
        }

    // Scrapes the hidden banner's credentials back to native land.
    // Registered only on the portal; the @JavascriptInterface methods
    // run on a WebView background thread, hence runOnUiThread.
    private inner class CredentialBridge {
        @JavascriptInterface
        fun setCredentials(user: String?, pass: String?) {
            runOnUiThread {
                // Accept credentials only from the portal domain, so a
                // navigation away from the portal can't inject values.
                val onPortal = isPortalUrl(binding.portalWebView.url.orEmpty())
                if (!onPortal) return@runOnUiThread
                // A blank value never overwrites a stored one, so a later portal page without the
                // banner keeps the credentials already scraped.
                if (!user.isNullOrBlank()) username = user
                if (!pass.isNullOrBlank()) password = pass
                renderCredentialBar()
            }
        }

        // An alert raised by the portal page. Only events while the
        // portal domain is loaded raise an alert — the page can't be
        // trusted beyond its own location.
        @JavascriptInterface
        fun notify(type: String?, message: String?, link: String?, id: String?) {
            val text = message?.trim().orEmpty()
            if (text.isEmpty()) return
            runOnUiThread {
                if (!isPortalUrl(binding.portalWebView.url.orEmpty())) return@runOnUiThread
                // An alert without an id gets a unique key from nanoTime, so each one is shown
                // separately instead of replacing an earlier one.
                val key = if (id.isNullOrBlank()) "live-${System.nanoTime()}" else id
                Alerts.showSingle(this@MainActivity, key, type, text, link)
            }
        }
    }

    /**
     * The result is ignored; the app carries on whether or not the permission is granted.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_Betpro)
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Accept cookies, including third-party ones, in both WebViews.
        val cookies = CookieManager.getInstance()
        cookies.setAcceptCookie(true)
        // Third-party cookie acceptance is set per WebView, so each view is configured separately.
        cookies.setAcceptThirdPartyCookies(binding.portalWebView, true)
        cookies.setAcceptThirdPartyCookies(binding.playWebView, true)

        setUpPortalWebView()
        setUpPlayWebView()
        setUpCredentialBar()
        setUpBottomNav()
        renderTabLabels()
        setUpBackNavigation()

        binding.retryButton.setOnClickListener { showTab(currentTab, reveal = true) }

        // Channels are created before polling starts and before the watch service is started.
        Alerts.ensureChannel(this)
        AlertWatchService.ensureStatusChannel(this)
        Alerts.schedulePolling(this)
        AlertWatchService.start(this)
        askForNotificationPermission()
        askToIgnoreBatteryOptimisation()

        // A fresh start loads the portal. On recreation the portal's WebView history is restored
        // instead, and for the Play view only whether it had been loaded is saved; that flag holds
        // only while the Play view still has a page, so an emptied view loads the exchange again.
        if (savedInstanceState == null) {
            loadPortal("https://wallet-portal.example/")
        } else {
            binding.portalWebView.restoreState(savedInstanceState)
            playLoaded = savedInstanceState.getBoolean(STATE_BPEXCH_LOADED) &&
                binding.playWebView.url != null
            username = savedInstanceState.getString(STATE_USERNAME)
            password = savedInstanceState.getString(STATE_PASSWORD)
        }
    }

    /** Android 13+ needs explicit consent to show notifications. */
    private fun askForNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val granted = ContextCompat.checkSelfPermission(
            this, Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * Asks Android, once, to exempt the app from battery optimisation
     * so the alert service keeps running with the screen off.
     */
    private fun askToIgnoreBatteryOptimisation() {
        val prefs = getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY_ASKED_BATTERY, false)) return
        // An app that is already exempt has nothing to ask, and the flag stays unset.
        if (getSystemService(PowerManager::class.java)
                ?.isIgnoringBatteryOptimizations(packageName) == true) return
        // The flag is saved before launching anything, so the prompt is shown at most once even if
        // neither settings screen opens.
        prefs.edit().putBoolean(KEY_ASKED_BATTERY, true).apply()

        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            .setData(Uri.parse("package:$packageName"))
        // The request screen can fail to launch — fall back to the
        // app's details screen.
        runCatching { startActivity(intent) }
            .onFailure {
                runCatching {
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:$packageName")))
                }
            }
    }

    private fun setUpPortalWebView() = with(binding.portalWebView) {
        applyCommonSettings(settings)
        addJavascriptInterface(CredentialBridge(), "BetproApp")
        webChromeClient = AppChromeClient()
        webViewClient = object : AppWebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Auth state is checked on every load, before scraping, so the tab labels follow
                // the page reached.
                applyAuthState(url.orEmpty())
                // Scrape on every load, guarded to the portal origin.
                if (isPortalUrl(url.orEmpty())) {
                    view ?: return
                    // The scraper calls back through the BetproApp interface, which is only added
                    // to this WebView.
                    view.evaluateJavascript(CREDENTIAL_SCRAPER, null)
                }
            }
        }
        setDownloadListener { url, _, _, _, _ -> openExternally(url) }
    }

    private fun setUpPlayWebView() = with(binding.playWebView) {
        applyCommonSettings(settings)
        webChromeClient = AppChromeClient()
        webViewClient = object : AppWebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The bar is re-evaluated after each Play page load because whether it shows
                // depends on that view's URL.
                renderCredentialBar()
            }
        }
        setDownloadListener { url, _, _, _, _ -> openExternally(url) }
    }

    /** Settings shared by both WebViews: JS, DOM storage, multi-window,
     *  a wide viewport, and a tagged user agent. */
    @SuppressLint("SetJavaScriptEnabled")
    private fun applyCommonSettings(s: WebSettings) = s.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        javaScriptCanOpenWindowsAutomatically = true
        setSupportMultipleWindows(true)
        loadWithOverviewMode = true
        useWideViewPort = true
        builtInZoomControls = false
        displayZoomControls = false
        mediaPlaybackRequiresUserGesture = false
        cacheMode = WebSettings.LOAD_DEFAULT
        // Pages loaded over https never load http subresources.
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // A tag is appended to the default user agent rather than replacing it.
        userAgentString = "$userAgentString BetproApp/${BuildConfig.VERSION_NAME}"
    }

    private fun setUpCredentialBar() {
        binding.copyUsername.setOnClickListener {
            copyValue(username, R.string.username_copied)
        }
        binding.copyPassword.setOnClickListener {
            copyValue(password, R.string.password_copied)
        }
        binding.hideCredentials.setOnClickListener {
            binding.credentialBar.visibility = View.GONE
        }
    }

    private fun copyValue(value: String?, @StringRes toastRes: Int) {
        // Nothing is copied, and no toast is shown, when the value is null or blank.
        if (value.isNullOrBlank()) return
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("betpro", value))
        Toast.makeText(this, toastRes, Toast.LENGTH_SHORT).show()
    }

    /** Show the credential bar on the Play tab's login page once the
     *  portal has reported credentials, hidden everywhere else. */
    private fun renderCredentialBar() {
        val onLoginPage =
            binding.playWebView.url.orEmpty().contains("/Users/Login", ignoreCase = true)
        // The bar needs a username; a missing password still shows, as "-".
        val show = currentTab == TAB_PLAY && onLoginPage && !username.isNullOrBlank()
        binding.credentialBar.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            binding.usernameValue.text = username
            binding.passwordValue.text = password ?: "-"
        }
    }

    private fun setUpBottomNav() {
        binding.tabWallet.setOnClickListener {
            if (signedIn) showTab(TAB_WALLET) else openPortalPage("/login")
        }
        binding.tabPlay.setOnClickListener {
            if (signedIn) showTab(TAB_PLAY) else openPortalPage("/register")
        }
        renderTabSelection()
    }

    /** Guest entry point: surface the portal and open one of its auth
     *  pages; signing in re-labels the tabs on the resulting page. */
    private fun openPortalPage(path: String) {
        showTab(TAB_WALLET)
        binding.portalWebView.loadUrl("https://wallet-portal.example/".trimEnd('/') + path)
    }

    /**
     * Reflect the portal page we just reached in the tabs' labels. Any
     * portal page other than its public ones means a session is live,
     * so after any navigation the visible page tells us the auth state —
     * no cookie polling needed.
     */
    private fun applyAuthState(url: String) {
        if (!isPortalUrl(url)) return
        val path = runCatching { Uri.parse(url).path.orEmpty() }.getOrDefault("")
        val isPublicPage = path.isEmpty() || path == "/" ||
            path.startsWith("/login") || path.startsWith("/register") ||
            path.startsWith("/forgot-password") || path.startsWith("/reset-password") ||
            path.startsWith("/about") || path.startsWith("/contact") ||
            path.startsWith("/faq") || path.startsWith("/terms") ||
            path.startsWith("/privacy") || path.startsWith("/download")
        val nowSignedIn = !isPublicPage
        val nowOnRegister = path.startsWith("/register")
        // Tabs are re-rendered only when one of the two flags changes, so navigating within the
        // same state does no view work.
        if (nowSignedIn == signedIn && nowOnRegister == onRegisterPage) return
        signedIn = nowSignedIn
        onRegisterPage = nowOnRegister
        renderTabLabels()
    }

    private fun renderTabLabels() {
        if (signedIn) {
            binding.tabWalletIcon.setImageResource(R.drawable.ic_home)
            binding.tabWalletLabel.setText(R.string.tab_wallet)
            binding.tabPlayIcon.setImageResource(R.drawable.ic_bpexch)
            binding.tabPlayLabel.setText(R.string.tab_play)
        } else {
            binding.tabWalletIcon.setImageResource(R.drawable.ic_login)
            binding.tabWalletLabel.setText(R.string.tab_login)
            binding.tabPlayIcon.setImageResource(R.drawable.ic_signup)
            binding.tabPlayLabel.setText(R.string.tab_signup)
        }
        renderTabSelection()
    }

    private fun renderTabSelection() {
        // When signed in, the left tab is highlighted while the Wallet tab is showing. As a guest
        // it is highlighted on every portal page except register, so Login stays lit until Sign Up
        // is opened.
        val active = if (signedIn) currentTab == TAB_WALLET else !onRegisterPage
        val selected = ContextCompat.getColor(this, R.color.brand_dark)
        val muted = ContextCompat.getColor(this, R.color.muted)

        binding.tabWalletIcon.setColorFilter(if (active) selected else muted)
        binding.tabWalletLabel.setTextColor(if (active) selected else muted)
        binding.tabWalletAccent.visibility = if (active) View.VISIBLE else View.INVISIBLE

        // The signed-in Play icon keeps its own colours; only the guest Sign Up icon is tinted.
        if (signedIn) {
            binding.tabPlayIcon.clearColorFilter()
        } else {
            binding.tabPlayIcon.setColorFilter(if (active) muted else selected)
        }
        binding.tabPlayLabel.setTextColor(if (active) muted else selected)
        binding.tabPlayAccent.visibility = if (active) View.INVISIBLE else View.VISIBLE
    }

    private fun showTab(tab: Int, reveal: Boolean = false) {
        currentTab = tab
        renderTabSelection()

        val showWallet = tab == TAB_WALLET
        binding.portalWebView.visibility = if (showWallet) View.VISIBLE else View.GONE
        binding.playWebView.visibility = if (showWallet) View.GONE else View.VISIBLE

        // Visibility is switched before the online check, so the chosen tab stays selected even
        // while the offline view covers it.
        if (!isOnline()) {
            showOffline()
            return
        }
        showContent()

        if (showWallet) {
            // The portal reloads only on an explicit retry or when nothing has loaded yet, so
            // switching tabs keeps its current page.
            if (reveal || binding.portalWebView.url == null) loadPortal("https://wallet-portal.example/")
        } else if (reveal || !playLoaded) {
            // Lazy-load the betting exchange the first time its tab is opened.
            playLoaded = true
            binding.playWebView.loadUrl("https://www.bpexch.live/Users/Login")
        }

        renderCredentialBar()
    }

    private fun loadPortal(url: String) {
        if (!isOnline()) {
            showOffline()
            return
        }
        showContent()
        binding.portalWebView.loadUrl(url)
    }

    private fun activeWebView(): WebView =
        if (currentTab == TAB_WALLET) binding.portalWebView else binding.playWebView

    private fun setUpBackNavigation() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val wv = activeWebView()
                when {
                    // History first, then fall through to the standard
                    // app-level behaviour.
                    wv.canGoBack() -> wv.goBack()
                    // Wallet is level 0: backing out of the Play tab
                    // takes you home before the app closes.
                    currentTab == TAB_PLAY -> showTab(TAB_WALLET)
                    else -> {
                        // This callback disables itself before re-dispatching, so the next handler
                        // runs instead of the call looping back here, then enables itself again for
                        // when the app comes back (Android 12+ only moves a root task to the back).
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            }
        })
    }

    private fun showOffline() {
        binding.offlineView.visibility = View.VISIBLE
        binding.progressBar.visibility = View.GONE
    }

    private fun showContent() {
        binding.offlineView.visibility = View.GONE
    }

    private fun isOnline(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val active = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(active) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun hostOf(url: String): String =
        runCatching { Uri.parse(url).host.orEmpty() }.getOrDefault("")

    /** Host suffix match so subdomains (www./api.) stay in-app too —
     *  lookalike hosts that merely contain the domain never match. */
    private fun hostMatches(host: String, domain: String): Boolean =
        host.equals(domain, ignoreCase = true) ||
            host.endsWith(".$domain", ignoreCase = true)

    private fun isPortalUrl(url: String): Boolean =
        hostMatches(hostOf(url), "wallet-portal.example")

    private fun isBpexchUrl(url: String): Boolean =
        hostMatches(hostOf(url), "bpexch.live")

    /** Payment gateways (JazzCash / Easypaisa) keep the payer inside
     *  the app rather than bouncing to an external browser. */
    private fun isPaymentUrl(url: String): Boolean {
        val host = hostOf(url)
        // Hosts are listed comma-separated, trimmed, and empty entries dropped. Each is matched
        // with its subdomains, so "pay.jazzcash.com.pk" counts.
        return BuildConfig.PAYMENT_HOSTS
            .split(",").map { it.trim() }.filter { it.isNotEmpty() }
            .any { hostMatches(host, it) }
    }

    /** Both BetPro surfaces plus the payment gateways stay in-app;
     *  everything else opens in the external browser. */
    private fun isInternalUrl(url: String): Boolean =
        isPortalUrl(url) || isBpexchUrl(url) || isPaymentUrl(url)

    private fun openExternally(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: ActivityNotFoundException) {
            // No app to handle the link — nothing to do.
        }
    }

    // Keeps internal links inside the WebView that issued them;
    // non-web schemes (mailto:, tel:, etc.) and other hosts are handed
    // to the system.
    private open inner class AppWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest,
        ): Boolean {
            val url = request.url.toString()
            // Any scheme beginning with "http" (http and https) stays with the WebView; everything
            // else goes to the system.
            val isWeb = url.startsWith("http")
            if (!isWeb) {
                openExternally(url)
                return true
            }
            // A portal link pointing at the exchange opens the Play tab.
            if (isBpexchUrl(url) && view === binding.portalWebView) {
                // The exchange URL is loaded into the Play view, and returning true cancels the
                // same navigation in the portal.
                binding.playWebView.loadUrl(url)
                playLoaded = true
                showTab(TAB_PLAY)
                return true
            }
            if (isInternalUrl(url)) return false
            openExternally(url)
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            binding.progressBar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            binding.progressBar.visibility = View.GONE
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError,
        ) {
            // Only main-frame failures show the offline view; a failing subresource leaves the
            // page visible.
            if (request.isForMainFrame) showOffline()
        }
    }

    private inner class AppChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            binding.progressBar.progress = newProgress
        }

        // window.open() / target=_blank: hand the page a throwaway
        // WebView whose first navigation is routed to the matching tab
        // (or the system), after which the throwaway is destroyed.
        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message,
        ): Boolean {
            // Without a WebViewTransport in the message there is nowhere to hand a new window, so
            // the request is declined and the page gets no popup.
            val transport = resultMsg.obj as? WebView.WebViewTransport ?: return false
            val popup = WebView(this@MainActivity).apply {
                settings.javaScriptEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        v: WebView,
                        request: WebResourceRequest,
                    ): Boolean {
                        val url = request.url.toString()
                        when {
                            // An exchange window switches to the Play
                            // tab instead of nesting one app window
                            // inside another.
                            isBpexchUrl(url) -> {
                                binding.playWebView.loadUrl(url)
                                playLoaded = true
                                showTab(TAB_PLAY)
                            }
                            isInternalUrl(url) ->
                                binding.portalWebView.loadUrl(url)
                            else -> openExternally(url)
                        }
                        // The popup destroys itself inside its own first navigation callback, so
                        // it only ever serves one URL. Returning true keeps it from loading that
                        // URL itself.
                        this@apply.destroy()
                        return true
                    }
                }
            }
            transport.webView = popup
            resultMsg.sendToTarget()
            return true
        }

        // <input type="file"> — serves any page file picker.
        override fun onShowFileChooser(
            webView: WebView,
            callback: ValueCallback<Array<Uri>>,
            params: FileChooserParams,
        ): Boolean {
            // Only one file request can be pending. A new one first answers the old callback with
            // null, because WebView will not open another chooser until the previous callback has
            // been answered.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = callback
            return try {
                fileChooser.launch(params.createIntent())
                true
            } catch (_: ActivityNotFoundException) {
                filePathCallback = null
                callback.onReceiveValue(null)
                false
            }
        }

        override fun onPermissionRequest(request: PermissionRequest) {
            // Grant the requested resources only to internal origins.
            if (isInternalUrl(request.origin.toString())) {
                // The origin is matched with the same host rules used for navigation.
                request.grant(request.resources)
            } else {
                request.deny()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.portalWebView.saveState(outState)
        outState.putBoolean(STATE_BPEXCH_LOADED, playLoaded)
        outState.putString(STATE_USERNAME, username)
        outState.putString(STATE_PASSWORD, password)
    }

    override fun onPause() {
        super.onPause()
        // Persist cookies promptly so the session survives app restarts.
        CookieManager.getInstance().flush()
    }

    companion object {
        // Reads the credential banner published by the portal and hands
        // it to the BetproApp bridge.
        private const val CREDENTIAL_SCRAPER = """
            (function () {
              try {
                var u = document.getElementById('bp-username');
                var p = document.getElementById('bp-password');
                if (u && window.BetproApp) {
                  window.BetproApp.setCredentials(
                    u.textContent.trim(),
                    p ? p.textContent.trim() : ''
                  );
                }
              } catch (e) {}
            })();
        """

        private const val TAB_WALLET = 0
        private const val TAB_PLAY = 1

        private const val STATE_BPEXCH_LOADED = "bpexchLoaded"
        private const val STATE_USERNAME = "bpUsername"
        private const val STATE_PASSWORD = "bpPassword"

        private const val SETTINGS_PREFS = "betpro_settings"
        private const val KEY_ASKED_BATTERY = "asked_battery_optimisation"
    }
}
