// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
// complete on the main looper with a plain ad built from the request; no network.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(
    private val unitId: String,
    private val onLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {
    var isLoading = false
        private set

    fun loadAd(request: AdRequest) {
        isLoading = true
        AdLoads.load(unitId, {
            isLoading = false
            adListener?.onAdFailedToLoad(it)
        }) {
            isLoading = false
            // Every native ad here has the same body, button, advertiser and 4.5 rating, unlike
            // served SDK ads.
            onLoaded?.onNativeAdLoaded(NativeAd(AdLoads.headline(request), "An ad for $unitId", "Open", "Advertiser", null, 4.5, null))
            adListener?.onAdLoaded()
        }
    }

    class Builder(context: Context, private val unitId: String) {
        private var onLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder {
            onLoaded = listener
            return this
        }

        fun withAdListener(listener: AdListener): Builder {
            adListener = listener
            return this
        }

        /**
         * Options are ignored here, while the SDK applies them to the ads it loads.
         */
        fun withNativeAdOptions(options: NativeAdOptions): Builder = this

        fun build(): AdLoader = AdLoader(unitId, onLoaded, adListener)
    }
}
