package guide

import android.app.AlertDialog
import androidx.fragment.app.Fragment
import i18n.StringResources

/**
 * Shows the guide's pages in a dialog, one page at a time.
 */
class AndroidGuideController(private val fragment: Fragment) {
    private val pages = listOf("Swipe the landscape to see the weather later in the day.", "Tap the sky to see the forecast.")
    private var page = 0
    private var seen = false

    fun start(options: GuideOptions) {
        if (seen && !options.isForced) return
        if (options.isRestart) page = 0
        seen = true
        showPage()
    }

    private fun showPage() {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(StringResources.get("Guide"))
            .setMessage(StringResources.get(pages[page]))
            .setPositiveButton(StringResources.get("Next")) { _, _ ->
                page++
                if (page < pages.size) showPage() else page = 0
            }
            .show()
    }
}
