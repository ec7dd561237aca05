package app.menu

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidui.AndroidWindow
import ba.BaseFragment
import rs.lib.mp.event.Signal
import yo.app.R
import yo.app.view.ads.AndroidBannerController
import yo.app.view.ads.AndroidSimpleNativePopupAdController
import yo.app.view.ads.AppOpenAdOwner
import yo.app.view.ads.ExitAdController
import yo.app.view.ads.PopupAdController
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.AdModel

/**
 * The main screen: the landscape in the middle, the banner below, and the ads that pop up over it.
 */
class MainFragment : BaseFragment() {
    val orientationSignal = Signal<Any?>()
    lateinit var mainController: AndroidMainController
        private set
    lateinit var window: AndroidWindow
        private set
    private var bannerController: AndroidBannerController? = null
    private var popupAdController: PopupAdController? = null
    private var exitAdController: ExitAdController? = null
    private var appOpenAdOwner: AppOpenAdOwner? = null
    private var wasStopped = false

    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.main_fragment, container, false)
        mainController = AndroidMainController(this, view.findViewById(R.id.landscape))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        window = AndroidWindow(this, AndroidSimpleNativePopupAdController(this))
        val banner = AndroidBannerController(AdModel.BANNER_UNIT_ID, requireContext(), view)
        banner.fragment = this
        banner.isPortraitOrientation = isPortrait(resources.configuration)
        banner.start()
        bannerController = banner
        popupAdController = PopupAdController(window).also { it.start() }
        exitAdController = ExitAdController(this).also { it.start() }
        appOpenAdOwner = AppOpenAdOwner().also { it.load() }
    }

    override fun onStart() {
        super.onStart()
        bannerController?.isWindowStopped = false
        window.onStart.dispatch(window)
        // Back from the background, the app-open ad shows when it has loaded.
        if (wasStopped) appOpenAdOwner?.showAd(requireActivity()) {}
    }

    override fun onResume() {
        super.onResume()
        bannerController?.isWindowPaused = false
        // Each return to the screen may bring the popup ad.
        popupAdController?.requestShow()
    }

    override fun onPause() {
        bannerController?.isWindowPaused = true
        super.onPause()
    }

    override fun onStop() {
        wasStopped = true
        bannerController?.isWindowStopped = true
        window.onStop.dispatch(window)
        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        bannerController?.isPortraitOrientation = isPortrait(newConfig)
        orientationSignal.dispatch(null)
    }

    override fun onDestroyView() {
        bannerController?.dispose()
        popupAdController?.dispose()
        exitAdController?.dispose()
        appOpenAdOwner?.dispose()
        super.onDestroyView()
    }

    /**
     * Back opens the exit dialog when its ad has loaded; otherwise the app closes.
     */
    fun onBackPressed(): Boolean {
        if (!YoModel.ad.nativeSplashOwner.isLoaded()) return false
        exitAdController?.openDialog(null)
        return true
    }

    fun onNativeDialogOpened() {
        window.nativeWindowOpened()
    }

    fun onNativeDialogClosed() {
        window.nativeWindowClosed()
    }

    fun beforeOfferShown() {
        window.nativeWindowOpened()
    }

    fun afterOfferClosed() {
        window.nativeWindowClosed()
    }

    private fun isPortrait(config: Configuration) = config.orientation != Configuration.ORIENTATION_LANDSCAPE
}
