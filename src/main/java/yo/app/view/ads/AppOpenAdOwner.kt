package yo.app.view.ads

import android.app.Activity
import adlib.AppOpenAdHost
import core.AppContextHolder
import core.Debug
import core.Log2
import reporting.ErrorReporter
import rs.lib.mp.task.ManagedTask
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.ad.YoAdvertisingAccess

/**
 * Owns an App Open ad instance and its load task.
 * After the ad is closed, a new load is started for the next show.
 */
class AppOpenAdOwner {

    val ad: AppOpenAdHost = YoAdvertisingAccess.getAdvertising().createAppOpenAd(AppContextHolder.getContext()).apply {
        // Debug.isTest builds use the first ad unit ID; all other builds use the second.
        val unitId = if (Debug.isTest) {
            "ca-app-pub-3940256099942544/3419835294"
        } else {
            "ca-app-pub-0000000000000000/0000000000"
        }
        setAdUnitId(unitId)
    }

    var loadTask: AppOpenAdTask? = null

    var lastLoadError: Int = 0
        private set


    private fun log(message: String, vararg args: Any) {
        if (!Debug.isDebug) return
        Log2.debugTagged(LOG_TAG, message, *args)
    }

    fun load() {
        // Only one load task may be held at a time. Calling load() while one is held throws
        // IllegalStateException.
        if (loadTask != null) error("loadTask is running when load() called")
        AppOpenAdTask(ad).let {
            // The finished task is let go, so the next load may start.
            it.onFinishCallback = object : ManagedTask.OnFinishListener {
                override fun onFinish(e: TaskEvent) {
                    loadTask = null
                }
            }
            it.start()
            loadTask = it
        }
    }

    /**
     * Shows the loaded ad.
     */
    fun showAd(activity: Activity, callback: Runnable) {
        val isLoaded: Boolean = ad.isLoaded()
        log("showAd: loaded=%b", isLoaded)
        // If the ad is not loaded, this returns without showing anything and without running
        // callback. The callback runs when the ad closes or fails to show.
        if (!isLoaded) return
        val adShowCallback = object : AppOpenAdHost.AppOpenAdShowCallback {
            override fun onAdOpened() {
                log("onAdOpened")
            }

            override fun onFailedToShow(errorCode: Int) = onAdClosed()
            override fun onAdClosed() {
                log("onAdClosed")
                // A task still held when the ad closes is reported, not thrown. No second load
                // starts, and callback still runs.
                if (loadTask != null) {
                    ErrorReporter.report(IllegalStateException("loadTask is running after ad dismiss"))
                } else {
                    load()
                }
                callback.run()
            }
        }
        ad.show(activity, adShowCallback)
    }

    fun dispose() {
        log("dispose")
    }

    fun pause() {
        log("pause")
    }

    fun resume() {
        log("resume")
    }

    companion object {
        const val LOG_TAG = "AppOpenAdOwner"
    }
}
