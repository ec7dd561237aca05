/*
 * Exposes a loaded native ad's fields through NativeAdData by reading them from the banner held in
 * its NativeWrapper. Nothing is cached: each getter reads the wrapper again, and each icon read
 * builds a new provider from the app context.
 */
package app.ads

import adlib.NativeAdData
import core.AppContextHolder
import p1.c_2
import q1.b_2

class MyTargetNativeAd(private val wrapper: NativeWrapper) : NativeAdData {
    override fun advertiser(): String? = null

    val advertisingLabel: String?
        get() = null

    override fun callToAction(): String = banner.i

    override fun title(): String = banner.e

    override fun body(): String = banner.f

    override fun store(): String = banner.g

    override fun starRating(): Double = banner.b.toDouble()

    override fun reviewCount(): Int = banner.c

    override val icon: NativeAdData.NativeAdIcon
        get() = NativeIconDrawableProvider(
            AppContextHolder.getContext(),
            banner.l
        )

    override val nativeWrapper: NativeWrapper
        get() = wrapper

    override fun destroy() {
    }

    /**
     * The text, rating, review and icon getters all read through this property.
     */
    val banner: b_2
        get() = nativeWrapper.getBanner()

    class NativeWrapper(private val ad: c_2, private val banner: b_2) {
        fun getAd(): c_2 {
            return ad
        }

        fun getBanner(): b_2 {
            return banner
        }
    }
}
