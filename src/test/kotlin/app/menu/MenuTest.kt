/*
 * Drives MainActivity's overflow menu, dialogs and presenters under Robolectric, and checks what
 * they do through started intents, the engine's status string, shadow dialogs and saved settings.
 * The activity is built lazily, so a test that must write preferences first, or needs the activity
 * at a set moment, touches `activity` on purpose. Menu rows are found by their SurpriseMenuItem
 * id, not by position, and every click idles the main looper so posted work has run before any
 * assertion. tearDown turns Debug off and takes the activity through pause, stop and destroy.
 */
package app.menu

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.widget.ListView
import billing2.Purchase2
import core.Debug
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import yo.activity.MainActivity
import yo.activity.subscription.SubscriptionActivity
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    /**
     * The first access builds the activity and idles the looper; since tearDown reads controller,
     * the activity is also built in tests that never touch it.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().also { ShadowLooper.idleMainLooper() } }
    private val activity: MainActivity get() = controller.get()
    /**
     * The main fragment is looked up in the main_content container on every access.
     */
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.main_content) as MainFragment
    private val application get() = shadowOf(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        Debug.enabled = false
        controller.pause().stop().destroy()
    }

    /**
     * Clicking the menu button opens a popup; its list is taken from whichever popup window the
     * application shadow saw last.
     */
    private fun openMenu(): ListView {
        activity.findViewById<android.view.View>(R.id.menu_button).performClick()
        return application.latestPopupWindow.contentView.findViewById(R.id.overflow_menu_list)
    }

    private fun ListView.click(id: String) {
        // first throws NoSuchElementException if no row has the id; the position is passed as the
        // row id too.
        val position = (0 until adapter.count).first { (adapter.getItem(it) as overflow.SurpriseMenuItem).id == id }
        performItemClick(null, position, position.toLong())
        ShadowLooper.idleMainLooper()
    }

    /**
     * Started activities may be recorded on the application or on the activity's shadow, so both
     * are checked; reading nextStartedActivity also removes the entry.
     */
    private fun nextIntent(): Intent = application.nextStartedActivity ?: shadowOf(activity).nextStartedActivity

    @Test
    fun overflowMenuItemsRunTheirActions() {
        val list = openMenu()
        assertTrue(application.latestPopupWindow.isShowing)
        list.click("share")
        val share = nextIntent()
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(Intent.ACTION_SEND, (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        // Picking an enabled row closes the popup.
        assertFalse(application.latestPopupWindow.isShowing)

        openMenu().click("buy_unlimited")
        assertEquals(SubscriptionActivity::class.java.name, nextIntent().component?.className)
        openMenu().click("landscape")
        assertEquals("Landscape: default", fragment.mainController.engine.status)
        openMenu().click("help")
        assertEquals("https://server.example/help", nextIntent().dataString)

        openMenu()
        // Refresh, alarm and surprise are separate views in the popup content, not list rows, so
        // they are clicked directly.
        application.latestPopupWindow.contentView.findViewById<android.view.View>(R.id.refresh).performClick()
        assertEquals("Weather updated", fragment.mainController.engine.status)
        openMenu()
        application.latestPopupWindow.contentView.findViewById<android.view.View>(R.id.alarm).performClick()
        assertEquals(AlarmListActivity::class.java.name, nextIntent().component?.className)
    }

    @Test
    fun disabledRowsDoNothingAndTheMenuClosesOnRotation() {
        // While the demo runs, the share row is inert: no activity is started and the popup stays
        // open.
        fragment.mainController.demoController.start()
        val list = openMenu()
        list.click("share")
        assertNull(application.nextStartedActivity)
        assertTrue(application.latestPopupWindow.isShowing)

        val landscape = Configuration(activity.resources.configuration)
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE
        // A change to landscape closes both the popup and the fragment's native window.
        activity.onConfigurationChanged(landscape)
        assertFalse(application.latestPopupWindow.isShowing)
        assertFalse(fragment.window.isNativeWindowOpen())
    }

    @Test
    fun surpriseMenuRunsTheChosenSurprise() {
        openMenu()
        application.latestPopupWindow.contentView.findViewById<android.view.View>(R.id.surprise).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val list = dialog.findViewById<ListView>(R.id.list)
        // Row 1 runs the "amelie" surprise.
        list.performItemClick(null, 1, 1)
        assertEquals("Surprise: amelie", fragment.mainController.engine.status)
        openMenu()
        application.latestPopupWindow.contentView.findViewById<android.view.View>(R.id.surprise).performClick()
        // The list from the first dialog is reused; row 3 opens a store page and leaves the engine
        // status unchanged.
        list.performItemClick(null, 3, 3)
        assertEquals("https://play.google.com/store/apps/details?id=com.snowglobus.android", nextIntent().dataString)
        assertEquals("Surprise: amelie", fragment.mainController.engine.status)
    }

    @Test
    fun subscriptionChangesShowThanksThenOver() {
        // Touching activity builds it before the purchases change, so the dialogs that follow have
        // a screen to appear on.
        activity
        // A monthly purchase brings up the thanks dialog and clears the pending change; the empty
        // list that follows brings the "over" dialog, whose positive button opens the subscription
        // page at index 0.
        YoModel.billingModel.updatePurchases(listOf(Purchase2("""{"orderId":"o","productId":"unlimited_monthly"}""", "")))
        val thanks = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("YoWindow Unlimited", shadowOf(thanks).title.toString())
        assertFalse(YoModel.billingModel.isSubscriptionChangePending)
        thanks.dismiss()

        YoModel.billingModel.updatePurchases(emptyList())
        val over = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(shadowOf(over).message.startsWith("Your subscription is over."))
        over.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0, nextIntent().getIntExtra("pageIndex", -1))
    }

    @Test
    fun serverChoiceIsStoredAndAutoClearsIt() {
        // Row 1 stores its domain, reopening the dialog shows row 1 checked, and row 0 clears the
        // stored domain back to null.
        RootDomainDialog.showDomainDialog(activity)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals("server.example", GeneralSettings.getUserRootDomain())
        RootDomainDialog.showDomainDialog(activity)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(1, dialog.listView.checkedItemPosition)
        dialog.listView.performItemClick(null, 0, 0)
        assertNull(GeneralSettings.getUserRootDomain())
    }

    @Test
    fun debugActionsStartTheDemoOnceAndOpenLinks() {
        // Debug mode adds the "test" and "debug" rows to the menu.
        Debug.enabled = true
        openMenu().click("test")
        val demo = fragment.mainController.demoController
        assertTrue(demo.isRunning())
        assertEquals("Demo: intro, main", fragment.mainController.engine.status)
        fragment.mainController.showSurprise("fiesta")
        fragment.testController.runTests()
        ShadowLooper.idleMainLooper()
        // After runTests the status still shows the surprise, so the demo that is already running
        // is not started again.
        assertEquals("Surprise: fiesta", fragment.mainController.engine.status)

        openMenu().click("debug")
        val debug = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The debug dialog lists six rows.
        assertEquals(6, debug.listView.adapter.count)
        fragment.testController.showOceanPromo()
        assertEquals("market://details?id=com.example.ocean", nextIntent().dataString)
        fragment.testController.showLandscapeScroll()
        assertTrue(nextIntent().dataString!!.startsWith("http://landscape.server.example/l/634"))
        fragment.testController.showGuide()
        assertEquals("Guide", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        goThroughTheGuide()
        // Going through the guide from the debug menu leaves the tutorial unmarked, unlike the
        // guide on first launch.
        assertFalse(GeneralOptions.isTutorialComplete)
    }

    /**
     * The guide is closed by pressing its positive button twice, idling after each press.
     */
    private fun goThroughTheGuide() = repeat(2) {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theFirstMainScreenShowsTheGuideUntilItIsGoneThrough() {
        activity
        assertEquals("Guide", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        goThroughTheGuide()
        assertTrue(GeneralOptions.isTutorialComplete)
        // reset clears the last dialog, so a null after the second launch proves that launch
        // showed no guide.
        ShadowAlertDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup().also { ShadowLooper.idleMainLooper() }.pause().stop().destroy()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun theMainScreenGoesOnFromTheSettingsOfAnEarlierRun() {
        // The preferences are written before the lazy activity is built; the stored session count
        // of 4 becomes 5 after launch, and the stored domain becomes YoModel.rootDomain.
        RuntimeEnvironment.getApplication().getSharedPreferences("general_settings", 0).edit()
            .putLong("activity_session_count", 4).putString("user_root_domain", "server-ru.example").commit()
        activity
        assertEquals(5, GeneralSettings.getActivitySessionCount())
        assertEquals("server-ru.example", YoModel.rootDomain)
    }

    @Test
    fun menuIconsResolveAndUnknownIdsThrow() {
        assertEquals(R.drawable.ic_heart_outline_grey600_24dp, IconResolver.getIconResId("heart"))
        assertEquals(R.drawable.fillwords_72x72, IconResolver.getIconResId("fillwords"))
        // An unknown id must throw IllegalStateException; the AssertionError raised otherwise is
        // not caught by that handler, so the test fails.
        try {
            IconResolver.getIconResId("unknown")
            throw AssertionError("no exception")
        } catch (e: IllegalStateException) {
        }
    }

    @Test
    fun rewardedVideoPresenterForwardsEventsAndPermissions() {
        // The presenter reports one change on the fragment's pause, passes on the permission
        // result for request code 1, and opens the subscription page with pageIndex 2; after
        // dispose, the fragment's resume reports no further change.
        val presenter = RewardedVideoPresenter(fragment, fragment.requireView())
        var changes = 0
        presenter.onChange.add { changes++ }
        fragment.onPause()
        assertEquals(1, changes)
        var granted: Boolean? = null
        presenter.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)) { granted = it }
        fragment.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, granted)
        presenter.openPage(2)
        assertEquals(2, nextIntent().getIntExtra("pageIndex", -1))
        presenter.dispose()
        fragment.onResume()
        assertEquals(1, changes)
        assertTrue(presenter.isDisposed())
    }
}
