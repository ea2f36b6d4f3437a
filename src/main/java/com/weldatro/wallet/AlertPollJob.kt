package com.weldatro.wallet

import android.app.job.JobParameters
import android.app.job.JobService
import kotlin.concurrent.thread

/** The periodic job of [Alerts.schedulePolling]: one [Alerts.check] on its own thread. */
class AlertPollJob : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        thread {
            Alerts.check(this)
            jobFinished(params, false)
        }
        // True keeps the job running until the thread calls jobFinished after the blocking check.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = true
}
