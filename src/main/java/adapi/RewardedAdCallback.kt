/*
 * Show-time callbacks: open, close, show failure with a code, and granted reward.
 */
package adapi

import advertising.RewardItemHolder

/**
 * Hears a rewarded ad while it is shown.
 */
interface RewardedAdCallback {
    fun onAdOpened()
    fun onAdClosed()
    fun onAdFailedToShow(errorCode: Int)
    fun onUserEarnedReward(reward: RewardItemHolder)
}
