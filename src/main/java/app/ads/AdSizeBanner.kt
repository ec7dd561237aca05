/*
 * Wraps a Google AdSize and stores its dp width and height converted to pixels in the AdSizeHolder
 * fields.
 */
package app.ads

import adapi.AdSizeHolder
import com.google.android.gms.ads.AdSize
import core.AppContextHolder
import ui.DisplayUtil

internal class AdSizeBanner(private val adSize: AdSize) :
    AdSizeHolder(adSize) {
    init {
        widthPx = DisplayUtil.dpToPx(adSize.width)
        heightPx = DisplayUtil.dpToPx(adSize.height)
    }

    /**
     * Returns the height from AdSize.getHeightInPixels with the app context, not the stored
     * heightPx.
     */
    override fun getHeight(): Int {
        return adSize.getHeightInPixels(AppContextHolder.getContext())
    }
}
