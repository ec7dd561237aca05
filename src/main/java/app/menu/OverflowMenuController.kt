/*
 * Builds and runs the main screen's overflow popup. show2 refreshes the view model from the main
 * controller and fragment, then inflates a layout with refresh, alarm and surprise buttons above a
 * list of view-model items. It sizes the list to its widest row and shows the popup at a top
 * corner of the main content. Row taps go through handleItemClick, which dispatches on the item id
 * to fragment or main-controller actions and usually closes the popup; button taps go through
 * onClick. popupWindow holds the open popup until hidePopup clears it, and an orientation change
 * closes an open popup.
 */
package app.menu

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import core.Log2
import core.TaskDispatcher
import g6.TimeUtil
import i18n.StringResources
import common.AnalyticsEvents
import compat.PopupUtil
import events.AppEvents
import overflow.OverflowMenuViewModel
import overflow.SurpriseMenuItem
import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.ThreadController
import reporting.Analytics
import reporting.ErrorReporter
import subscription.Subscriptions
import web.Browser
import yo.activity.MainActivity
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.options.GeneralOptions

/**
 * The lint suppression is needed because show2 anchors the popup with absolute Gravity.LEFT or
 * RIGHT, picked by hand from StringResources.isRtl.
 */
@SuppressLint("RtlHardcoded")
class OverflowMenuController(val fragment: MainFragment) : View.OnClickListener {
    /**
     * Non-null only between a successful showAtLocation in show2 and the next hidePopup; show2
     * uses it to refuse a second popup.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Last orientation seen by configListener; since it starts at 0, the first event with any
     * other orientation counts as a change.
     */
    private var orientation = 0
    private val debugController = DebugController(this)
    private val surpriseController = SurpriseMenuController(this)
    /**
     * Must stay declared above viewModel, because the viewModel initializer registers this
     * listener and a property declared later would still be null at that point.
     */
    private val configListener = object : EventListener<ConfigurationChangeEvent> {
        override fun onEvent(event: ConfigurationChangeEvent) {
            // Only a real orientation change closes the popup, since its list width and corner
            // offsets were measured for the old layout.
            if (orientation != event.configuration.orientation) {
                orientation = event.configuration.orientation
                if (popupWindow != null) {
                    hidePopup()
                }
            }
        }
    }

    /**
     * The video_capture item posts work to this controller only while it is non-null; detach sets
     * it back to null.
     */
    private var videoCapture: ThreadController? = null

    val hostActivity: Activity
        get() = fragment.requireActivity()

    /**
     * Obtained once at construction and scoped to the fragment. The listener is registered only
     * when the host activity is a MainActivity; with any other activity, orientation changes are
     * not watched.
     */
    val viewModel: OverflowMenuViewModel = fragment.requireActivity().let {
        (it as? MainActivity)?.onConfigurationChange?.add(configListener)
        ViewModelProviders.of(fragment).get(OverflowMenuViewModel::class.java)
    }

    private val chatUrl: String?
        get() {
            // Recomputed on every read: the main selection's resolved id is turned into a city id,
            // stripped by LocationId.stripGnOrNull and matched against three fixed ids. Any other
            // value gives null, which openChat treats as an error.
            val resolvedId = fragment.mainController.locationController.selection.mainResolvedId
            return when(LocationId.stripGnOrNull(YoModel.locationManager.resolveCityIdOrNull(resolvedId))) {
                "498817" -> "https://t.me/joinchat/ExampleChatA"
                "524901" -> "https://t.me/joinchat/ExampleChatB"
                "703448" -> "https://t.me/joinchat/ExampleChatC"
                else -> null
            }
        }

    private val itemClickListener =
        AdapterView.OnItemClickListener { _, _, position, _ -> handleItemClick(position) }

    /**
     * Handles a tap on the row at position, which indexes viewModel.items, the same list given to
     * the adapter in show2. An item whose disabled flag equals 1 is ignored and the popup stays
     * open. radar, store_shots and debug are checked outside the when, but each item has a single
     * id, so only one action runs. hideMenu starts true, and only the rate path that calls rateApp
     * clears it.
     */
    private fun handleItemClick(position: Int) {
        fun isItemEnabled(item: SurpriseMenuItem) = item.disabled != 1

        val menuItem = viewModel.items[position]
        if (!isItemEnabled(menuItem)) {
            return
        }

        var hideMenu = true
        val id = menuItem.id
        val mainController = fragment.mainController
        if (id == "radar") {
            Analytics.logEvent("radar_menu_action", null)
            mainController.radarController.openRadar.invoke()
        }
        if (id == "store_shots") {
            mainController.storeShotsController.start()
        }
        when (id) {
            "test" -> fragment.testController.runTests()
            "video_capture" -> videoCapture?.post { mainController.videoCaptureController.start() }
            "chat" -> openChat()
            "location_search" -> {
                fragment.openLocationSearch()
            }
            "update_weather" -> {
                updateWeather()
            }
            "share" -> shareApp()
            "landscape" -> {
                val props = HashMap<String, String?>()
                props["name"] = "menu_open_landscape"
                Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, props)
                Analytics.logEvent("landscape_menu_action", null)
                mainController.openLandscapeOrganizer()
            }
            "wallpaper" -> {
                val props = HashMap<String, String?>()
                props["name"] = "menu_open_wallpaper"
                Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, props)
                fragment.openWallpaperSettings()
            }
            "weather" -> fragment.showWeather()
            "rate" -> {
                val props = HashMap<String, String?>()
                props["name"] = "menu_rate"
                Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, props)
                // The click time is stored in GMT before either rate path runs, so it is recorded
                // whether or not the user finishes rating.
                GeneralOptions.setRateClickedGmt(TimeUtil.gmtNow())
                // With the remote flag on, the in-app rate flow runs and the popup closes;
                // otherwise rateApp runs and the popup is left open.
                if (YoModel.remoteConfig.getBoolean("five_star_trick")) {
                    fragment.rateController.start()
                } else {
                    fragment.rateApp()
                    hideMenu = false
                }
            }
            "settings" -> {
                fragment.openSettings()
            }
            "help" -> {
                fragment.openHelp()
            }
            "buy_unlimited" -> {
                // In sale mode the subscription screen is shown directly. Otherwise the click is
                // logged with the item's SKU id, or an empty label when it has none, and the
                // purchase screen is launched for a result.
                if (YoModel.licenseManager.isSaleMode) {
                    Subscriptions.show(fragment.requireActivity(), false)
                } else {
                    val props = HashMap<String, String?>()
                    props["label"] = menuItem.getSkuId() ?: ""
                    Analytics.logEvent("menu_buy_unlimited_click", props)
                    Subscriptions.launchForResult(fragment.requireActivity(), 0, 22)
                }
            }
            "notification" -> {
                // A null config value makes this item only close the popup; when no installed app
                // can view the link, a short error toast is shown instead.
                val url = YoModel.remoteConfig.getString("overflow_notification_url")
                if (url != null) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    try {
                        hostActivity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(hostActivity, StringResources.get("Error"), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        if (id == "debug") {
            debugController.open()
        }

        if (hideMenu) {
            hidePopup()
        }
    }

    private fun shareApp() {
        val props = HashMap<String, String?>()
        props["name"] = "menu_share"
        Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, props)
        fragment.share()
    }

    /**
     * Shared by the update_weather row and the refresh button: it logs the call, records an
     * analytics action and then asks the engine to refresh the weather.
     */
    private fun updateWeather() {
        Log2.log("OverflowMenuController.onUpdateWeather()")
        val props = HashMap<String, String?>()
        props["name"] = "menu_update_weather"
        Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, props)
        fragment.mainController.engine.updateWeather()
    }

    /**
     * Routes the popup's own dismissal, such as an outside touch or the back key, through
     * hidePopup, so the fragment is notified on every close path.
     */
    private fun handleDismiss() {
        hidePopup()
    }

    /**
     * Dismisses and forgets the popup, then notifies the fragment; with no popup open, the dismiss
     * is skipped but the fragment is still notified.
     */
    fun hidePopup() {
        popupWindow?.dismiss()
        popupWindow = null
        fragment.onOverflowMenuClosed()
    }

    private fun openChat() {
        val url = chatUrl
        // A missing chat link is reported to ErrorReporter and nothing is opened.
        if (url == null) {
            ErrorReporter.report(IllegalStateException("chat url is null"))
            return
        }
        Browser.openUrl(url)
    }

    /**
     * Copies the current landscape, controller, radar, fragment and orientation state into the
     * view model and then calls update; show2 relies on this before it builds the list. A
     * landscape counts as non-picture only when info exists and its manifest type is not picture,
     * so a null info gives false.
     */
    private fun updateLandscapeInfo() {
        val mainController = fragment.mainController
        val info: LandscapeInfo? = mainController.engine.stage.landscapeView.landscape.context.landscapeInfo
        viewModel.setNonPictureLandscape(info != null && info.manifest.type != "picture")
        viewModel.setControllerState(mainController.state)
        viewModel.setRadarAvailable(mainController.radarController.isRadarAvailable.invoke())
        viewModel.setFragmentState(fragment.state)
        viewModel.setOrientation(fragment.requireActivity().resources.configuration.orientation)
        viewModel.update()
    }

    /**
     * Undoes the registration made in the viewModel initializer. requireActivity throws when the
     * fragment is no longer attached, so this must run while an activity is still present.
     */
    fun detach() {
        (fragment.requireActivity() as? MainActivity)?.onConfigurationChange?.remove(configListener)
        videoCapture = null
    }

    fun openAlarmSettings() {
        Log2.log("OverflowMenuController.onAlarmSettings()")
        AlarmListActivity.start(hostActivity)
    }

    /**
     * Each header button closes the popup first and then runs its action; any other view id is
     * ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.alarm -> {
                hidePopup()
                openAlarmSettings()
            }
            R.id.refresh -> {
                hidePopup()
                updateWeather()
            }
            R.id.surprise -> {
                hidePopup()
                surpriseController.showSurpriseMenu()
            }
        }
    }

    /**
     * The view model is refreshed even when a popup is already open; in that case the call is
     * reported as an error and nothing else happens.
     */
    fun show2() {
        Log2.log("OverflowMenuController.open()")
        updateLandscapeInfo()
        if (popupWindow != null) {
            ErrorReporter.report(IllegalStateException("Popup menu is already open"))
            return
        }
        TaskDispatcher.current().runPending()
        val layout = fragment.layoutInflater.inflate(R.layout.overflow_menu_layout, null)

        layout.findViewById<View>(R.id.refresh).setOnClickListener(this)
        val alarmView = layout.findViewById<View>(R.id.alarm)
        // When the alarm clock is unsupported, the alarm button is removed from the layout rather
        // than only hidden.
        alarmView.visibility = if (YoModel.isAlarmClockSupported) View.VISIBLE else View.GONE
        alarmView.setOnClickListener(this)
        layout.findViewById<View>(R.id.surprise).setOnClickListener(this)

        val listView = layout.findViewById<ListView>(R.id.overflow_menu_list)
        val adapter = SurpriseMenuAdapter(hostActivity, viewModel.items)
        listView.adapter = adapter
        listView.onItemClickListener = itemClickListener
        // The list width is the widest measured row plus 5 percent; for example, a widest row of
        // 400 px gives 420 px.
        val maxMenuItemWidth = measureAdapterWidth(fragment.requireActivity(), adapter)
        listView.layoutParams.width = (maxMenuItemWidth * 1.05f).toInt()
        val popupWindow = PopupWindow(fragment.activity)
        popupWindow.contentView = layout
        popupWindow.width = 500
        popupWindow.height = 500
        // Focusable together with outside-touchable lets a touch outside the popup or the back key
        // dismiss it, which reaches handleDismiss.
        popupWindow.isFocusable = true

        popupWindow.setBackgroundDrawable(fragment.requireActivity().resources.getDrawable(R.drawable.overflow_rect))
        popupWindow.isOutsideTouchable = true

        PopupUtil.setElevation(popupWindow, 8f)

        // The wrap-content layout mode replaces the fixed 500 by 500 size set above, so the window
        // takes the size of its content.
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.setOnDismissListener { handleDismiss() }
        val parentView = fragment.requireActivity().findViewById<View>(R.id.main_content)
        // Both offsets are 4 dp converted with the UI scale; for example, a dpiScale of 2.5 gives
        // 10 px from the top and from the side edge.
        val offsetX = (4 * fragment.mainController.ui.glStage.uiManager.dpiScale).toInt()
        val offsetY = offsetX
        popupWindow.animationStyle = R.style.PopupAnimation
        // A failure to show is logged rather than thrown, and the popup is not kept as open.
        try {
            // top-left corner for right-to-left layouts, top-right otherwise
            popupWindow.showAtLocation(
                    parentView, Gravity.TOP or (if (StringResources.isRtl) Gravity.LEFT else Gravity.RIGHT), offsetX, offsetY)
        } catch (e: Exception) {
            Log2.error(e)
            return
        }

        // The popup is stored only after showAtLocation succeeds, and only then is the open event
        // dispatched.
        this.popupWindow = popupWindow
        AppEvents.overflowMenuOpen.dispatch()
    }

    companion object {
        /**
         * Measures each adapter row with unspecified width and height inside a throwaway
         * FrameLayout and returns the largest measured width, or 0 for an empty adapter. The
         * previous row view is passed back as convertView, so an adapter that recycles views does
         * not inflate a new view for every row.
         */
        fun measureAdapterWidth(context: Context, adapter: Adapter): Int {
            val measureParent = FrameLayout(context)
            var maxWidth = 0
            var itemView: View? = null
            val itemCount = adapter.count
            for (i in 0 until itemCount) {
                itemView = adapter.getView(i, itemView, measureParent)
                itemView!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val itemWidth = itemView.measuredWidth
                if (itemWidth > maxWidth) {
                    maxWidth = itemWidth
                }
            }
            return maxWidth
        }
    }

}
