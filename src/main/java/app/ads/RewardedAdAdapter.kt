/*
 * Implements RewardedAdHost on top of j1.g_2, for an integer placement id. Each load creates a
 * fresh instance and registers a listener, then calls g(). The listener updates loaded and
 * rewardedAd and forwards events either to the load listener or to the callback stored by show.
 * show requires a successful earlier load: checkNotNull throws IllegalStateException while
 * rewardedAd is null.
 */
package app.ads

import adapi.AdRequestHolder
import adapi.RewardedAdCallback
import adapi.RewardedAdLoadListener
import adlib.RewardedAdHost
import android.app.Activity
import core.AppContextHolder

class RewardedAdAdapter(private val placementId: Int) : RewardedAdHost {
    /**
     * Every listener branch that changes loaded also sets rewardedAd to match: true with the
     * instance, or false with null.
     */
    private var loaded = false
    private var rewardedAd: j1.g_2? = null
    private lateinit var rewardedAdCallback: RewardedAdCallback

    override fun isLoaded(): Boolean {
        return loaded
    }

    override fun show(activity: Activity, callback: RewardedAdCallback) {
        val ad = checkNotNull(rewardedAd)
        rewardedAdCallback = callback
        ad.k()
    }

    override fun load(request: AdRequestHolder, callback: RewardedAdLoadListener) {
        val newAd = j1.g_2(placementId, AppContextHolder.getContext())
        newAd.n(object : j1.g_2.c_2 {
            override fun a(reward: j1.f_2, ad: j1.g_2) {
                rewardedAdCallback.onUserEarnedReward(MyTargetRewardWrapper(reward))
            }

            // The failure reason string is dropped, and the load listener always receives error
            // code 0.
            override fun b(reason: String, ad: j1.g_2) {
                loaded = false
                rewardedAd = null
                callback.onRewardedAdFailedToLoad(0)
            }

            override fun c(ad: j1.g_2) {
                loaded = true
                rewardedAd = ad
                callback.onRewardedAdLoaded()
            }

            // Clearing the state here and in e means isLoaded returns false after showing, so a
            // new load is needed before the next show.
            override fun d(ad: j1.g_2) {
                loaded = false
                rewardedAd = null
                rewardedAdCallback.onAdOpened()
            }

            override fun e(ad: j1.g_2) {
                loaded = false
                rewardedAd = null
                rewardedAdCallback.onAdClosed()
            }

            override fun f(ad: j1.g_2) {
            }

        })
        newAd.g()
    }
}
