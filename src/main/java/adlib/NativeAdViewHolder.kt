/*
 * Exposes the views a native ad fills: required title, body, call-to-action, icon and rating,
 * optional badge, reviews, price and store.
 */
package adlib

import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

/**
 * The views a native ad is shown in. With [hasCustomRenderer], [renderCustom] draws the whole ad;
 * otherwise the caller fills the views, then [bindNativeAd] hands the ad to the network.
 */
interface NativeAdViewHolder {
    fun getView(): View
    fun hasCustomRenderer(): Boolean
    fun renderCustom(nativeAd: NativeAdData)
    fun bindNativeAd(nativeAd: NativeAdData)
    /**
     * Badge and reviews views may be absent from a layout, hence nullable.
     */
    fun badgeView(): TextView?
    fun titleView(): TextView
    fun bodyView(): TextView
    fun callToActionView(): TextView
    fun iconView(): ImageView
    fun ratingBar(): RatingBar
    fun reviewsView(): TextView?

    /**
     * Null where the layout has no price view.
     */
    fun priceView(): TextView? = null

    /**
     * Null where the layout has no store view.
     */
    fun storeView(): View? = null

    fun destroy()
}
