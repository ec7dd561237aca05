/*
 * Draws a page indicator. setDrawableRes must come before setItemsCount, which rebuilds the row
 * with one ImageView per page, and setSelected marks one dot so that a state-list drawable can
 * draw it differently.
 */
package yo.lib.android.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * A row of page dots; the selected dot is drawn in its drawable's selected state.
 */
class YoDotsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var drawableRes = 0

    fun setDrawableRes(res: Int) {
        drawableRes = res
    }

    fun setItemsCount(count: Int) {
        removeAllViews()
        // 4 dp on each side, so dots sit 8 dp apart; at density 2.0 that is 8 px per side.
        val margin = (4 * resources.displayMetrics.density).toInt()
        for (i in 0 until count) {
            val dot = ImageView(context)
            dot.setImageResource(drawableRes)
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.setMargins(margin, 0, margin, 0)
            addView(dot, params)
        }
    }

    fun setSelected(index: Int) {
        // An index outside 0 until childCount leaves every dot unselected.
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
    }
}
