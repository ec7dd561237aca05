package app.menu

import android.view.ViewGroup
import engine.LandscapeEngine

/**
 * The main screen's controller: puts the landscape engine's view into [container].
 */
class AndroidMainController(val fragment: MainFragment, container: ViewGroup) {
    val engine = LandscapeEngine(fragment.requireContext())

    init {
        container.addView(engine.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
