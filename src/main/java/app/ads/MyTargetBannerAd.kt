/*
 * Adapts one MyTargetView banner to the app's AdViewBase contract, so shared ad code can size,
 * load, show, hide and destroy it. Slot id, size, listener and visibility set on this wrapper are
 * forwarded to the single MyTargetView it owns, and loadAd only calls h() on that view. View
 * callbacks reach the app through BannerListenerAdapter, which turns them into AdEventListener
 * calls.
 */
package app.ads

import adapi.AdEventListener
import adapi.AdRequestHolder
import adapi.AdSizeHolder
import adlib.AdViewBase
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.my.target.ads.MyTargetView

class MyTargetBannerAd(private val appContext: Context) : AdViewBase("myTarget") {

    private val adView = MyTargetView(appContext)

    private var adSize: AdSizeHolder? = null
    private var visible = true

    override fun setAdSize(adSize: AdSizeHolder?) {
        // A null size fails at once with IllegalStateException, and the held size must wrap a
        // MyTargetView.AdSize or the cast below throws ClassCastException.
        this.adSize = checkNotNull(adSize)
        adView.setAdSize(adSize.getPlatformSize() as MyTargetView.AdSize)
    }

    @SuppressLint("MissingPermission")
    override fun loadAd(request: AdRequestHolder) {
        adView.h()
    }

    fun setId(id: Int) {
        adView.id = id
    }

    override fun getView(): View {
        return adView
    }

    override fun setAdListener(listener: AdEventListener?) {
        if (listener != null) {
            adView.listener = BannerListenerAdapter(listener)
        } else {
            adView.listener = null
        }
    }

    override fun setAdUnitId(slotId: String) {
        // The slot id must be a decimal string; anything else throws NumberFormatException.
        adView.slotId = slotId.toInt()
    }

    fun getSlotId(): String? {
        return null
    }

    override fun setVisible(isVisible: Boolean) {
        // Repeated calls with the same value are skipped; since the field starts true, a first
        // show does nothing while a first hide is applied. INVISIBLE keeps the banner's layout
        // space.
        if (visible == isVisible) return
        visible = isVisible
        adView.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun pause() {
        /* stub */
    }

    override fun resume() {
        /* stub */
    }

    override fun destroy() {
        adView.c()
    }

    class BannerListenerAdapter(private val listener: AdEventListener) : MyTargetView.b_2 {
        override fun a(reason: String, myTargetView: MyTargetView) {
            // Failures carry error code 1 plus the view's reason string.
            listener.onAdFailedToLoad(1, reason)
        }

        override fun b(myTargetView: MyTargetView) {
            listener.onAdClicked()
        }

        override fun c(myTargetView: MyTargetView) {
            listener.onAdLoaded()
        }

        override fun d(myTargetView: MyTargetView) {
            listener.onAdOpened()
        }
    }
}
