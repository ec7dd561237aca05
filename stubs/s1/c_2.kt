// Stand-in for the myTarget ad SDK (not served here), under the names the app calls: only those
// members. Loads complete on the main looper with a plain ad; a slot id of 0 or less fails; no network.
package s1

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The network's own native ad view, which draws an ad's assets itself.
 */
class c_2(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    fun setupView(banner: q1.b_2) {
        removeAllViews()
        orientation = VERTICAL
        for (text in listOf(banner.e, banner.f, banner.i)) {
            val view = TextView(context)
            view.text = text
            addView(view)
        }
    }
}
