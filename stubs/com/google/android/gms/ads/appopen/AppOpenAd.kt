// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
// complete on the main looper with a plain ad built from the request; no network.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoads
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class AppOpenAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        // The same ad shows again on every call. The SDK shows an ad once and reports any later
        // show through onAdFailedToShowFullScreenContent.
        AdLoads.show(fullScreenContentCallback) {}
    }

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(error: LoadAdError) {}
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        @JvmStatic
        fun load(context: Context, unitId: String, request: AdRequest, orientation: Int, callback: AppOpenAdLoadCallback) {
            AdLoads.load(unitId, { callback.onAdFailedToLoad(it) }) { callback.onAdLoaded(AppOpenAd()) }
        }
    }
}
