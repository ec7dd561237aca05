// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
// complete on the main looper with a plain ad built from the request; no network.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdImpression() {}
    open fun onAdOpened() {}
}
