/*
 * Builds handles that load native ads through one c_2 loader created for the given slot id.
 * setLoaderListener installs the adapter that turns c_2.c_3 callbacks into a MyTargetNativeAd for
 * the loader listener and into AdEventListener events. The loading flag is shared by every handle
 * built here.
 */
package app.ads

import adapi.AdEventListener
import adapi.AdLoaderHandle
import adapi.AdRequestHolder
import adapi.NativeAdLoaderBuilder
import adapi.NativeAdLoaderListener
import android.content.Context
import app.ads.MyTargetNativeAd.NativeWrapper
import p1.c_2
import q1.b_2

class MyTargetNativeAdLoader(context: Context, slotId: Int) : NativeAdLoaderBuilder {
    private val loader = c_2(slotId, context)
    private var adListener: AdEventListener? = null
    /**
     * Set by load and cleared only by the loaded and failed callbacks.
     */
    private var loading = false

    override fun setAdListener(adListener: AdEventListener): NativeAdLoaderBuilder {
        this.adListener = adListener
        return this
    }

    override fun setLoaderListener(onLoaderListener: NativeAdLoaderListener): NativeAdLoaderBuilder {
        loader.u(LoaderListenerAdapter(onLoaderListener, this))
        return this
    }

    override fun build(): AdLoaderHandle {
        return object : AdLoaderHandle {
            override fun load(request: AdRequestHolder) {
                loading = true
                loader.m()
            }

            override fun isLoading(): Boolean = loading
        }
    }

    private class LoaderListenerAdapter(
        private val onLoaderListener: NativeAdLoaderListener,
        private val adLoader: MyTargetNativeAdLoader
    ) : c_2.c_3 {
        override fun e(banner: b_2, ad: c_2) {
            val nativeAd = MyTargetNativeAd(NativeWrapper(ad, banner))
            onLoaderListener.onNativeAdLoaded(nativeAd)
            // The loader listener already has the ad before loading is cleared and the ad listener
            // hears onAdLoaded.
            adLoader.loading = false
            adLoader.adListener?.onAdLoaded()
        }

        override fun c(ad: c_2) {
        }

        /**
         * One callback produces two events, onAdOpened then onAdImpression.
         */
        override fun d(ad: c_2) {
            with(adLoader) {
                adListener?.onAdOpened()
                adListener?.onAdImpression()
            }
        }

        override fun g(ad: c_2) {}

        override fun a(ad: c_2) {
            adLoader.adListener?.onAdClicked()
        }

        override fun i(ad: c_2) {}

        /**
         * Failures carry code 0, while the banner adapter uses 1.
         */
        override fun h(reason: String, ad: c_2) {
            adLoader.loading = false
            adLoader.adListener?.onAdFailedToLoad(0, reason)
        }
    }
}
