/*
 * Loads and shows AdMob rewarded ads for a fixed unit id. load() requests an ad with the
 * application context and stores it on success. show() attaches full-screen callbacks, shows the
 * ad and forwards any earned reward as a RewardItemWrapper. The stored ad and the loaded flag are
 * cleared once the ad shows, fails to show or is dismissed, so each ad is shown at most once and
 * needs a new load().
 */
package app.ads

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import core.AppContextHolder
import core.Log2
import adapi.AdRequestHolder
import adapi.RewardedAdCallback
import adapi.RewardedAdLoadListener
import adlib.RewardedAdHost

class RewardedAdWrapper(private val adUnitId: String) : RewardedAdHost {
    private var rewardedAd: RewardedAd? = null
    private var loaded = false

    override fun isLoaded(): Boolean {
        return loaded
    }

    override fun show(activity: Activity, callback: RewardedAdCallback) {
        // Throws IllegalStateException when no ad is stored, including after a show has begun.
        val ad = checkNotNull(rewardedAd)
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log2.log("onAdFailedToShowFullScreenContent(), adError=$adError")
                setLoaded(false)
                setRewardedAd(null)
                callback.onAdFailedToShow(adError.code)
            }

            override fun onAdDismissedFullScreenContent() {
                setLoaded(false)
                setRewardedAd(null)
                callback.onAdClosed()
            }

            override fun onAdShowedFullScreenContent() {
                // Cleared as soon as the ad opens, so isLoaded() is false during playback.
                setLoaded(false)
                setRewardedAd(null)
                callback.onAdOpened()
            }
        }

        // Rewards go to the callback passed to this show() call.
        ad.show(
            activity
        ) { item -> notifyReward(callback, item) }
    }

    private fun notifyReward(callback: RewardedAdCallback, rewardItem: RewardItem) {
        callback.onUserEarnedReward(RewardItemWrapper(rewardItem))
    }

    override fun load(request: AdRequestHolder, callback: RewardedAdLoadListener) {
        val context = AppContextHolder.getContext()
        RewardedAd.load(
            context,
            adUnitId,
            request.getAdRequest() as AdRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    setLoaded(true)
                    setRewardedAd(ad)
                    callback.onRewardedAdLoaded()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // A failed load also drops any ad kept from an earlier load.
                    setLoaded(false)
                    setRewardedAd(null)
                    callback.onRewardedAdFailedToLoad(adError.code)
                }
            })
    }

    private fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    private fun setRewardedAd(rewardedAd: RewardedAd?) {
        this.rewardedAd = rewardedAd
    }

}
