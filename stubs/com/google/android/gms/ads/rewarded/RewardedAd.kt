// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
// complete on the main looper with a plain ad built from the request; no network.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoads
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardedAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * The user watches the whole ad, earns one reward, then closes it.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        // Each call shows again and grants another reward. The SDK shows a rewarded ad once and
        // fails later shows through the callback.
        AdLoads.show(fullScreenContentCallback) { listener.onUserEarnedReward(RewardItem()) }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, unitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            AdLoads.load(unitId, { callback.onAdFailedToLoad(it) }) { callback.onAdLoaded(RewardedAd()) }
        }
    }
}
