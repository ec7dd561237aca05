/*
 * Keeps one banner ad in step with the window, the screen and the user's license, while a subclass
 * supplies the actual view through the do* hooks. start() subscribes to screen on and off and runs
 * the banner, stub, container-height and pause updates in that order. updatePause() works out the
 * paused state, and pause() and resume() detach or attach the model listeners and hide or show the
 * banner. updateBanner() loads, reloads or deletes the banner. The subclass must report results
 * through adLoaded() or adFailedToLoad(), which set the stub and the retry behaviour; dispose()
 * undoes start().
 */
package yo.lib.mp.model.ad

import core.Debug
import core.LoadRepeater
import core.Log2
import core.MpContext
import core.TaskDispatcher
import reporting.ErrorReporter
import adapi.AdSizeHolder
import adlib.AdViewBase
import monetization.AdFactory
import screen.ScreenMonitor
import rs.lib.mp.event.EventArgs
import rs.lib.mp.event.Signal
import rs.lib.mp.event.EventListener
import i18n.StringResources
import yo.lib.mp.model.YoModel

abstract class BannerController(private val mpContext: MpContext) {
    private var adsContainerHeight = 0
    protected var isDisposing = false
    protected var isLastRequestFailed = false
    protected var isLoaded = false
    protected var isLoading = false
    private var isOrientationChanging = false
    protected var isReloadPending = false
    protected var isRunning = false

    var isVisible = true
        set(isVisible) {
            if (field == isVisible) return
            field = isVisible
            if (!isRunning) return

            updateBanner()
        }

    var isWindowStopped = true
        set(isWindowStopped) {
            if (field == isWindowStopped) return
            field = isWindowStopped
            if (!isRunning) return

            updatePause()
        }

    var isPortraitOrientation = true
        set(isPortraitOrientation) {
            if (field == isPortraitOrientation) return
            field = isPortraitOrientation
            if (!isRunning) return

            if (isPaused) {
                // handled in resume()
                isReloadPending = true
                return
            }
            // While this flag is set, updateBanner() reloads even a loaded banner; it is cleared
            // straight after, so only this orientation change forces the reload.
            isOrientationChanging = true
            updateBanner()
            updateStub()
            updateAdsContainerHeight()
            isOrientationChanging = false
        }

    val advertising: AdFactory
        get() = YoAdvertisingAccess.getAdvertising()

    /**
     * A retry that fires while a load is already running does nothing, so two requests never
     * overlap through the repeater.
     */
    private val loadRepeater = LoadRepeater {
        if (!isLoading) loadBanner()
    }

    val onAdClicked = Signal<Any?>()
    protected var isStubVisible = false
        set(value) {
            if (field == value) return
            field = value
            doStubVisibleChange(value)
        }

    init {
        // Retry delays for the repeater; adFailedToLoad() picks backOff() or reset() on it.
        loadRepeater.setDelays(intArrayOf(1, 2, 5, 10, 20, 40, 60, 120, 300, 1200))
    }

    protected abstract fun doGetBanner(): AdViewBase?

    private fun deleteBanner() {
        isLoading = false
        isLoaded = false
        doDeleteBanner()
    }

    protected abstract fun doDeleteBanner()

    /**
     * Starts true, and isWindowStopped also starts true, so the updatePause() in start() stays
     * paused until the window is reported as no longer stopped.
     */
    var isPaused = true

    /**
     * Unlike the other setters this does not check isRunning, so dispose() setting it to true
     * still runs pause() on a resumed controller.
     */
    var isWindowPaused = false
        set(isWindowPaused) {
            if (field == isWindowPaused) return
            field = isWindowPaused
            updatePause()
        }

    var canOpenWindow = true

    protected abstract fun doPause()

    private fun pause() {
        Log2.log(Debug.INFO, "BannerController.pause()")
        doPause()
        val banner = doGetBanner()
        if (banner != null) {
            banner.pause()
            banner.setVisible(false)
        }
        // While paused, the stub takes the banner's place.
        isStubVisible = true
        YoModel.licenseManager.onChange.remove(onLicenseChange)
        YoModel.remoteConfig.onChange.remove(onRemoteConfigChange)
        YoModel.locationManager.onChange.remove(onLocationManagerChange)
    }

    protected abstract fun doResume()

    private fun reloadBanner() {
        if (doGetBanner() != null) {
            deleteBanner()
        }
        loadBanner()
    }

    private fun resume() {
        Log2.log(Debug.INFO, "BannerController.resume()")
        YoModel.locationManager.onChange.add(onLocationManagerChange)
        YoModel.licenseManager.onChange.add(onLicenseChange)
        YoModel.remoteConfig.onChange.add(onRemoteConfigChange)
        val banner = doGetBanner()
        if (banner != null) {
            banner.resume()
            banner.setVisible(true)
        }
        // The stub shows only if no banner has loaded yet.
        isStubVisible = !isLoaded
        doResume()
        updateBanner()
    }

    fun dispose() {
        isDisposing = true
        // Disposing before start() only sets isDisposing, which still makes later adLoaded() and
        // adFailedToLoad() calls return early.
        if (!isRunning) return
        isRunning = false
        with(ScreenMonitor) {
            screenOn.remove(::onScreenOn)
            screenOff.remove(::onScreenOff)
        }
        if (isLoading || doGetBanner() != null) {
            deleteBanner()
        }
        // Forces a pause, so the model listeners are removed and the banner is hidden even after
        // isRunning is cleared.
        isWindowPaused = true
    }

    protected val areAdsEnabled: Boolean
        get() = with(YoModel) {
            // Ads show only for a free license with ads available, no no-ads purchase and no
            // trial.
            licenseManager.isFree && isAdsAvailable() && !licenseManager.isNoAdsPurchased && !licenseManager.isTrial
        }

    protected abstract fun doGetWindowWidth(): Int

    /**
     * Called when the stub visibility changes.
     */
    protected abstract fun doStubVisibleChange(value: Boolean)

    fun start() {
        isRunning = true
        with(ScreenMonitor) {
            screenOn.add(::onScreenOn)
            screenOff.add(::onScreenOff)
        }
        updateBanner()
        updateStub()
        updateAdsContainerHeight()
        updatePause()
    }

    protected abstract fun doLoadBanner()

    private fun loadBanner() {
        doLoadBanner()
    }

    /**
     * A change of size recomputes the container height.
     */
    protected var bannerSize: AdSizeHolder = advertising.getDefaultBannerSize()
        set(value) {
            if (field == value) return
            field = value
            updateAdsContainerHeight()
        }

    fun updateBanner() {
        // Pending main-thread tasks run first, so the state checked below is current.
        TaskDispatcher.mainThread().runPending()
        doUpdateBanner()

        // If ads are turned off, for example by a license change, a banner that is loading or
        // loaded is dropped.
        if (!areAdsEnabled) {
            if (isLoading || isLoaded) {
                deleteBanner()
            }
            return
        }

        // A pending reload wins over a first load, and the flag is consumed here so the reload
        // runs once.
        if (isReloadPending || isOrientationChanging) {
            isReloadPending = false
            reloadBanner()
        } else if (!isLoading && !isLoaded) {
            loadBanner()
        }
    }

    private fun updateAdsContainerHeight() {
        if (!areAdsEnabled) return
        // The adaptive size in portrait beats the special size, which beats the default. For
        // example, default 50 and adaptive 90 in portrait gives 90; in landscape the same inputs
        // give 50.
        var height = bannerSize.height
        val special = advertising.specialBannerSize()
        if (special != null && bannerSize === special) {
            height = special.calculateHeight()
        }
        val adaptiveSize = adaptiveBannerSize
        if (adaptiveSize != null && isPortraitOrientation) {
            height = adaptiveSize.height
        }
        // adsContainerHeight starts at 0, so the first non-zero height always reaches the
        // subclass; equal heights are not reported again.
        if (adsContainerHeight == height) return
        adsContainerHeight = height
        doUpdateAdsContainerHeight(height)
    }

    protected abstract fun doUpdateAdsContainerHeight(height: Int)

    /**
     * Calculates adaptive banner size for the current window width.
     */
    protected val adaptiveBannerSize: AdSizeHolder?
        get() {
            // A zero width is reported but still passed on to the size calculation.
            if (doGetWindowWidth() == 0) ErrorReporter.report(IllegalStateException("windowWidth is 0"))
            return advertising.getAdaptiveBannerSize(mpContext, doGetWindowWidth())
        }

    private fun updatePause() {
        // The banner pauses if any one of the three holds: window paused, window stopped or screen
        // inactive.
        val doPause = isWindowPaused || isWindowStopped || !ScreenMonitor.isActive()
        if (isPaused == doPause) return
        isPaused = doPause
        if (doPause) pause() else resume()
    }

    protected abstract fun doUpdateBanner()

    protected abstract fun doUpdateStub(header: String, body: String)

    private val onLicenseChange = EventListener<Any?> {
        updateBanner()
    }

    private val onRemoteConfigChange = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
        }
    }

    private val onLocationManagerChange: EventListener<EventArgs?> = EventListener<EventArgs?> {
        // Only a location change during a load forces a reload; a banner that has already loaded
        // is kept.
        if (!isLoading) return@EventListener
        isReloadPending = true
        updateBanner()
    }

    private fun updateStub() {
        var headerText = StringResources.get("Remove ads")
        val discountPercent = YoModel.remoteConfig.getDiscountPercent()
        var subheader = ""
        val saleMode = YoModel.licenseManager.isSaleMode
        // Sale wording applies only if the user has not tried the introductory subscription.
        if (saleMode && !YoModel.billingModel.hasUserTriedIntroductorySubscription) {
            subheader = StringResources.format("Sale! {0}% off", "" + discountPercent)
            headerText = StringResources.get("Get Full Version")
        }
        // This overrides the header in every case but keeps any sale subheader.
        if (YoModel.licenseManager.canUnlockForPeople) {
            headerText = StringResources.get("Advertising")
        }
        doUpdateStub(headerText, subheader)
    }

    private fun onScreenOff(e: Any?) {
        updatePause()
    }

    private fun onScreenOn(e: Any?) {
        updatePause()
    }

    protected fun adFailedToLoad() {
        if (isDisposing) return
        isLoaded = false
        isLoading = false
        isStubVisible = true
        isLastRequestFailed = true
        val banner = doGetBanner()
        // A failure on the "myTarget" network backs off; any other failure, or no banner, resets
        // the repeater.
        if (banner?.network == "myTarget") {
            loadRepeater.backOff()
        } else {
            loadRepeater.reset()
        }
    }

    protected fun adLoaded() {
        if (isDisposing) return
        isLoaded = true
        isLoading = false
        loadRepeater.reset()
        // A banner that finishes loading while paused is hidden and paused right away, matching
        // what pause() does.
        if (isPaused) {
            doGetBanner()?.let {
                it.setVisible(false)
                it.pause()
            }
        }
        isStubVisible = false
    }

    companion object {
        const val BANNER_ID = 1
        const val TRACE = false
    }
}
