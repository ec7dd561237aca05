/*
 * Starts activities for other apps and URLs from the fragment's activity.
 */
package app.menu

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/**
 * Opens apps and web pages from the main screen.
 */
class LinkController(private val fragment: Fragment) {
    /**
     * Starts the app [packageName] when installed; otherwise opens [url], or its store page.
     */
    fun openApp(packageName: String, url: String?) {
        val activity = fragment.requireActivity()
        // Null when the package is not installed or has no launcher entry.
        val launch = activity.packageManager.getLaunchIntentForPackage(packageName)
        activity.startActivity(launch ?: Intent(Intent.ACTION_VIEW, Uri.parse(url ?: "market://details?id=$packageName")))
    }

    fun openUrl(url: String) {
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
