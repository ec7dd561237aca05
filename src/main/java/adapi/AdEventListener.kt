/*
 * Callbacks along one ad's life, from load to close; implementers override only the events they
 * use.
 */
package adapi

/**
 * Hears what happens to an ad. Each event does nothing unless overridden.
 */
interface AdEventListener {
    fun onAdLoaded() {}
    fun onAdFailedToLoad(errorCode: Int, internalMessage: String) {}
    fun onAdClicked() {}
    fun onAdClosed() {}
    fun onAdImpression() {}
    fun onAdOpened() {}
    fun onAdLeftApplication() {}
}
