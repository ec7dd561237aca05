/*
 * Hosts the main screen: doCreateView builds the landscape controller, then onViewCreated creates
 * the window, the ad controllers and the menu wiring. Lifecycle callbacks pass started, paused and
 * orientation state to the banner and window, and onDestroyView disposes all it created. Native
 * windows such as the overflow menu and dialogs are counted through the window.
 */
package app.menu

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.app.AlertDialog
import androidx.core.view.doOnLayout
import androidui.AndroidWindow
import ba.BaseFragment
import core.Debug
import events.AppEvents
import guide.GuideOptions
import i18n.StringResources
import permission.PermissionCallback
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import web.Browser
import yo.app.R
import yo.app.view.ads.AndroidBannerController
import yo.app.view.ads.AndroidSimpleNativePopupAdController
import yo.app.view.ads.AppOpenAdOwner
import yo.app.view.ads.ExitAdController
import yo.app.view.ads.PopupAdController
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.AdModel
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralOptions

/**
 * The main screen: the landscape in the middle, the banner below, the ads that pop up over it, and
 * the overflow menu.
 */
class MainFragment : BaseFragment() {
    /**
     * Dispatched with null on every configuration change.
     */
    val orientationSignal = Signal<Any?>()
    /**
     * Carries the strings resume and pause; reached through getEventSignal.
     */
    private val eventSignal = Signal<Any>()
    val testController = TestController(this)
    val linkController = LinkController(this)
    val rateController = RateController(this)
    lateinit var overflowMenuController: OverflowMenuController
        private set
    private val subscriptionDialogs = SubscriptionDialogs(this)
    private var rewardedVideoPresenter: RewardedVideoPresenter? = null
    private var permissionCallback: PermissionCallback? = null
    /**
     * True between the menu's open event and its first close.
     */
    private var isOverflowMenuOpen = false
    /**
     * Pairs with onOverflowMenuClosed: sets the flag and counts the menu as one open native
     * window.
     */
    private val onOverflowMenuOpen = EventListener<Any?> {
        isOverflowMenuOpen = true
        window.nativeWindowOpened()
    }
    /**
     * Set in doCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mainController: AndroidMainController
        private set
    /**
     * Set in onViewCreated; lifecycle methods below read it, so they need the view created.
     */
    lateinit var window: AndroidWindow
        private set
    private var bannerController: AndroidBannerController? = null
    private var popupAdController: PopupAdController? = null
    private var exitAdController: ExitAdController? = null
    private var appOpenAdOwner: AppOpenAdOwner? = null
    /**
     * False at the first onStart, so the app-open ad is not shown then; onStop sets it and nothing
     * clears it.
     */
    private var wasStopped = false

    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.main_fragment, container, false)
        // The engine view goes into the layout's landscape container.
        mainController = AndroidMainController(this, view.findViewById(R.id.landscape))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built before the popup controller, which takes it.
        window = AndroidWindow(this, AndroidSimpleNativePopupAdController(this))
        val banner = AndroidBannerController(AdModel.BANNER_UNIT_ID, requireContext(), view)
        banner.fragment = this
        banner.isPortraitOrientation = isPortrait(resources.configuration)
        // The banner's adaptive size needs the view's width, which is known once it is laid out.
        view.doOnLayout { banner.start() }
        bannerController = banner
        // Each ad controller starts as it is built; onDestroyView disposes every one.
        popupAdController = PopupAdController(window).also { it.start() }
        exitAdController = ExitAdController(this).also { it.start() }
        appOpenAdOwner = AppOpenAdOwner().also { it.load() }
        overflowMenuController = OverflowMenuController(this)
        view.findViewById<View>(R.id.menu_button).setOnClickListener { overflowMenuController.show2() }
        // Registered on a shared event source, so onDestroyView removes it.
        AppEvents.overflowMenuOpen.add(onOverflowMenuOpen)
        subscriptionDialogs.register()
        rewardedVideoPresenter = RewardedVideoPresenter(this, view)
        // The guide runs only until the tutorial is marked complete.
        if (!GeneralOptions.isTutorialComplete) mainController.guideController.start(GuideOptions(mainController.guideController))
    }

    /**
     * A fresh snapshot of license and debug state on each read.
     */
    val state: State
        get() = State(YoModel.licenseManager.isFree, Debug.enabled)

    class State(val isFree: Boolean, val isDebug: Boolean)

    fun getEventSignal(): Signal<Any> = eventSignal

    override fun onStart() {
        super.onStart()
        // The banner learns the window is visible again before listeners hear onStart.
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
        eventSignal.dispatch("resume")
    }

    override fun onPause() {
        // Listeners hear pause before the banner pauses and before super.onPause.
        eventSignal.dispatch("pause")
        bannerController?.isWindowPaused = true
        super.onPause()
    }

    override fun onStop() {
        // Marks that the next onStart is a return from the background.
        wasStopped = true
        bannerController?.isWindowStopped = true
        window.onStop.dispatch(window)
        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        bannerController?.isPortraitOrientation = isPortrait(newConfig)
        // Listeners get null, not the configuration.
        orientationSignal.dispatch(null)
    }

    override fun onDestroyView() {
        // Tears down what onViewCreated set up, including the listener on the shared AppEvents
        // source.
        overflowMenuController.detach()
        AppEvents.overflowMenuOpen.remove(onOverflowMenuOpen)
        subscriptionDialogs.unregister()
        rewardedVideoPresenter?.dispose()
        bannerController?.dispose()
        popupAdController?.dispose()
        // The popup view is disposed through the window that owns it.
        window.popupAdView.dispose()
        exitAdController?.dispose()
        appOpenAdOwner?.dispose()
        super.onDestroyView()
    }

    /**
     * Back opens the exit dialog when its ad has loaded; otherwise the app closes.
     */
    fun onBackPressed(): Boolean {
        // False tells the caller back was not consumed; true means the dialog took it.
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

    /**
     * May run more than once for one close.
     */
    fun onOverflowMenuClosed() {
        // Ignores closes with no matching open, so the count drops only once per open.
        if (!isOverflowMenuOpen) return
        isOverflowMenuOpen = false
        window.nativeWindowClosed()
    }

    fun closeDialogs() {
        overflowMenuController.hidePopup()
    }

    fun closeApp() {
        requireActivity().finish()
    }

    /**
     * Opens page [index] of the subscription screen.
     */
    fun openPage(index: Int) {
        window.openPurchasePage(index)
    }

    fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        // Only one callback is kept; a second request before the result replaces the first.
        permissionCallback = callback
        requestPermissions(permissions, PERMISSION_REQUEST)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != PERMISSION_REQUEST) return
        val callback = permissionCallback ?: return
        // Cleared before the call so a repeated result cannot reach it twice.
        permissionCallback = null
        // An empty result, as when the request is interrupted, counts as denied; two permissions
        // with one denied also give false.
        callback.onResult(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    /**
     * A list of the known locations; the one picked becomes the selected location.
     */
    fun openLocationSearch() {
        // Rows come from this list in order, so the tapped index selects the matching location.
        val locations = LocationInfoCollection.all()
        AlertDialog.Builder(requireContext())
            .setTitle(StringResources.get("Locations"))
            .setItems(locations.map { it.name }.toTypedArray()) { _, which -> YoModel.locationManager.select(locations[which].id) }
            .show()
    }

    fun openWallpaperSettings() {
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SET_WALLPAPER), StringResources.get("Wallpaper")))
    }

    fun showWeather() {
        // The page uses the resolved id of the selected location.
        Browser.openUrl("https://${YoModel.rootDomain}/weather/${YoModel.locationManager.resolveId(YoModel.locationManager.selectedId)}")
    }

    fun rateApp() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${requireContext().packageName}")))
    }

    fun openSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${requireContext().packageName}")))
    }

    fun openHelp() {
        Browser.openUrl("https://${YoModel.rootDomain}/help")
    }

    fun share() {
        // Shares the site's root address as plain text.
        val text = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://${YoModel.rootDomain}")
        startActivity(Intent.createChooser(text, StringResources.get("Share")))
    }

    companion object {
        private const val PERMISSION_REQUEST = 1
    }

    /**
     * An undefined orientation counts as portrait.
     */
    private fun isPortrait(config: Configuration) = config.orientation != Configuration.ORIENTATION_LANDSCAPE
}
