/*
 * Converts between dp and pixels with the app context's current display density, rounding to the
 * nearest pixel: 10 dp at density 2.75 is 27.5, which rounds to 28.
 */
package ui

import core.AppContextHolder
import kotlin.math.roundToInt

object DisplayUtil {
    private val density: Float
        get() = AppContextHolder.getContext().resources.displayMetrics.density

    fun dpToPx(dp: Int): Int = (dp * density).roundToInt()

    fun pxToDp(px: Int): Int = (px / density).roundToInt()
}
