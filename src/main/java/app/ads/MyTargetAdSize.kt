/*
 * Wraps a MyTargetView.AdSize, converting its j() and g() dp values into pixel width and height
 * once, at construction.
 */
package app.ads

import adapi.AdSizeHolder
import com.my.target.ads.MyTargetView
import ui.DisplayUtil

class MyTargetAdSize(private val adSize: MyTargetView.AdSize) : AdSizeHolder(adSize) {
    init {
        widthPx = DisplayUtil.dpToPx(adSize.j())
        heightPx = DisplayUtil.dpToPx(adSize.g())
    }

    override fun getHeight(): Int = adSize.h()
}
