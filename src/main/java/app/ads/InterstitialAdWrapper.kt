/*
 * Loads and shows AdMob interstitials for a fixed unit id and reports events to an optional
 * AdEventListener. load() sets loading and asks AdMob with the application context. The load
 * callback routes to onLoaded() or onLoadFailed(), which clear loading and notify the listener.
 * show() requires a loaded ad; once that ad appears on screen, the stored ad and the loaded flag
 * are cleared, so the next show needs another load(). Events arrive only while a listener is set,
 * and with none they are dropped.
 */
package app.ads

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import core.AppContextHolder
import core.Log2
import adapi.AdEventListener
import adapi.AdRequestHolder
import adlib.InterstitialAdHost

class InterstitialAdWrapper(private val adUnitId: String) : InterstitialAdHost {
    private var listener: AdEventListener? = null

    private var interstitialAd: InterstitialAd? = null
    private var loading = false
    private var loaded = false

    override fun isLoaded(): Boolean {
        return loaded
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun load(request: AdRequestHolder) {
        loading = true
        val context = AppContextHolder.getContext()
        InterstitialAd.load(
            context,
            adUnitId,
            request.getAdRequest() as AdRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    onLoaded(ad)
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    onLoadFailed(error)
                }
            })
    }

    fun onLoadFailed(adError: LoadAdError) {
        loading = false
        // Known codes map to short text; for example, the network error code gives Network Error.
        // Other codes give an empty string.
        val reason = when (adError.code) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> "Internal error"
            AdRequest.ERROR_CODE_INVALID_REQUEST -> "Invalid request"
            AdRequest.ERROR_CODE_NETWORK_ERROR -> "Network Error"
            AdRequest.ERROR_CODE_NO_FILL -> "No fill"
            else -> ""
        }
        listener?.onAdFailedToLoad(adError.code, reason)
    }

    fun onLoaded(ad: InterstitialAd) {
        loading = false
        loaded = true
        interstitialAd = ad
        listener?.onAdLoaded()
    }

    override fun show(activity: Activity) {
        // Throws IllegalStateException if no ad is held.
        val ad = checkNotNull(interstitialAd)
        ad.fullScreenContentCallback = object  : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Only logged. The listener hears nothing, and the ad stays stored.
                Log2.log("onAdFailedToShowFullScreenContent(), adError=$adError")
            }

            override fun onAdDismissedFullScreenContent() {
                listener?.onAdClosed()
                // Uses the local ad because the field was already cleared when the ad showed.
                ad.fullScreenContentCallback = null
            }

            override fun onAdShowedFullScreenContent() {
                listener?.onAdOpened()
                // Cleared on show, so isLoaded() is false while the ad is on screen.
                setInterstitialAd(null)
                setLoaded(false)
            }

            override fun onAdImpression() {
                listener?.onAdImpression()
            }
        }
        ad.show(activity)
    }

    override fun setListener(listener: AdEventListener?) {
        this.listener = listener
    }

    fun getListener(): AdEventListener? {
        return listener
    }

    private fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }
    private fun setInterstitialAd(interstitialAd: InterstitialAd?) {
        this.interstitialAd = interstitialAd
    }

}
