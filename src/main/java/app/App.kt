/*
 * Initializes the process: records the instance, installs context, billing and advertising into
 * the model, starts the screen monitor, then marks the app ready.
 */
package app

import android.app.Application
import app.ads.AdProvider
import billing.BillingService
import billing.GoogleBillingManager
import core.AppContextHolder
import screen.ScreenMonitor
import state.AppState
import yo.lib.mp.model.AsyncAccess
import yo.lib.mp.model.BillingController
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.YoAdvertisingAccess

/**
 * The application: sets up the context holder and the model, then marks the app ready.
 */
class App : Application() {
    val activityHost: AsyncAccess = YoModel.buildAsyncAccess()
    val model: YoModel
        get() = YoModel

    override fun onCreate() {
        super.onCreate()
        // Set first so that getInstance works from any later step.
        instance = this
        AppContextHolder.set(this)
        val service = BillingService(GoogleBillingManager())
        YoModel.billingController = BillingController(service, YoModel.billingModel)
        val advertising = AdProvider()
        YoAdvertisingAccess.setAdvertising(advertising)
        // The consent controller comes from the same provider that serves ads.
        YoModel.ad.gdprController = advertising.createGdprController()
        ScreenMonitor.start(this)
        // Last, so anything waiting on readiness finds billing and ads installed.
        AppState.setReady()
    }

    companion object {
        private var instance: App? = null

        /**
         * Throws IllegalStateException before onCreate has run.
         */
        fun getInstance(): App = checkNotNull(instance) { "App is not created" }
    }
}
