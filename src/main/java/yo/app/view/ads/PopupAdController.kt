/*
 * Decides when a popup ad may appear, then shows either the loaded native ad or a randomly picked
 * paid-feature offer. requestShow() sets a pending flag. Window lifecycle, native window, license
 * and ad load events each re-run update(). update() shows only when all gating conditions hold,
 * the skip countdown is spent and the timeout timer is not running. The constructor reads its
 * limits from remote config, start() subscribes the listeners and dispose() removes them.
 */
package yo.app.view.ads

import adapi.AdLoadResult
import androidui.AndroidWindow
import base.BuildInfo
import i18n.StringResources
import app.menu.MainFragment
import offer.PaidFeatureOffer
import core.Debug
import core.Log2
import reporting.Analytics
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import timer.Timer
import ui.Window
import yo.app.R
import yo.lib.mp.model.LicenseManager
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.NativeSplashAdOwner
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings

/**
 * Decides when to show a popup ad and shows it, or an offer of a paid feature instead.
 */
class PopupAdController(var win: Window) {
    /**
     * True from opening the ad dialog or offer until its close callback runs; update() never shows
     * while it is set.
     */
    var isVisible = false
        private set
    /**
     * Pending show request, cleared when update() consumes it or when the first timeout tick
     * fires.
     */
    private var isShowRequested = false
    private var isDisposing = false
    private var timeoutTimer: Timer? = null

    private var minimalLaunchCount: Long
    private var firstSkipCountdown: Long = 0
    private var skipCountdown: Long = 0
    /**
     * Counts show() calls to choose between the ad and an offer.
     */
    private var interstitialCounter = 0
    private val onAdLoadFinish = object : EventListener<AdLoadResult> {
        override fun onEvent(value: AdLoadResult?) {
            update()
        }
    }
    private val onLicenseChange = object : EventListener<Any> {
        override fun onEvent(value: Any?) {
            // Skips the update during dispose(), which sets the flag before removing this
            // listener.
            if (isDisposing) {
                return
            }
            update()
        }
    }

    private val onStart = object : EventListener<Any> {
        override fun onEvent(value: Any?) {
            update()
        }
    }
    private val onStop = object : EventListener<Any> {
        override fun onEvent(value: Any?) {
            update()
        }
    }
    private val onNativeWindowOpen = object : EventListener<Any> {
        override fun onEvent(value: Any?) {
            update()
        }
    }
    private val onNativeWindowClose = object : EventListener<Any> {
        override fun onEvent(value: Any?) {
            update()
        }
    }
    private val tickWait = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            // Detaches itself on the first tick, so only that tick clears a pending request; later
            // timer runs only gate shows in update().
            timeoutTimer!!.onTick.remove(this)
            isShowRequested = false
        }
    }

    /**
     * Sets isDisposing first, then drops the timer reference and detaches every listener that
     * start() added.
     */
    fun dispose() {
        isDisposing = true
        if (timeoutTimer != null) {
            timeoutTimer!!.onTick.remove(tickWait)
            timeoutTimer = null
        }
        win.onStart.remove(onStart)
        win.onStop.remove(onStop)
        win.onNativeWindowOpen.remove(onNativeWindowOpen)
        win.onNativeWindowClose.remove(onNativeWindowClose)
        YoModel.licenseManager.onChange.remove(onLicenseChange)
        val owner: NativeSplashAdOwner = YoModel.ad.nativeSplashOwner
        owner.onLoadFinish.remove(onAdLoadFinish)
    }

    /**
     * Requests ad show.
     */
    fun requestShow() {
        isShowRequested = true
        update()
    }

    fun show() {
        val owner: NativeSplashAdOwner = YoModel.ad.nativeSplashOwner
        interstitialCounter++

        val adLoaded: Boolean = owner.isLoaded()
        val data: Map<String, String> = HashMap(mapOf("loaded" to adLoaded.toString()))
        Analytics.logEvent("interstitial_show", data)
        // every fourth time, or when no ad is loaded, an offer is shown instead of the ad
        val showPopupAd = interstitialCounter % 4 != 0 && adLoaded
        if (showPopupAd) {
            isVisible = true
            win.popupAdView.openDialog { isVisible = false }
            return
        }
        // When people can unlock, no offer opens and isVisible stays false, so this call shows
        // nothing.
        if (!YoModel.licenseManager.canUnlockForPeople) {
            showYoInterstitial(Runnable { isVisible = false })
        }
    }

    /*
     * Shows an offer of a paid feature, picked at random.
     */
    fun showYoInterstitial(onClose: Runnable) {
        // The two independent draws give the no-ads offer a 50% chance and the landscapes and
        // notification offers 25% each; pageIndex 0, 1 or 2 selects the purchase page.
        if (Math.random() < 0.5) {
            // no advertising
            openPaidFeatureOffer(
                StringResources.get("No advertising"),
                StringResources.get("Get rid of these pesky ads"),
                R.drawable.new_york_no_ads, 0, onClose
            )
        } else if (Math.random() < 0.5) {
            openPaidFeatureOffer(
                StringResources.get("All landscapes available"),
                null,
                R.drawable.all_landscapes_available,
                1,
                onClose
            )
        } else {
            openPaidFeatureOffer(
                StringResources.get("Forecast in notification area"),
                null,
                R.drawable.notification_forecast,
                2,
                onClose
            )
        }
    }

    private fun openPaidFeatureOffer(
        header: String?, text: String?, drawableId: Int,
        pageIndex: Int, callback: Runnable?
    ) {
        // Assumes the window is an AndroidWindow whose fragment is a MainFragment; any other type
        // throws ClassCastException.
        val androidWindow: AndroidWindow = win as AndroidWindow
        val offer = PaidFeatureOffer(androidWindow.fragment, header, text, pageIndex)
        offer.setCancelable(false)
        offer.setImageResource(drawableId)
        // onNativeDialogClosed() pairs with onNativeDialogOpened() below. The listener is added before
        // open(), so an immediate finish still reaches it.
        offer.onFinish.addOnce(object : EventListener<Any> {
            override fun onEvent(value: Any?) {
                val mainFragment: MainFragment = androidWindow.fragment as MainFragment
                mainFragment.onNativeDialogClosed()
                callback?.run()
            }
        })
        val mainFragment: MainFragment = androidWindow.fragment as MainFragment
        Log2.log("openPaidFeatureOffer(), before full-version offer")
        mainFragment.onNativeDialogOpened()
        // The open callback sends the user to the purchase page that matches pageIndex.
        offer.open { androidWindow.openPurchasePage(pageIndex) }
    }

    /**
     * Must run after construction for events to drive update(); without it, only requestShow()
     * triggers a check.
     */
    fun start() {
        win.onStart.add(onStart)
        win.onStop.add(onStop)
        win.onNativeWindowOpen.add(onNativeWindowOpen)
        win.onNativeWindowClose.add(onNativeWindowClose)
        YoModel.licenseManager.onChange.add(onLicenseChange)
        val owner: NativeSplashAdOwner = YoModel.ad.nativeSplashOwner
        owner.onLoadFinish.add(onAdLoadFinish)
    }

    /**
     * Main UI update method.
     */
    fun update() {
        val licenseManager: LicenseManager = YoModel.licenseManager
        // The session count is compared with >, so a minimal launch count of 10 first allows a
        // show in session 11; Debug.isTest bypasses this check.
        var doShow = isShowRequested && !isVisible && licenseManager.isFree && YoModel.isAdsAvailable() &&
                !licenseManager.isTrial && !win.isNativeWindowOpen() && !licenseManager.isNoAdsPurchased &&
                !DebugOptions.isSplashAdsDisabled && (GeneralOptions.isTutorialComplete || BuildInfo.skipTutorial) &&
                !win.isInBackground() &&
                (Debug.isTest || GeneralSettings.getActivitySessionCount() > minimalLaunchCount)
        if (doShow) {
            // An eligible request is consumed here whether or not a show follows below.
            isShowRequested = false
        }
        // With interstitial_first_skip_count 2, the first two eligible requests only start an ad
        // load and decrement the countdown, and the third one shows.
        if (doShow && skipCountdown > 0L) {
            val owner: NativeSplashAdOwner = YoModel.ad.nativeSplashOwner
            if (!owner.isLoading() && !owner.isLoaded()) {
                owner.load()
            }
            doShow = false
            skipCountdown -= 1L
        }
        // While the timer runs, shows are held back, so a request consumed in that interval is
        // dropped; each show restarts the timer to space out the next one.
        val gate = if (timeoutTimer != null) doShow && !timeoutTimer!!.isRunning() else doShow
        if (gate) {
            timeoutTimer?.stop()
            timeoutTimer?.start()
            show()
        }
    }

    companion object {
        private const val DEBUG = false
    }

    init {
        // minimalLaunchCount and skipCountdown are assigned again below from remote config, so
        // those later values are the ones update() sees.
        skipCountdown = firstSkipCountdown
        minimalLaunchCount = 10
        // The remote value is in seconds and is converted to milliseconds, so 30 becomes 30000.
        val timeoutInterval: Long = YoModel.remoteConfig.getLongParameter("interstitial_timeout_sec") * 1000
        timeoutTimer = Timer(timeoutInterval, 1)
        timeoutTimer!!.onTick.add(tickWait)
        minimalLaunchCount = YoModel.remoteConfig.getLongParameter("interstitial_minimal_launch_count")
        firstSkipCountdown = YoModel.remoteConfig.getLongParameter("interstitial_first_skip_count")
        skipCountdown = firstSkipCountdown
    }
}
