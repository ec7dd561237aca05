/*
 * Opens the full version's page with an ACTION_VIEW intent on a URL taken from remote config.
 */
package navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import yo.lib.mp.model.YoModel

/**
 * Opens the store page of the lifetime (full) version.
 */
object LifetimeNavigator {
    fun open(activity: Activity) {
        // With no URL under the key the call does nothing.
        val url = YoModel.remoteConfig.getString("full_version_url") ?: return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
