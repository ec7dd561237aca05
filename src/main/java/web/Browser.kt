/*
 * Opens a URL in whichever app handles ACTION_VIEW for it. The new-task flag is needed because the
 * context used may not be an activity.
 */
package web

import android.content.Intent
import android.net.Uri
import core.AppContextHolder

object Browser {
    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getContext().startActivity(intent)
    }
}
