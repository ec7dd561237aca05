/*
 * Reports whether a rewarded ad load succeeded, with a code otherwise.
 */
package adapi

interface RewardedAdLoadListener {
    fun onRewardedAdLoaded()
    fun onRewardedAdFailedToLoad(errorCode: Int)
}
