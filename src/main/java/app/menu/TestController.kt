/*
 * Holds debug and test hooks that drive the main controller. When debugging is enabled, runTests
 * posts a demo setup to the main controller's thread. The other methods start the guide in test
 * mode, open landscape pages or another app through the fragment's link controller, or consume a
 * billing purchase.
 */
package app.menu

import core.Debug
import core.Log2
import guide.AndroidGuideController
import guide.GuideOptions
import yo.lib.mp.model.YoModel
import java.util.Random

class TestController(private val fragment: MainFragment) {
    private var random = Random()

    private val mainController: AndroidMainController
        get() = fragment.mainController

    fun runTests() {
        if (Debug.enabled) {
            mainController.threadController.post { prepareTestState() }
        }
        Log2.log("TestController", "test: finished!")
    }

    /**
     * Does nothing while a demo is already running. Otherwise it sets the intro and main scenes,
     * selects index 0 so the intro plays first, and only then starts.
     */
    private fun prepareTestState() {
        val demoController = mainController.demoController
        if (demoController.isRunning()) {
            return
        }
        val introScene = demoController.createIntroScene()
        val mainScene = demoController.createMainScene()
        demoController.setScenes(arrayOf(introScene, mainScene))
        demoController.setIndex(0)
        demoController.start()
    }

    private fun testBilling() {
        YoModel.requireBillingController().service.consumePurchase("00000000-0000-0000-0000-000000000000")
    }

    /**
     * Guarded on its own, so billing is touched only when debugging is enabled.
     */
    fun runDebugTests() {
        if (!Debug.enabled) return
        testBilling()
    }

    fun showGuide() {
        // The cast throws ClassCastException when the guide controller is not the Android one.
        val androidGuideController = mainController.guideController as AndroidGuideController
        val guideOptions = GuideOptions(androidGuideController)
        guideOptions.testMode = true
        guideOptions.setForced(true)
        guideOptions.setRestart(true)
        androidGuideController.start(guideOptions)
    }

    fun showOceanPromo() {
        fragment.linkController.openApp("com.example.ocean", null)
    }

    fun showLandscapeScroll() {
        val rootDomain = YoModel.rootDomain
        val url = "http://landscape.$rootDomain/l/634#commento-db1dd97f031ec47e51d863af21e2088dac75a7fa3ddedf03adb0da351f54d923"
        fragment.linkController.openUrl(url)
    }

    fun showLandscapeDetail() {
        val options: MutableMap<String, Any> = java.util.HashMap()
        options["extra_scroll_to_middle"] = true
        val rootDomain = YoModel.rootDomain
        val url = "http://landscape.$rootDomain/l/2866"
        options["extra_scroll_to_landscape"] = url
        // Open dialogs are closed before the landscape organizer opens; the organizer is asked to
        // scroll to the middle and to the given landscape URL.
        fragment.closeDialogs()
        mainController.openLandscapeOrganizer(url, options)
    }

    fun placeholder() {}
}
