// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
// complete on the main looper with a plain ad built from the request; no network.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable

class NativeAd(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String?,
    val price: String?,
    val starRating: Double?,
    val icon: Image?
) {
    var isDestroyed = false
        private set

    fun destroy() {
        isDestroyed = true
    }

    abstract class Image {
        abstract val drawable: Drawable?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}
