/*
 * Loads an App Open ad as a managed task, racing the ad load against a timeout timer. doStart
 * builds a request, which is non-personalized when consent is missing and located at the selected
 * place, then starts the timer and calls load. The first of load success, load failure or timer
 * tick finishes the task. doFinish then detaches and stops the timer, so no later tick reaches the
 * task.
 */
package yo.app.view.ads

import adapi.AdRequestBuilder
import adlib.AppOpenAdHost
import app.App
import core.Log2
import geo.Location
import i18n.StringResources
import reporting.Analytics
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.ManagedTask
import rs.lib.mp.task.TaskEvent
import timer.Timer
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.YoAdvertisingAccess
import yo.lib.mp.model.location.LocationInfoCollection

class AppOpenAdTask(val ad: AppOpenAdHost) : ManagedTask() {
    private lateinit var timeoutTimer: Timer
    /**
     * Read once in doStart, so a change affects only loads started afterwards; the default of 5000
     * gives a load five seconds.
     */
    @JvmField
    var timeoutMs:Long =  5000L

    init {
        setName("AppOpenAdTask")
    }

    /**
     * Relies on doStart having already created timeoutTimer, since the lateinit field has no value
     * before then.
     */
    override fun doFinish(e: TaskEvent) {
        Log2.debug("AppOpenAdTask.doFinish()")
        timeoutTimer.onTick.remove(timeoutTick)
        timeoutTimer.stop()
    }

    override fun doStart() {
        Log2.debug("AppOpenAdTask.doStart()")
        val builder: AdRequestBuilder = YoAdvertisingAccess.getAdvertising().createRequestBuilder()
        // Without consent only non-personalized ads are requested
        val gdprController = YoModel.ad.gdprController
        if (gdprController != null && !gdprController.isConsentGiven()) {
            builder.addNonPersonalizedExtras()
        }
        val model = App.getInstance().model
        val manager = model.locationManager
        // Throws IllegalStateException when the selected id resolves to null, so the start fails
        // before any timer or load exists.
        val locationId: String = checkNotNull(manager.resolveId(manager.selectedId))
        val position = LocationInfoCollection.get(locationId).earthPosition

        val location = Location().apply {
            latitude = position.latitude
            longitude = position.longitude
            accuracy = 1000.0F
        }
        builder.setLocation(location)
        // Started before the load call, so a load that never calls back still ends the task when
        // the timer ticks.
        timeoutTimer = Timer(timeoutMs, 1).also {
            it.onTick.add(timeoutTick)
            it.start()
        }
        ad.load(
            builder.build(),
            object : AppOpenAdHost.AppOpenAdLoadCallback {
                override fun onAdFailedToLoad(errorCode: Int) {
                    Log2.log("AppOpenTask.onAdFailedToLoad()")
                    // Drops results that arrive after the timeout has already finished the task,
                    // so each load finishes once and logs one analytics result.
                    if (isFinished) return
                    Analytics.logEvent("app_open_ad_load", hashMapOf("result" to "failed"))
                    errorFinish(RsError("error", StringResources.get("Error")))
                }

                override fun onAdLoaded() {
                    Log2.log("AppOpenAdTask.onAdLoaded()")
                    if (isFinished) return
                    Analytics.logEvent("app_open_ad_load", hashMapOf("result" to "loaded"))
                    done()
                }
            })
    }

    /**
     * Needs no isFinished check, because doFinish removes this listener and it cannot fire after
     * the task is done.
     */
    private val timeoutTick = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            Log2.debug("AppOpenAdLoadTask.timeout()")
            errorFinish(
                RsError(
                    "timeout",

                    StringResources.get(
                        "Error"
                    )
                )
            )
            Analytics.logEvent("app_open_ad_load", hashMapOf("result" to "timeout"))
        }
    }
}
