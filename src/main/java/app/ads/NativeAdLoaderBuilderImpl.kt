/*
 * Configures an AdMob AdLoader for native ads and hands out the built loader as an AdLoaderHandle.
 * setAdListener() and setLoaderListener() add to the same builder and return this for chaining, so
 * both should be called before build(). Each native ad that AdMob delivers is wrapped in
 * NativeAdWrapper and passed to the loader listener. General ad events go through
 * NativeAdListenerDelegate.
 */
package app.ads

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import adapi.AdEventListener
import adapi.AdLoaderHandle
import adapi.NativeAdLoaderBuilder
import adapi.NativeAdLoaderListener

class NativeAdLoaderBuilderImpl(context: Context, unitId: String) : NativeAdLoaderBuilder {
    private val adLoaderBuilder = AdLoader.Builder(context, unitId)

    private fun notifyNativeAdLoaded(onLoaderListener: NativeAdLoaderListener, nativeAd: NativeAd) {
        onLoaderListener.onNativeAdLoaded(NativeAdWrapper(nativeAd))
    }

    override fun setAdListener(adListener: AdEventListener): NativeAdLoaderBuilder {
        adLoaderBuilder.withAdListener(NativeAdListenerDelegate(adListener))
        return this
    }

    override fun setLoaderListener(onLoaderListener: NativeAdLoaderListener): NativeAdLoaderBuilder {
        adLoaderBuilder.forNativeAd { ad: NativeAd ->
            notifyNativeAdLoaded(onLoaderListener, ad)
        }
        // Asks for custom mute-this-ad support and puts the AdChoices icon in the top right
        // corner.
        val options = NativeAdOptions.Builder()
                .setRequestCustomMuteThisAd(true)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build()
        adLoaderBuilder.withNativeAdOptions(options)
        return this
    }

    override fun build(): AdLoaderHandle {
        val loader = adLoaderBuilder.build()
        return AdLoaderWrapper(loader)
    }

    class NativeAdListenerDelegate(private val delegate: AdEventListener): AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            // The reason is always empty here, unlike in the banner and interstitial wrappers.
            delegate.onAdFailedToLoad(error.code, "")
        }

        override fun onAdClicked() {
            delegate.onAdClicked()
        }

        override fun onAdClosed() {
            delegate.onAdClosed()
        }

        override fun onAdImpression() {
            delegate.onAdImpression()
        }

        override fun onAdLoaded() {
            delegate.onAdLoaded()
        }

        override fun onAdOpened() {
            delegate.onAdOpened()
        }
    }
}
