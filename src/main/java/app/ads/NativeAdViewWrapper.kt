/*
 * Exposes an AdMob NativeAdView through NativeAdViewHolder. On construction it looks up the child
 * views by ViewIds and registers them as the ad's asset views. bindNativeAd() then attaches an
 * AdMob native ad, and the typed accessors return those registered views for the caller to fill.
 * Custom rendering is not offered.
 */
package app.ads

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import common.NotSupportedException
import reporting.ErrorReporter
import adlayout.ViewIds
import adlib.NativeAdData
import adlib.NativeAdViewHolder

class NativeAdViewWrapper(private val nativeAdView: NativeAdView) : NativeAdViewHolder {
    private var ready = false

    init {
        // Registering asset views lets the SDK attribute clicks and impressions to them. A missing
        // id leaves that slot null.
        nativeAdView.apply {
            advertiserView = findViewById(ViewIds.advertiser)
            mediaView = findViewById(ViewIds.media)
            priceView = findViewById(ViewIds.price)
            starRatingView = findViewById(ViewIds.starRating)
            iconView = findViewById(ViewIds.icon)
            callToActionView = findViewById(ViewIds.callToAction)
            bodyView = findViewById(ViewIds.body)
            headlineView = findViewById(ViewIds.headline)
        }
    }

    override fun bindNativeAd(nativeAd: NativeAdData) {
        val ad = nativeAd.nativeWrapper
        // Data from another network is reported and not bound, which leaves the view without an
        // ad.
        if (ad !is NativeAd) {
            ErrorReporter.report(IllegalStateException("Native ad mismatch. Probably myTarget/AdMob switch"))
            return
        }
        nativeAdView.setNativeAd(ad)
    }

    override fun renderCustom(nativeAd: NativeAdData) {
        throw NotSupportedException()
    }

    override fun destroy() {
        nativeAdView.destroy()
    }

    fun getAdvertiserView(): View {
        return checkNotNull(nativeAdView.advertiserView)
    }

    override fun badgeView(): TextView {
        // Looked up directly; this view is not registered with the ad.
        return nativeAdView.findViewById(ViewIds.attribution)
    }

    override fun bodyView(): TextView {
        // Throws if the registered view is missing or of another type. The same holds for the
        // other casting accessors.
        return nativeAdView.bodyView as TextView
    }

    override fun callToActionView(): Button {
        return nativeAdView.callToActionView as Button
    }

    override fun titleView(): TextView {
        return nativeAdView.headlineView as TextView
    }

    override fun iconView(): ImageView {
        return nativeAdView.iconView as ImageView
    }

    override fun priceView(): TextView {
        return nativeAdView.priceView as TextView
    }

    override fun ratingBar(): RatingBar {
        return nativeAdView.starRatingView as RatingBar
    }

    override fun reviewsView(): TextView? {
        return null
    }

    override fun getView(): View {
        return nativeAdView
    }

    override fun hasCustomRenderer(): Boolean {
        // This class only ever sets ready to false, so this returns false.
        return ready
    }

}
