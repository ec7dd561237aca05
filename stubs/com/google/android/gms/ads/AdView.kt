// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
// complete on the main looper with a plain ad built from the request; no network.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.google.ads.mediation.admob.AdMobAdapter

class AdView(context: Context) : FrameLayout(context) {
    var adListener: AdListener? = null
    var responseInfo: ResponseInfo? = null
        private set
    private var adSize: AdSize? = null
    private var adUnitId = ""
    var isPaused = false
        private set

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun setAdUnitId(id: String) {
        adUnitId = id
    }

    fun loadAd(request: AdRequest) {
        // Only the size is checked here. The SDK's AdView also throws when no ad unit id was set
        // before loadAd.
        checkNotNull(adSize) { "The ad size must be set before loadAd" }
        AdLoads.load(adUnitId, { adListener?.onAdFailedToLoad(it) }) {
            removeAllViews()
            val ad = TextView(context)
            ad.text = AdLoads.headline(request)
            ad.setOnClickListener {
                adListener?.onAdClicked()
                adListener?.onAdOpened()
            }
            addView(ad)
            responseInfo = ResponseInfo(AdMobAdapter::class.java.name)
            adListener?.onAdLoaded()
            adListener?.onAdImpression()
        }
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun destroy() {
        removeAllViews()
        adListener = null
    }
}
