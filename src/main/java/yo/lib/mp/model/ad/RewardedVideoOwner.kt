/*
 * Serves as both the load listener and the show callback of one rewarded ad. load creates a fresh
 * ad from the factory and loads it, show plays it on an activity, and the callbacks re-send load
 * results, the reward and the close through the three signals.
 */
package yo.lib.mp.model.ad

import adapi.AdLoadResult
import adapi.RewardedAdCallback
import adapi.RewardedAdLoadListener
import adlib.RewardedAdHost
import advertising.RewardItemHolder
import android.app.Activity
import rs.lib.mp.event.Signal
import yo.lib.mp.model.YoModel

/**
 * Loads a rewarded video, shows it, and passes the reward on through [onReward].
 */
class RewardedVideoOwner(private val unitId: String) : RewardedAdLoadListener, RewardedAdCallback {
    val onLoadFinish = Signal<AdLoadResult>()
    val onReward = Signal<RewardItemHolder>()
    val onClosed = Signal<Any?>()
    private var ad: RewardedAdHost? = null

    fun isLoaded(): Boolean = ad?.isLoaded() == true

    fun load() {
        val advertising = YoAdvertisingAccess.getAdvertising()
        val builder = advertising.createRequestBuilder()
        // Only an explicit false turns personalization off; with no consent controller the request
        // stays personalized.
        if (YoModel.ad.gdprController?.isConsentGiven() == false) builder.addNonPersonalizedExtras()
        val ad = advertising.createRewardedAd(unitId)
        // Stored before loading, so the new ad replaces any earlier one and isLoaded asks the new
        // one.
        this.ad = ad
        ad.load(builder.build(), this)
    }

    fun show(activity: Activity) {
        // Throws IllegalStateException when load has never been called, or after dispose.
        checkNotNull(ad).show(activity, this)
    }

    fun dispose() {
        ad = null
    }

    override fun onRewardedAdLoaded() {
        // Success is a plain AdLoadResult with its code left as built; a failure sets the code.
        onLoadFinish.dispatch(AdLoadResult())
    }

    override fun onRewardedAdFailedToLoad(errorCode: Int) {
        onLoadFinish.dispatch(AdLoadResult().also { it.code = errorCode })
    }

    override fun onAdOpened() {
    }

    override fun onAdClosed() {
        onClosed.dispatch(null)
    }

    override fun onAdFailedToShow(errorCode: Int) {
        // A failed show still dispatches onClosed, so listeners hear a close whether or not the
        // video played.
        onClosed.dispatch(null)
    }

    override fun onUserEarnedReward(reward: RewardItemHolder) {
        onReward.dispatch(reward)
    }
}
