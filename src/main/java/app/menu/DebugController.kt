/*
 * Builds a dialog of named debug actions, one row per entry, and runs the one tapped.
 */
package app.menu

import android.app.AlertDialog

/**
 * The "debug" menu: a list of the debug actions there are.
 */
class DebugController(private val host: OverflowMenuController) {
    fun open() {
        val tests = host.fragment.testController
        // A linked map keeps insertion order, so the tapped index finds its action with elementAt.
        val actions = linkedMapOf<String, () -> Unit>(
            "Guide" to tests::showGuide,
            "Ocean promo" to tests::showOceanPromo,
            "Landscape scroll" to tests::showLandscapeScroll,
            "Landscape detail" to tests::showLandscapeDetail,
            "Billing" to tests::runDebugTests,
            "Server" to { RootDomainDialog.showDomainDialog(host.hostActivity) }
        )
        // Rows use the map's keys as labels, in that same order.
        AlertDialog.Builder(host.hostActivity)
            .setTitle("Debug")
            .setItems(actions.keys.toTypedArray()) { _, which -> actions.values.elementAt(which)() }
            .show()
    }
}
