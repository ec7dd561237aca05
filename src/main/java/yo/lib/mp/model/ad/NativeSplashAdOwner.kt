/*
 * Loads one native ad at a time through the app's ad factory. load builds a request,
 * non-personalized when consent is known to be refused, and a loader for the unit id that AdModel
 * resolves. The loader listener keeps each new ad, and the ad listener ends the load with a code
 * that onLoadFinish carries: -1 on success, otherwise the network's error code.
 */
package yo.lib.mp.model.ad

import adapi.AdEventListener
import adapi.AdLoadResult
import adapi.NativeAdLoaderListener
import adlib.NativeAdData
import core.AppContextHolder
import core.MpContext
import rs.lib.mp.event.Signal
import yo.lib.mp.model.YoModel

/**
 * Loads and keeps the native ad that popups show. [onLoadFinish] tells how each load ended.
 */
class NativeSplashAdOwner(private val unitId: String) {
    val onLoadFinish = Signal<AdLoadResult>()
    private var ad: NativeAdData? = null
    private var loading = false

    fun isLoading(): Boolean = loading

    fun isLoaded(): Boolean = ad != null

    fun getAd(): NativeAdData? = ad

    fun load() {
        // A second load before the first one ends throws IllegalStateException; finish clears the
        // flag.
        check(!loading) { "Loading is in progress" }
        loading = true
        val context = AppContextHolder.getContext()
        val advertising = YoAdvertisingAccess.getAdvertising()
        val builder = advertising.createRequestBuilder()
        // Only an explicit false turns personalization off; with no consent controller the request
        // stays personalized.
        if (YoModel.ad.gdprController?.isConsentGiven() == false) builder.addNonPersonalizedExtras()
        val loader = advertising.createNativeAdLoader(MpContext(context), YoModel.ad.resolveUnitId(context, unitId))
            .setLoaderListener(object : NativeAdLoaderListener {
                override fun onNativeAdLoaded(nativeAd: NativeAdData) {
                    // The earlier ad is destroyed before the new one takes its place, so only one
                    // ad is held.
                    ad?.destroy()
                    ad = nativeAd
                }
            })
            .setAdListener(object : AdEventListener {
                override fun onAdLoaded() {
                    finish(-1)
                }

                override fun onAdFailedToLoad(errorCode: Int, internalMessage: String) {
                    finish(errorCode)
                }
            })
            .build()
        loader.load(builder.build())
    }

    private fun finish(code: Int) {
        loading = false
        // The result carries the code; listeners check isLoaded or getAd for the ad itself.
        onLoadFinish.dispatch(AdLoadResult().also { it.code = code })
    }
}
