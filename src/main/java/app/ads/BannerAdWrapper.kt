/*
 * Wraps an AdMob AdView as an AdViewBase banner. The base is given the label huawei when the store
 * is Huawei and admob otherwise. Callers configure size, unit id and listener, then call loadAd().
 * AdMob load and click events reach the AdEventListener through BannerAdListener, which turns
 * known error codes into short reasons.
 */
package app.ads

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import adapi.AdEventListener
import adapi.AdRequestHolder
import adapi.AdSizeHolder
import adlib.AdViewBase
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel

class BannerAdWrapper(private val context: Context)
    : AdViewBase(
    if (YoModel.store == Store.HUAWEI)
        "huawei"
    else "admob") {
    private val adView = AdView(context)
    private var adSize: AdSizeHolder? = null
    private var visible = true

    @SuppressLint("MissingPermission")
    override fun loadAd(request: AdRequestHolder) {
        adView.loadAd(request.getAdRequest() as AdRequest)
    }

    override fun setAdSize(size: AdSizeHolder?) {
        // A null size throws IllegalStateException. The holder must carry an AdMob AdSize, or the
        // cast fails.
        checkNotNull(size)
        adSize = size
        adView.setAdSize(size.getPlatformSize() as AdSize)
    }

    override fun setAdUnitId(value: String) {
        adView.setAdUnitId(value)
    }

    override fun setVisible(value: Boolean) {
        // Skips the view update when the state does not change. INVISIBLE keeps the banner's
        // layout space.
        if (visible == value) return
        visible = value
        adView.visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

    override fun destroy() {
        adView.destroy()
    }

    override fun mediationAdapter(): String? {
        // Null until the AdView has a response.
        return adView.responseInfo?.mediationAdapterClassName
    }

    override fun pause() {
        adView.pause()
    }

    override fun resume() {
        adView.resume()
    }

    override fun setAdListener(adListener: AdEventListener?) {
        // A null listener is ignored and leaves any earlier listener attached.
        if (adListener == null) return
        adView.adListener = BannerAdListener(adListener)
    }

    fun setViewId(id: Int) {
        adView.id = id
    }

    override fun getView() = adView

    /**
     * Forwards every AdMob banner event to the delegate unchanged, apart from adding the reason
     * text on failure.
     */
    class BannerAdListener(private val delegate: AdEventListener): AdListener() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            // Codes outside the four known ones give an empty reason; for example, the no-fill
            // code gives No fill.
            val reason = when (adError.code) {
                AdRequest.ERROR_CODE_INTERNAL_ERROR -> "Internal error"
                AdRequest.ERROR_CODE_INVALID_REQUEST -> "Invalid request"
                AdRequest.ERROR_CODE_NETWORK_ERROR -> "Network Error"
                AdRequest.ERROR_CODE_NO_FILL -> "No fill"
                else -> ""
            }
            delegate.onAdFailedToLoad(adError.code, reason)
        }

        override fun onAdClicked() {
            delegate.onAdClicked()
        }

        override fun onAdClosed() {
            delegate.onAdClosed()
        }

        override fun onAdImpression() {
            delegate.onAdImpression()
        }

        override fun onAdLoaded() {
            delegate.onAdLoaded()
        }

        override fun onAdOpened() {
            delegate.onAdOpened()
        }
    }

}
