package app.ads

import adhost.NativeAdData
import adhost.NativeAdViewHolder
import adui.ViewIds
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import app.ads.MyTargetNativeAd.NativeWrapper
import applog.ErrorReporter
import s1.c_2

class NativeAdViewBinder(private val view: View) : NativeAdViewHolder {
    private var nativeAd: NativeAdData? = null

    override val ageView: TextView?
        get() = null

    override val mediaView: View?
        get() = null

    /**
     * Only a c_2 view counts as custom and receives the banner in bindNativeAd.
     */
    override val isCustomView: Boolean
        get() = view is c_2

    override val sponsoredView: TextView?
        get() = view.findViewById<TextView>(ViewIds.VIEW_ADS_FOOTER_SPONSORED)

    override val ratingBarView: RatingBar
        get() = view.findViewById<RatingBar>(ViewIds.VIEW_ADS_RATING_BAR)

    override val ctaButton: Button
        get() = view.findViewById<Button>(ViewIds.VIEW_ADS_CTA)

    override val votesView: TextView
        get() = view.findViewById<TextView>(ViewIds.VIEW_ADS_VOTES)

    override val descriptionView: TextView
        get() = view.findViewById<TextView>(ViewIds.VIEW_ADS_DESCRIPTION)

    override val titleView: TextView
        get() = view.findViewById<TextView>(ViewIds.VIEW_ADS_TITLE)

    override fun getView(): View {
        return view
    }

    override fun getIconView(): ImageView {
        return view.findViewById<ImageView>(ViewIds.VIEW_ADS_ICON)
    }

    override fun registerView(nativeAd: NativeAdData) {
        // An ad with another wrapper type is reported and left unregistered, so a later destroy()
        // has nothing to release.
        if (nativeAd.nativeWrapper !is NativeWrapper) {
            ErrorReporter.reportExceptionSafe(IllegalStateException("Native ad mismatch. Probably myTarget/AdMob switch"))
            return
        }
        this.nativeAd = nativeAd
        val wrapper = nativeAd.nativeWrapper as NativeWrapper
        wrapper.getAd().o(getView())
    }

    override fun bindNativeAd(nativeAd: NativeAdData) {
        // Expects a NativeWrapper; any other wrapper type throws ClassCastException here.
        val wrapper = nativeAd.nativeWrapper as NativeWrapper
        if (view is c_2) {
            (view as c_2).setupView(wrapper.getBanner())
        }
    }

    override fun destroy() {
        (nativeAd?.nativeWrapper as NativeWrapper?)?.let {
            it.getAd().i()
        }
        // Cleared so that a repeated destroy() does nothing.
        nativeAd = null
    }
}
