/*
 * Owns the landscape engine for the main fragment and exposes small controllers the menus call:
 * location selection, radar, and frame capture. Each is built once with the controller, while
 * state and selection are recomputed on every read.
 */
package app.menu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import engine.LandscapeEngine
import guide.AndroidGuideController
import rs.lib.mp.thread.ThreadController
import web.Browser
import yo.lib.mp.model.YoModel
import java.io.File

/**
 * The main screen's controller: puts the landscape engine's view into [container] and runs what
 * the menus ask of the screen.
 */
class AndroidMainController(val fragment: MainFragment, container: ViewGroup) {
    /**
     * requireContext throws unless the fragment is attached at construction.
     */
    val engine = LandscapeEngine(fragment.requireContext())
    val ui = engine.ui
    val demoController = engine.demoController
    val threadController = ThreadController.current()
    val guideController = AndroidGuideController(fragment)
    val locationController = LocationController()
    val radarController = RadarController()
    /**
     * The two captures write to separate folders.
     */
    val storeShotsController = FrameCapture("store_shots")
    val videoCaptureController = FrameCapture("video")

    val activity
        get() = fragment.requireActivity()

    val state: State
        get() = State(demoController.isRunning())

    init {
        // The engine's view fills the whole container.
        container.addView(engine.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Opens the landscape at [url] (the default one without), with the organizer's [options].
     */
    fun openLandscapeOrganizer(url: String? = null, options: Map<String, Any>? = null) {
        engine.openLandscape(url)
    }

    fun showFootball() {
        engine.showSurprise("football")
    }

    fun showSurprise(id: String) {
        engine.showSurprise(id)
    }

    class State(val isDemoRunning: Boolean)

    class LocationController {
        val selection: Selection
            get() = Selection(YoModel.locationManager.resolveId(YoModel.locationManager.selectedId))
    }

    class Selection(val mainResolvedId: String?)

    /**
     * The weather radar of the selected location, on the web.
     */
    class RadarController {
        /**
         * Radar counts as available only when the selected location resolves to a city id.
         */
        val isRadarAvailable: () -> Boolean = {
            YoModel.locationManager.resolveCityIdOrNull(YoModel.locationManager.selectedId) != null
        }
        /**
         * The page is chosen by the resolved id of the selected location under the root domain.
         */
        val openRadar: () -> Unit = {
            Browser.openUrl("https://radar.${YoModel.rootDomain}/?location=${YoModel.locationManager.resolveId(YoModel.locationManager.selectedId)}")
        }
    }

    /**
     * Saves a picture of the landscape into the app's files, under [folder].
     */
    inner class FrameCapture(private val folder: String) {
        fun start() {
            val view = engine.view
            // Width and height are raised to at least 1 because Bitmap.createBitmap rejects zero,
            // as happens before the first layout.
            val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // mkdirs does nothing when the folder already exists.
            val dir = File(activity.filesDir, folder).apply { mkdirs() }
            // Files are named by the folder's entry count: with 3 files the next is 3.png; an
            // unreadable folder gives 0.png.
            File(dir, "${dir.list()?.size ?: 0}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
