package app.ads

import adcore.AdSizeHolder
import apputil.DisplayUtil
import com.my.target.ads.MyTargetView

class MyTargetAdSize(private val adSize: MyTargetView.AdSize) : AdSizeHolder(adSize) {
    /**
     * widthPx and heightPx are converted from dp when the object is built.
     */
    init {
        widthPx = DisplayUtil.dpToPx(adSize.j())
        heightPx = DisplayUtil.dpToPx(adSize.g())
    }

    override val height: Int
        get() = adSize.h()
}
