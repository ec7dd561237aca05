/*
 * Connects a MyTarget native ad to a layout, finding its parts by ViewIds and passing the root
 * view to the ad's p1.c_2 object. bindNativeAd stores the ad that destroy later releases.
 * renderCustom only acts when the root view is itself an s1.c_2. Each view getter calls
 * findViewById again.
 */
package app.ads

import adlayout.ViewIds
import adlib.NativeAdData
import adlib.NativeAdViewHolder
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import app.ads.MyTargetNativeAd.NativeWrapper
import reporting.ErrorReporter
import s1.c_2

class NativeAdViewBinder(private val view: View) : NativeAdViewHolder {
    private var nativeAd: NativeAdData? = null

    val ageView: TextView?
        get() = null

    val mediaView: View?
        get() = null

    /**
     * True only when the root view is an s1.c_2, the same check renderCustom makes.
     */
    override fun hasCustomRenderer(): Boolean = view is c_2

    override fun badgeView(): TextView? = view.findViewById<TextView>(ViewIds.VIEW_ADS_FOOTER_SPONSORED)

    /**
     * These getters are declared non-null, unlike badgeView, so calling one on a layout missing
     * its id throws NullPointerException.
     */
    override fun ratingBar(): RatingBar = view.findViewById<RatingBar>(ViewIds.VIEW_ADS_RATING_BAR)

    override fun callToActionView(): Button = view.findViewById<Button>(ViewIds.VIEW_ADS_CTA)

    override fun reviewsView(): TextView = view.findViewById<TextView>(ViewIds.VIEW_ADS_VOTES)

    override fun bodyView(): TextView = view.findViewById<TextView>(ViewIds.VIEW_ADS_DESCRIPTION)

    override fun titleView(): TextView = view.findViewById<TextView>(ViewIds.VIEW_ADS_TITLE)

    override fun getView(): View {
        return view
    }

    override fun iconView(): ImageView {
        return view.findViewById<ImageView>(ViewIds.VIEW_ADS_ICON)
    }

    override fun bindNativeAd(nativeAd: NativeAdData) {
        // An ad from another network is reported and left unbound, so any earlier ad stays stored
        // for destroy.
        if (nativeAd.nativeWrapper !is NativeWrapper) {
            ErrorReporter.report(IllegalStateException("Native ad mismatch. Probably myTarget/AdMob switch"))
            return
        }
        this.nativeAd = nativeAd
        val wrapper = nativeAd.nativeWrapper as NativeWrapper
        // The whole root view, not the individual parts, is passed to the ad's o().
        wrapper.getAd().o(getView())
    }

    override fun renderCustom(nativeAd: NativeAdData) {
        // There is no type check here, so an ad without a NativeWrapper throws ClassCastException.
        val wrapper = nativeAd.nativeWrapper as NativeWrapper
        if (view is c_2) {
            view.setupView(wrapper.getBanner())
        }
    }

    override fun destroy() {
        (nativeAd?.nativeWrapper as NativeWrapper?)?.let {
            it.getAd().i()
        }
        nativeAd = null
    }
}
