/*
 * Keeps a foreground service alive that runs Alerts.check on one background thread, first at once
 * and then one minute after each check ends, and rewrites its ongoing status notification from the
 * returned Outcome. onCreate posts a starting status through startForeground before the first
 * check. report later replaces that same notification, because both use STATUS_ID. The
 * notification is built on CHANNEL_ID, so ensureStatusChannel has to have run before start
 * launches the service. onDestroy stops the thread.
 */
package com.weldatro.wallet

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.text.format.DateFormat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Keeps watching the portal in the foreground: runs [Alerts.check] about every minute and shows the
 * outcome of the last check in its status notification.
 */
class AlertWatchService : Service() {

    /**
     * A single thread, so two checks never run at the same time.
     */
    private val timer = Executors.newSingleThreadScheduledExecutor()

    override fun onCreate() {
        super.onCreate()
        // Goes to the foreground before anything else. A service launched through
        // startForegroundService must call startForeground soon after it starts, and the first
        // check may block on the network.
        startForeground(STATUS_ID, status(getString(R.string.watch_starting)))
        // The fixed delay counts from the end of each run, so a slow check pushes the next one
        // back instead of letting runs pile up.
        timer.scheduleWithFixedDelay({ report(Alerts.check(this)) }, 0, 1, TimeUnit.MINUTES)
    }

    /**
     * Asks the system to recreate the service if it is killed; the new instance's onCreate starts
     * a fresh schedule.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Cancels the schedule and interrupts any check in progress before the service goes away.
        timer.shutdownNow()
        super.onDestroy()
    }

    /**
     * Runs on the timer thread. The when covers every Outcome subclass with no else branch, so a
     * new Outcome case will not compile until it gets a text here. A Checked time is shown in the
     * device's own 12- or 24-hour format.
     */
    private fun report(outcome: Alerts.Outcome) {
        val text = when (outcome) {
            Alerts.Outcome.NoCookie -> getString(R.string.watch_waiting)
            Alerts.Outcome.NeedLogin -> getString(R.string.watch_need_login)
            Alerts.Outcome.NoInternet -> getString(R.string.watch_no_internet)
            Alerts.Outcome.Blocked -> getString(R.string.watch_blocked)
            Alerts.Outcome.BadReply -> getString(R.string.watch_bad_reply)
            is Alerts.Outcome.ServerSaid -> getString(R.string.watch_server_said, outcome.code)
            is Alerts.Outcome.Checked -> getString(
                R.string.watch_last_checked,
                DateFormat.getTimeFormat(this).format(Date(outcome.at)),
            )
        }
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Uses the same id as startForeground, so the status is replaced, not added.
        manager.notify(STATUS_ID, status(text))
    }

    /**
     * Ongoing keeps the notification from being swiped away, and only-alert-once stops each
     * minute's update from alerting again.
     */
    private fun status(text: String): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_alert)
            .setContentTitle(getString(R.string.watch_title))
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()

    companion object {
        private const val CHANNEL_ID = "watch"
        private const val STATUS_ID = 1001

        /** A quiet channel: the status changes often and never makes a sound. */
        fun ensureStatusChannel(context: Context) {
            // Low importance means the status updates make no sound.
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.watch_channel_name),
                NotificationManager.IMPORTANCE_LOW,
            )
            channel.description = context.getString(R.string.watch_channel_description)
            channel.setShowBadge(false)
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every launch.
            manager.createNotificationChannel(channel)
        }

        fun start(context: Context) {
            val intent = Intent(context, AlertWatchService::class.java)
            ContextCompat.startForegroundService(context, intent)
        }
    }
}
