// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
// complete on the main looper with a plain ad built from the request; no network.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * The root of a native ad layout: the ad's asset views are registered here.
 */
class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var advertiserView: View? = null
    var mediaView: MediaView? = null
    var priceView: View? = null
    var starRatingView: View? = null
    var iconView: View? = null
    var callToActionView: View? = null
    var bodyView: View? = null
    var headlineView: View? = null
    var nativeAd: NativeAd? = null
        private set

    /**
     * Only stores the ad. The SDK's view also binds the registered asset views, so taps and
     * impressions are tracked.
     */
    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
    }

    fun destroy() {
        nativeAd?.destroy()
        nativeAd = null
    }
}
