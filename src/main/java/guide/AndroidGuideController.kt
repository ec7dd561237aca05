/*
 * Steps through a fixed list of tutorial pages, one alert dialog each: start decides whether to
 * show and from which page, and each Next either opens the following page or, after the last,
 * returns to the first page.
 */
package guide

import android.app.AlertDialog
import androidx.fragment.app.Fragment
import i18n.StringResources
import yo.lib.mp.model.options.GeneralOptions

/**
 * Shows the guide, the app's tutorial, in a dialog, one page at a time.
 */
class AndroidGuideController(private val fragment: Fragment) {
    private val pages = listOf("Swipe the landscape to see the weather later in the day.", "Tap the sky to see the forecast.")
    private var page = 0
    private var seen = false

    fun start(options: GuideOptions) {
        // seen is set on the first start and never cleared, so later starts show nothing unless
        // forced.
        if (seen && !options.isForced) return
        // Without restart, a guide closed midway resumes at the page it was left on.
        if (options.isRestart) page = 0
        seen = true
        showPage(options)
    }

    private fun showPage(options: GuideOptions) {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(StringResources.get("Guide"))
            .setMessage(StringResources.get(pages[page]))
            .setPositiveButton(StringResources.get("Next")) { _, _ ->
                page++
                if (page < pages.size) {
                    showPage(options)
                } else {
                    page = 0
                    // Going through the last page completes the tutorial, except in test mode.
                    if (!options.testMode) GeneralOptions.isTutorialComplete = true
                }
            }
            .show()
    }
}
