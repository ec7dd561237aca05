/*
 * Loads and shows one AdMob app-open ad at a time. load() marks the wrapper as loading, requests a
 * portrait ad for the current unit id and, on success, keeps the ad and its load time. show() then
 * attaches full-screen callbacks and displays the ad. Dismissal drops the ad and clears the loaded
 * flag, so each shown ad needs a new load() before the next show(). Results reach the caller only
 * through the load and show callbacks passed in.
 */
package app.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import core.TaskDispatcher
import adapi.AdRequestHolder
import adlib.AppOpenAdHost
import adlib.AppOpenAdHost.AppOpenAdLoadCallback
import adlib.AppOpenAdHost.AppOpenAdShowCallback

class AppOpenAdWrapper(private val context: Context) : AppOpenAdHost {
    /**
     * Empty until setAdUnitId() is called. load() reads it at request time, so set it first.
     */
    private var adUnitId: String = ""

    private var loaded = false
    private var loading = false
    private var appOpenAd: AppOpenAd? = null
    private var showing = false
    private var loadTime: Long = 0

    override fun isLoaded(): Boolean {
        return loaded
    }

    override fun show(activity: Activity, callback: AppOpenAdShowCallback) {
        // Throws IllegalStateException when no ad is held, for example before a successful load or
        // after the last ad was dismissed.
        val appOpenAd = appOpenAd ?: throw IllegalStateException("nativeAd is null")
        appOpenAd.fullScreenContentCallback = object : FullScreenContentCallback(){
            override fun onAdDismissedFullScreenContent() {
                setAppOpenAd(null)
                setShowing(false)
                setLoaded(false)
                callback.onAdClosed()
            }

            // Only reports the code; the ad and the loaded flag are kept.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                callback.onFailedToShow(adError.code)
            }

            override fun onAdShowedFullScreenContent() {
                setShowing(true)
                callback.onAdOpened()
            }
        }
        appOpenAd.show(activity)
    }

    override fun setAdUnitId(id: String) {
        adUnitId = id
    }

    override fun load(request: AdRequestHolder, callback: AppOpenAdLoadCallback) {
        setLoading(true)
        // Cleared up front so isLoaded() is false while the request is pending.
        setLoaded(false)
        val nativeCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                setLoading(false)
                setLoaded(true)
                setAppOpenAd(ad)
                setLoadTime(TaskDispatcher.currentTimeMillis())
                callback.onAdLoaded()
            }

            override fun onAdFailedToLoad(nativeError: LoadAdError) {
                setLoading(false)
                setLoaded(false)
                callback.onAdFailedToLoad(nativeError.code)
            }
        }
        AppOpenAd.load(context, getAdUnitId(), request.getAdRequest() as AdRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, nativeCallback)
    }

    private fun setLoadTime(loadTime: Long) {
        this.loadTime = loadTime
    }

    private fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }
    private fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    private fun setAppOpenAd(appOpenAd: AppOpenAd?) {
        this.appOpenAd = appOpenAd
    }

    private fun setShowing(showing: Boolean) {
        this.showing = showing
    }

    fun getAdUnitId(): String {
        return adUnitId
    }

}
