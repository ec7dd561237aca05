// Stand-in for the app's landscape and weather GL engine (a renderer, not rebuilt here): it holds
// only what AndroidMainController hands on, and shows a plain sky where the landscape would be.
package engine

import android.content.Context
import android.graphics.Color
import android.view.View

class LandscapeEngine(context: Context) {
    val view = View(context).apply { setBackgroundColor(Color.rgb(0x87, 0xCE, 0xEB)) }
}
