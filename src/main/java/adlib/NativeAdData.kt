/*
 * Exposes a loaded native ad's text, rating, store and icon; optional assets default to null or 0
 * so networks override only what they supply.
 */
package adlib

import android.graphics.drawable.Drawable

/**
 * A loaded native ad's assets. [nativeWrapper] is the network's own ad object.
 */
interface NativeAdData {
    val nativeWrapper: Any?
    val icon: NativeAdIcon?

    fun advertiser(): String?
    fun title(): String?
    fun body(): String?
    fun callToAction(): String?
    fun starRating(): Double?
    fun store(): String?

    /**
     * Null where the network gives no price.
     */
    fun price(): String? = null

    /**
     * 0 where the network gives no review count.
     */
    fun reviewCount(): Int = 0

    fun destroy()

    interface NativeAdIcon {
        val drawable: Drawable?
    }
}
