// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
// complete on the main looper with a plain ad built from the request; no network.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoads
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        // Every call shows the ad again. The SDK shows it once and reports later shows as failed
        // to show.
        AdLoads.show(fullScreenContentCallback) {}
    }

    companion object {
        @JvmStatic
        fun load(context: Context, unitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            AdLoads.load(unitId, { callback.onAdFailedToLoad(it) }) { callback.onAdLoaded(InterstitialAd()) }
        }
    }
}
