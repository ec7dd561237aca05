/*
 * Adapts an AdMob image to the icon type; a missing image gives a null drawable.
 */
package app.ads

import adlib.NativeAdData
import android.graphics.drawable.Drawable
import com.google.android.gms.ads.nativead.NativeAd

/**
 * An AdMob native ad's icon; null when the ad has none.
 */
class NativeAdIconWrapper(private val image: NativeAd.Image?) : NativeAdData.NativeAdIcon {
    override val drawable: Drawable?
        get() = image?.drawable
}
