/*
 * Supplies a native ad's icon, building a new BitmapDrawable from imageData.h() on each read, or
 * null when either is null.
 */
package app.ads

import adlib.NativeAdData
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

class NativeIconDrawableProvider(private val context: Context, private val imageData: m1.b_2?) :
    NativeAdData.NativeAdIcon {

    override val drawable: Drawable?
        get() {
            val bitmap = imageData?.h() ?: return null
            return BitmapDrawable(context.resources, bitmap)
        }
}
