/*
 * Maps string icon ids to drawable resource ids through a fixed table and fails fast on an unknown
 * id.
 */
package app.menu

import yo.app.R

object IconResolver {
    fun getIconResId(id: String): Int {
        val iconResId: Int? = ICON_RESOURCES[id]
        // An unknown id throws IllegalStateException here instead of handing the caller a missing
        // resource.
        checkNotNull(iconResId)
        return iconResId
    }

    /**
     * Keys are the ids that callers pass in, and lookups have no fallback, so each new icon needs
     * a pair here.
     */
    private val ICON_RESOURCES = mapOf(
            "location_city" to R.drawable.ic_location_city_grey_24dp,
            "landscape" to R.drawable.ic_landscape_gray600_24dp,
            "cloud_queue_grey" to R.drawable.ic_cloud_queue_grey_24dp,
            "map_grey" to R.drawable.ic_map_grey600_24dp,
            "radar_grey" to R.drawable.ic_radar_grey600_24dp,
            "settings" to R.drawable.ic_settings_vector_grey600_24dp,
            "share" to R.drawable.ic_share_grey600_24dp,
            "wallpaper" to R.drawable.ic_now_wallpaper_grey600_24dp,
            "heart" to R.drawable.ic_heart_outline_grey600_24dp,
            "ambulance" to R.drawable.ic_ambulance,
            "yowindow_circle" to R.drawable.ic_yowindow_circle_icon,
            "yowindow_square" to R.drawable.ic_yowindow_24,
            "fillwords" to R.drawable.fillwords_72x72,
            "send" to R.drawable.ic_send_grey600_24dp
    )
}
