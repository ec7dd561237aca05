package app.ads

import adhost.NativeAdData
import appcore.AppContextHolder
import p1.c_2
import q1.b_2

class MyTargetNativeAd(private val wrapper: NativeWrapper) : NativeAdData {
    /**
     * Sponsor and advertising label are always null.
     */
    override val sponsor: String?
        get() = null

    override val advertisingLabel: String?
        get() = null

    override val callToAction: String
        get() = banner.i

    override val title: String
        get() = banner.e

    override val description: String
        get() = banner.f

    override val domain: String
        get() = banner.g

    override val rating: Double
        get() = banner.b.toDouble()

    override val votes: Int
        get() = banner.c

    /**
     * A new icon provider is created on each access, using AppContextHolder's context.
     */
    override val icon: NativeAdData.NativeAdIcon
        get() = NativeIconDrawableProvider(
            AppContextHolder.get(),
            banner.l
        )

    override val nativeWrapper: NativeWrapper
        get() = wrapper

    override fun destroy() {
    }

    /**
     * Text fields read through the wrapped banner on every access, so nothing is cached here.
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
