// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
// complete on the main looper with a plain ad built from the request; no network.
package com.google.android.gms.ads

import android.content.Context
import kotlin.math.roundToInt

/**
 * A banner size in dp; a negative width is the full width, a negative height a height chosen by
 * the screen's height.
 */
class AdSize(val width: Int, val height: Int) {
    fun getHeightInPixels(context: Context): Int {
        val metrics = context.resources.displayMetrics
        val dp = if (height >= 0) height else {
            val screenDp = metrics.heightPixels / metrics.density
            if (screenDp <= 400) 32 else if (screenDp <= 720) 50 else 90
        }
        return (dp * metrics.density).roundToInt()
    }

    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        @JvmField
        val SMART_BANNER = AdSize(-1, -2)

        /**
         * A full-width banner whose height grows with the width, from 50 to 90 dp.
         */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize =
            AdSize(width, (width / 6).coerceIn(50, 90))
    }
}
