// Stand-in for the app's landscape and weather GL engine (a renderer, not rebuilt here): it holds
// only what AndroidMainController hands on. It shows a plain sky where the landscape would be, with
// a line telling what the engine was last asked to do.
package engine

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import yo.lib.mp.model.landscape.LandscapeInfo

class LandscapeEngine(context: Context) {
    private val label = TextView(context).apply {
        setTextColor(Color.rgb(0x0D, 0x47, 0xA1))
        gravity = Gravity.CENTER
    }
    val view = FrameLayout(context).apply {
        setBackgroundColor(Color.rgb(0x87, 0xCE, 0xEB))
        addView(label, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }
    val stage = Stage(LandscapeView(Landscape(LandscapeContext(null))))
    val ui = Ui(GlStage(UiManager(context.resources.displayMetrics.density)))
    val demoController = DemoController(this)

    /**
     * What the engine shows now, as the label reads.
     */
    val status: String
        get() = label.text.toString()

    fun updateWeather() {
        show("Weather updated")
    }

    fun showSurprise(id: String) {
        show("Surprise: $id")
    }

    /**
     * Loads the landscape at [url], or the default one.
     */
    fun openLandscape(url: String?) {
        stage.landscapeView.landscape.context.landscapeInfo = LandscapeInfo(url ?: "default", LandscapeInfo.Manifest(if (url == null) "picture" else "3d"))
        show("Landscape: ${url ?: "default"}")
    }

    internal fun show(text: String) {
        label.text = text
    }

    class Stage(val landscapeView: LandscapeView)
    class LandscapeView(val landscape: Landscape)
    class Landscape(val context: LandscapeContext)
    class LandscapeContext(var landscapeInfo: LandscapeInfo?)
    class Ui(val glStage: GlStage)
    class GlStage(val uiManager: UiManager)
    class UiManager(val dpiScale: Float)

    /**
     * Plays demo scenes one after another, from the scene at the index set.
     */
    class DemoController(private val engine: LandscapeEngine) {
        private var scenes: Array<String> = emptyArray()
        private var index = 0
        private var running = false

        fun isRunning(): Boolean = running

        fun createIntroScene(): String = "intro"

        fun createMainScene(): String = "main"

        fun setScenes(scenes: Array<String>) {
            this.scenes = scenes
        }

        fun setIndex(index: Int) {
            this.index = index
        }

        fun start() {
            running = true
            engine.show("Demo: ${scenes.drop(index).joinToString(", ")}")
        }
    }
}
