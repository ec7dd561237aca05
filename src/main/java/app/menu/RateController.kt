/*
 * Shows a yes/no dialog; yes opens the app's store page through the fragment, no only dismisses.
 */
package app.menu

import android.app.AlertDialog
import i18n.StringResources

/**
 * Asks how the user likes the app before sending them to rate it in the store.
 */
class RateController(private val fragment: MainFragment) {
    /**
     * A new dialog is built on each call.
     */
    fun start() {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(StringResources.get("Rate"))
            .setMessage(StringResources.get("Do you like the app?"))
            .setPositiveButton(StringResources.get("Yes")) { _, _ -> fragment.rateApp() }
            .setNegativeButton(StringResources.get("No")) { _, _ -> }
            .show()
    }
}
