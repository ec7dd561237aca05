package app.ads

import com.google.android.gms.ads.nativead.NativeAd
import adlib.NativeAdData

/**
 * Exposes NativeAd fields as NativeAdData. getDomain always returns null and getMediaAspectRatio
 * always returns 0, and neither reads the ad.
 */
class NativeAdWrapper(private val nativeAd: NativeAd) : NativeAdData {

    override fun destroy() {
        nativeAd.destroy()
    }

    override fun getAdvertiser2() = nativeAd.advertiser
    override fun getBody2() = nativeAd.body
    override fun getCallToAction2() = nativeAd.callToAction
    override fun getDomain(): String? = null
    override fun getPrice2() = nativeAd.price
    override fun getHeadline2() = nativeAd.headline
    override fun getStarRating2() = nativeAd.starRating
    override fun getMediaAspectRatio() = 0
    override fun getIcon(): NativeAdData.NativeAdIcon {
        return NativeAdIconWrapper(nativeAd.icon)
    }

    override fun getNativeAd(): NativeAd {
        return nativeAd
    }
}
