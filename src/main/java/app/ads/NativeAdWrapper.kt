package app.ads

import com.google.android.gms.ads.nativead.NativeAd
import adlib.NativeAdData

/**
 * Exposes NativeAd fields as NativeAdData. store() always returns null and getMediaAspectRatio
 * always returns 0, and neither reads the ad.
 */
class NativeAdWrapper(private val nativeAd: NativeAd) : NativeAdData {

    override fun destroy() {
        nativeAd.destroy()
    }

    override fun advertiser() = nativeAd.advertiser
    override fun body() = nativeAd.body
    override fun callToAction() = nativeAd.callToAction
    override fun store(): String? = null
    override fun price() = nativeAd.price
    override fun title() = nativeAd.headline
    override fun starRating() = nativeAd.starRating
    fun getMediaAspectRatio() = 0
    override val icon: NativeAdData.NativeAdIcon
        get() = NativeAdIconWrapper(nativeAd.icon)

    override val nativeWrapper: NativeAd
        get() = nativeAd
}
