/*
 * Holds the overflow menu's inputs as the screen sets them and rebuilds the rows from them in
 * update; the setters alone change nothing shown. Rows keep a fixed order, each dropped when its
 * condition fails, and some conditions read YoModel's license, remote config and billing state at
 * the time update runs.
 */
package overflow

import android.content.res.Configuration
import androidx.lifecycle.ViewModel
import app.menu.AndroidMainController
import app.menu.MainFragment
import i18n.StringResources
import yo.lib.mp.model.YoModel

/**
 * The overflow menu's rows, built by [update] from the state it was given last.
 */
class OverflowMenuViewModel : ViewModel() {
    /**
     * Replaced as a whole on each update, so a list read earlier stays as it was.
     */
    var items: List<SurpriseMenuItem> = emptyList()
        private set
    val surpriseMenu = SurpriseMenuModel()
    private var nonPictureLandscape = false
    /**
     * Until set, the inputs mean a free, non-debug state with no demo running, no radar and
     * portrait orientation.
     */
    private var controllerState = AndroidMainController.State(false)
    private var fragmentState = MainFragment.State(isFree = true, isDebug = false)
    private var radarAvailable = false
    private var orientation = Configuration.ORIENTATION_PORTRAIT

    fun setNonPictureLandscape(value: Boolean) {
        nonPictureLandscape = value
    }

    fun setControllerState(state: AndroidMainController.State) {
        controllerState = state
    }

    fun setFragmentState(state: MainFragment.State) {
        fragmentState = state
    }

    fun setRadarAvailable(value: Boolean) {
        radarAvailable = value
    }

    fun setOrientation(value: Int) {
        orientation = value
    }

    /**
     * While the demo plays, only the debug rows take taps. Store shots are made of drawn (not
     * picture) landscapes; the wallpaper row is offered in portrait only.
     */
    fun update() {
        val debug = fragmentState.isDebug
        val disabled = if (controllerState.isDemoRunning) 1 else 0
        // Gives null for a hidden row so listOfNotNull drops it; the test and debug rows below
        // skip this helper, so their titles are not looked up and their disabled stays 0.
        fun item(id: String, title: String, icon: String, shown: Boolean = true, skuId: String? = null) =
            if (shown) SurpriseMenuItem(id, StringResources.get(title), icon, disabled, skuId) else null
        items = listOfNotNull(
            item("location_search", "Locations", "location_city"),
            item("landscape", "Landscapes", "landscape"),
            item("weather", "Weather", "cloud_queue_grey"),
            item("radar", "Radar", "radar_grey", radarAvailable),
            item("wallpaper", "Wallpaper", "wallpaper", orientation != Configuration.ORIENTATION_LANDSCAPE),
            item("share", "Share", "share"),
            item("rate", "Rate", "heart"),
            item("chat", "Chat", "send", YoModel.licenseManager.isRussianNotEmigrantUser),
            item("notification", "Notification", "yowindow_circle", YoModel.remoteConfig.getString("overflow_notification_url") != null),
            item("buy_unlimited", "Buy", "yowindow_square", fragmentState.isFree, YoModel.billingModel.yearlySku),
            item("settings", "Settings", "settings"),
            item("help", "Help", "ambulance"),
            item("store_shots", "Store shots", "map_grey", debug && nonPictureLandscape),
            if (debug) SurpriseMenuItem("test", "Test", "landscape") else null,
            if (debug) SurpriseMenuItem("debug", "Debug", "settings") else null
        )
    }
}
