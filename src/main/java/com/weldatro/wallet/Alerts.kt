package com.weldatro.wallet

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import androidx.core.app.NotificationCompat
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * The portal's alerts: the alerts channel, the notifications they raise, and the check of
 * `<portal>api/alerts` that the periodic job and the watch service both run.
 */
object Alerts {

    /** How one check of the portal ended. */
    sealed class Outcome {
        /** No portal cookie yet, so no request was made. */
        object NoCookie : Outcome()
        /** 401, or a redirect to the portal's /login. */
        object NeedLogin : Outcome()
        /** 403. */
        object Blocked : Outcome()
        /** Any other non-2xx status. */
        class ServerSaid(val code: Int) : Outcome()
        /** A 2xx reply that is not a JSON array of alerts. */
        object BadReply : Outcome()
        /** The request failed on the way. */
        object NoInternet : Outcome()
        /** The reply was read, and its new alerts shown, at [at] (epoch millis). */
        class Checked(val at: Long) : Outcome()
    }

    private const val CHANNEL_ID = "alerts"
    /**
     * Every alert posts under this id. The tag (alert id or SUMMARY_KEY) tells them apart, so a
     * repeated tag replaces its notification.
     */
    private const val NOTIFICATION_ID = 1
    private const val POLL_JOB_ID = 1
    private const val SUMMARY_KEY = "alerts-summary"

    /**
     * The tests write this file and the portal key by name, so renaming either breaks them.
     */
    private const val SETTINGS_PREFS = "betpro_settings"
    private const val KEY_PORTAL_URL = "portal_url"
    private const val KEY_SEEN_IDS = "seen_alert_ids"
    /**
     * Must end in '/', like any stored portal URL, because "api/alerts" is appended to it.
     */
    private const val DEFAULT_PORTAL = "https://wallet-portal.example/"

    fun ensureChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.alert_channel_name),
            NotificationManager.IMPORTANCE_HIGH,
        )
        channel.description = context.getString(R.string.alert_channel_description)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }

    /** One alert as a notification; a later alert with the same [key] replaces it. */
    fun showSingle(context: Context, key: String, type: String?, text: String, link: String?) {
        val title = when (type) {
            "chat" -> context.getString(R.string.alert_title_chat)
            "deposit" -> context.getString(R.string.alert_title_deposit)
            "withdrawal" -> context.getString(R.string.alert_title_withdrawal)
            else -> context.resources.getQuantityString(R.plurals.alert_title, 1, 1)
        }
        post(context, key, title, text, link)
    }

    /** A tap opens the alert's link when it has one, else the app. */
    private fun post(context: Context, key: String, title: String, text: String, link: String?) {
        // A null or blank link opens the app.
        val open = if (link.isNullOrBlank()) {
            Intent(context, MainActivity::class.java)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(link))
        }
        // A request code per key gives each tag its own PendingIntent. FLAG_UPDATE_CURRENT
        // refreshes one that shares a code. Android 12+ requires a mutability flag.
        val tap = PendingIntent.getActivity(
            context, key.hashCode(), open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_alert)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(tap)
            .setAutoCancel(true)
            .build()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A different key stacks a new notification, and the same key replaces the old one.
        manager.notify(key, NOTIFICATION_ID, notification)
    }

    /** Schedules [AlertPollJob], which runs [check] periodically while the app is closed. */
    fun schedulePolling(context: Context) {
        // Reusing the same id on every start replaces the pending job instead of adding another.
        // Fifteen minutes is the platform's minimum period.
        val job = JobInfo.Builder(POLL_JOB_ID, ComponentName(context, AlertPollJob::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPeriodic(TimeUnit.MINUTES.toMillis(15))
            .build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
    }

    /**
     * Fetches the portal's alerts with its cookies and shows those not shown before. Blocks on the
     * network: call it off the main thread.
     */
    fun check(context: Context): Outcome {
        val prefs = context.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE)
        val portal = prefs.getString(KEY_PORTAL_URL, null) ?: DEFAULT_PORTAL
        // Cookies come from the WebView's store, so the check is signed in only as far as the
        // portal page is.
        val cookie = CookieManager.getInstance().getCookie(portal)
        if (cookie.isNullOrBlank()) return Outcome.NoCookie

        val url = URL(portal + "api/alerts")
        val body = try {
            val connection = url.openConnection() as HttpURLConnection
            try {
                // Redirects are read here rather than followed. A bounce to /login then becomes
                // NeedLogin instead of a 200 HTML page, which would read as BadReply.
                connection.instanceFollowRedirects = false
                // Each limit is 15 s, so one check can block for 30 s or longer.
                connection.connectTimeout = 15_000
                connection.readTimeout = 15_000
                connection.setRequestProperty("Cookie", cookie)
                connection.setRequestProperty("Accept", "application/json")
                val code = connection.responseCode
                val location = connection.getHeaderField("Location")
                when {
                    code == 401 -> return Outcome.NeedLogin
                    // A relative Location is resolved against the request URL.
                    // "/login?next=alerts" counts as login, while "/elsewhere" falls through to
                    // ServerSaid(302).
                    code in 300..399 && location != null && isLoginPage(URL(url, location), url) ->
                        return Outcome.NeedLogin
                    // The order matters: 401 and login redirects are handled first, and every
                    // other non-2xx status, including other 3xx, ends as ServerSaid.
                    code == 403 -> return Outcome.Blocked
                    code !in 200..299 -> return Outcome.ServerSaid(code)
                }
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                // Also runs for each early return above.
                connection.disconnect()
            }
        } catch (_: IOException) {
            return Outcome.NoInternet
        }

        val alerts = try {
            val array = JSONArray(body)
            // getJSONObject throws on any element that is not an object. Both "[1,2]" and "{}"
            // therefore end as BadReply.
            List(array.length()) { array.getJSONObject(it) }
        } catch (_: JSONException) {
            return Outcome.BadReply
        }

        val seen = prefs.getStringSet(KEY_SEEN_IDS, emptySet()).orEmpty()
        // distinctBy runs after the filter, so an id repeated within one reply is shown and stored
        // once.
        val fresh = alerts.filter { it.optString("id") !in seen }.distinctBy { it.optString("id") }
        // Nothing new means no write and no notification.
        if (fresh.isEmpty()) return Outcome.Checked(System.currentTimeMillis())
        // The new set is built with plus because the set returned by getStringSet must not be
        // changed in place. Ids are stored before anything is shown.
        prefs.edit().putStringSet(KEY_SEEN_IDS, seen + fresh.map { it.optString("id") }).apply()

        // Only the first fresh alert's text is shown. With two fresh alerts, the title is "2 new
        // alerts" and the text is its message plus "and 1 more".
        val first = fresh[0]
        val message = first.optString("message")
            .ifBlank { context.getString(R.string.alert_generic_body) }
        // A lone alert keeps its own tag and link. Several share SUMMARY_KEY, with no link, so
        // each later summary replaces the previous one.
        if (fresh.size == 1) {
            showSingle(context, first.optString("id"), first.optString("type"), message,
                first.optString("link"))
        } else {
            val res = context.resources
            val more = res.getQuantityString(R.plurals.alert_more, fresh.size - 1, fresh.size - 1)
            post(context, SUMMARY_KEY,
                res.getQuantityString(R.plurals.alert_title, fresh.size, fresh.size),
                "$message $more", null)
        }
        return Outcome.Checked(System.currentTimeMillis())
    }

    /**
     * Matches the same host at any port or scheme with a path starting "/login", which also covers
     * "/login?next=…".
     */
    private fun isLoginPage(target: URL, request: URL): Boolean =
        target.host.equals(request.host, ignoreCase = true) && target.path.startsWith("/login")
}
