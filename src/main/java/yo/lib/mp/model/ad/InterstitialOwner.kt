/*
 * Wraps one interstitial ad slot, created lazily from the advertising factory on first use. The
 * listener passes both load success and load failure on as onLoadFinish, and passes closing on as
 * onClosed, then requests the next ad at once. wasLoaded records that load() has been called, so
 * isLoaded(), isLoading() and dispose() do not create the host before then. load() builds a
 * request, adding a rough location when remote config allows and non-personalized extras when
 * consent is missing.
 */
package yo.lib.mp.model.ad

import core.Debug
import core.Log2
import adapi.AdEventListener
import adhost.GdprHost
import adlib.InterstitialAdHost
import rs.lib.mp.event.Signal
import geo.Location
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection

open class InterstitialOwner(private val id: String, val gdprController: GdprHost?) {
    private var isDisposing = false
    protected var wasLoaded = false
    protected val interstitial: InterstitialAdHost by lazy {
        YoAdvertisingAccess.getAdvertising().createInterstitial(id).apply { setListener(adListener) }
    }

    private var isReady = false
    var onLoadFinish = Signal<Any?>()
    var onClosed = Signal<Any?>()

    private val adListener: AdEventListener = object : AdEventListener {
        override fun onAdClosed() {
            isReady = false
            onClosed.dispatch(null)
            load()
        }

        // Failure fires the same signal as success, so listeners must call isLoaded() to tell them
        // apart.
        override fun onAdFailedToLoad(errorCode: Int, internalMessage: String) {
            Log2.log("Admob.interstitial.onAdFailedToLoad()")
            onLoadFinish.dispatch(null)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            Log2.log(Debug.INFO, "Admob.interstitial.onAdLoaded()")
            // A load that completes after dispose() is not announced.
            if (isDisposing) return
            onLoadFinish.dispatch(null)
        }

        override fun onAdImpression() {
        }
    }

    fun dispose() {
        isDisposing = true
        // If load() was never called the host was never created, and touching it here would create
        // it.
        if (!wasLoaded) return
        interstitial.setListener(null)
    }

    fun isLoaded(): Boolean {
        if (!wasLoaded) return false
        return interstitial.isLoaded()
    }

    fun isLoading(): Boolean {
        if (!wasLoaded) return false
        return interstitial.isLoading()
    }

    fun load() {
        // This is set before the disposing check, so a call made after dispose() still marks the
        // host as used.
        wasLoaded = true
        if (isDisposing) return
        val builder = YoAdvertisingAccess.getAdvertising().createRequestBuilder()
        // These checks throw IllegalStateException if an ad is already loaded or a request is
        // running, so callers must check first.
        check(!isLoaded()) { "Already loaded" }
        check(!isLoading()) { "Loading is in progress" }
        val setAdLocation = YoModel.remoteConfig.getBoolean("ad_set_location")
        val locationManager = YoModel.locationManager
        val locationInfo = LocationInfoCollection.getOrNull(locationManager.resolveId(locationManager.selectedId))
        // A location goes into the request only when the selected location resolves to known info
        // and the "ad_set_location" flag is on; accuracy is given as 1000 metres.
        if (locationInfo != null) {
            val position = locationInfo.earthPosition
            if (setAdLocation) {
                val location = Location()
                location.latitude = position.latitude
                location.longitude = position.longitude
                location.accuracy = LOCATION_ACCURACY_IN_METERS
                builder.setLocation(location)
            }
        }
        // A missing GDPR controller leaves the request personalized; only an explicit lack of
        // consent adds the non-personalized extras.
        if (gdprController?.isConsentGiven()?.not() == true) {
            builder.addNonPersonalizedExtras()
        }
        interstitial.load(builder.build())
    }

    companion object {
        private const val LOCATION_ACCURACY_IN_METERS = 1000f
    }
}
