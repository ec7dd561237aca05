/*
 * Exercises the main screen's ad placements and the ad owners behind them under Robolectric.
 * start() sets the session count, builds MainActivity through resume, runs the main looper and
 * records the controller. tearDown then destroys every screen still alive and resets the myTarget
 * and tutorial flags shared through YoModel and GeneralOptions. Tests cover the banner's life
 * cycle, size and fallback stub, listener cleanup on destroy, and the interstitial, native,
 * app-open and rewarded owners. They also cover the exit ad, the launch-gated popup, the
 * paid-feature offer and ads turning off after a purchase.
 */
package yo.app.view.ads

import adapi.AdRequestHolder
import adlib.AppOpenAdHost
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.menu.MainFragment
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.event.Signal
import screen.ScreenMonitor
import yo.activity.MainActivity
import yo.activity.subscription.SubscriptionActivity
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.InterstitialOwner
import yo.lib.mp.model.ad.RewardedVideoOwner
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainScreenAdsTest {
    private val started = ArrayList<ActivityController<MainActivity>>()

    private fun start(sessions: Long = 0): ActivityController<MainActivity> {
        // Stores one less than sessions, so the launch made here is meant to bring the count up to
        // sessions, for example 10 in the popup test.
        GeneralSettings.setActivitySessionCount(sessions - 1)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        started.add(controller)
        ShadowLooper.idleMainLooper()
        return controller
    }

    private fun MainActivity.fragment() = supportFragmentManager.findFragmentById(R.id.main_content) as MainFragment

    private fun MainActivity.adsContainer() = findViewById<ViewGroup>(R.id.ads_container)

    /**
     * Returns the container's first AdView child, or null when no banner is present, as after a
     * purchase.
     */
    private fun MainActivity.adView(): AdView? =
        (0 until adsContainer().childCount).map { adsContainer().getChildAt(it) }.filterIsInstance<AdView>().firstOrNull()

    private fun idle(seconds: Long) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    @After
    fun tearDown() {
        // Only screens not yet destroyed are torn down, since some tests destroy their own, so no
        // MainActivity outlives its test.
        started.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        YoModel.ad.toUseMyTargetNetwork = false
        GeneralOptions.isTutorialComplete = false
    }

    @Test
    fun bannerLoadsIntoTheContainerPausesWithTheScreenAndReloadsOnRotation() {
        val controller = start()
        val activity = controller.get()
        val banner = checkNotNull(activity.adView())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.stub).visibility)
        assertEquals(View.VISIBLE, activity.adsContainer().visibility)

        // The banner pauses and resumes together with the activity.
        controller.pause()
        assertTrue(banner.isPaused)
        controller.resume()
        assertFalse(banner.isPaused)

        val landscape = Configuration(activity.resources.configuration)
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE
        // Calls the fragment's onConfigurationChanged directly instead of recreating the activity.
        // The container then holds a new AdView and the stub stays hidden.
        activity.fragment().onConfigurationChanged(landscape)
        ShadowLooper.idleMainLooper()
        assertNotSame(banner, activity.adView())
        assertNotNull(activity.adView())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.stub).visibility)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun theFirstBannerRequestHasTheLaidOutWidth() {
        val activity = start().get()
        // No ErrorReporter log may carry "windowWidth is 0", which shows the first request was
        // made after layout gave the screen a width.
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").none { it.throwable?.message == "windowWidth is 0" })
        // The adaptive banner of a 360 dp wide screen is 60 dp high.
        assertEquals(120, activity.adsContainer().layoutParams.height)
    }

    @Test
    fun aDestroyedMainScreenStopsListeningToTheScreen() {
        // Signal's declared field listeners is opened by reflection so that listener counts can be
        // compared around a screen's life.
        val listeners = Signal::class.java.getDeclaredField("listeners").apply { isAccessible = true }
        val before = (listeners.get(ScreenMonitor.screenOn) as List<*>).size
        start().pause().stop().destroy()
        // Equal counts on screenOn and screenOff mean the destroyed screen removed every listener
        // it added.
        assertEquals(before, (listeners.get(ScreenMonitor.screenOn) as List<*>).size)
        assertEquals(before, (listeners.get(ScreenMonitor.screenOff) as List<*>).size)
    }

    @Test
    fun failedBannerShowsTheStubRetriesWithBackOffAndTheStubOpensSubscriptions() {
        YoModel.ad.toUseMyTargetNetwork = true
        val activity = start().get()
        val view = activity.fragment().requireView()
        // A myTarget slot of 0 fails; the retry waits for the first back-off delay.
        val banner = AndroidBannerController("0", activity, view)
        // The container's content is swapped for a bare stub taken from a freshly inflated
        // main_fragment layout, so this controller's fallback is seen apart from the screen's own
        // banner.
        activity.adsContainer().removeAllViews()
        activity.adsContainer().addView(View.inflate(activity, R.layout.main_fragment, null).findViewById<View>(R.id.stub).also {
            (it.parent as ViewGroup).removeView(it)
        })
        banner.isWindowStopped = false
        banner.start()
        ShadowLooper.idleMainLooper()
        val stub = activity.adsContainer().findViewById<View>(R.id.stub)
        assertEquals(View.VISIBLE, stub.visibility)
        assertEquals("Remove ads", activity.findViewById<TextView>(R.id.ads_remove_text).text.toString())

        // Turning myTarget off before the first retry lets the retry, run within idle(1), load an
        // AdView and hide the stub.
        YoModel.ad.toUseMyTargetNetwork = false
        idle(1)
        assertEquals(View.GONE, stub.visibility)
        assertNotNull(activity.adView())
        banner.dispose()

        // The stub works as a remove-ads link. It starts SubscriptionActivity through the
        // application context, where Android requires FLAG_ACTIVITY_NEW_TASK.
        stub.performClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SubscriptionActivity::class.java.name, next.component?.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun interstitialOwnerLoadsAndReloadsAfterClose() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An anonymous subclass adds show(), which reaches the owner's interstitial to display it
        // on a plain Activity.
        val owner = object : InterstitialOwner("admob-interstitial", YoModel.ad.gdprController) {
            fun show() = interstitial.show(activity)
        }
        val events = ArrayList<String>()
        owner.onLoadFinish.add { events.add("load finished, loaded=${owner.isLoaded()}") }
        owner.onClosed.add { events.add("closed") }
        owner.load()
        assertTrue(owner.isLoading())
        ShadowLooper.idleMainLooper()
        owner.show()
        ShadowLooper.idleMainLooper()
        // The expected order is: the first load finishes loaded, closing fires closed, and the
        // owner then loads again by itself.
        assertEquals(listOf("load finished, loaded=true", "closed", "load finished, loaded=true"), events)
        owner.dispose()
    }

    @Test
    fun nativePopupFillsTheAdAndSkipCloses() {
        val activity = start().get()
        val owner = YoModel.ad.nativeSplashOwner
        // The shared native owner may already hold an ad, so it loads only when it has none.
        if (!owner.isLoaded()) {
            owner.load()
            ShadowLooper.idleMainLooper()
        }
        var closed = false
        val popup = AndroidSimpleNativePopupAdController(activity.fragment())
        popup.openDialog { closed = true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The dialog shows the ad's fields, hides the price row and keeps the native window marked
        // open until the close button is clicked.
        assertEquals("Test ad (non-personalized)", dialog.findViewById<TextView>(R.id.ad_title).text.toString())
        assertEquals("Advertiser Ad", dialog.findViewById<TextView>(R.id.ad_badge).text.toString())
        assertEquals("Open", dialog.findViewById<TextView>(R.id.ad_call_to_action).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.ad_price).visibility)
        assertTrue(activity.fragment().window.isNativeWindowOpen())

        dialog.findViewById<Button>(R.id.close_ad).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(closed)
        assertFalse(activity.fragment().window.isNativeWindowOpen())
    }

    @Test
    fun aScreenDestroyedWithThePopupOpenIgnoresTheLateAd() {
        val listeners = Signal::class.java.getDeclaredField("listeners").apply { isAccessible = true }
        val owner = YoModel.ad.nativeSplashOwner
        // Counts onLoadFinish listeners before the screen exists. The same count after a late load
        // means the destroyed popup left no listener behind.
        val before = (listeners.get(owner.onLoadFinish) as List<*>).size
        val controller = start()
        // The popup opens before an ad is ready and a load is kept running, so the load finishes
        // only after the screen is destroyed.
        controller.get().fragment().window.popupAdView.openDialog(null)
        if (!owner.isLoading()) owner.load()
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
        assertTrue(owner.isLoaded())
        assertEquals(before, (listeners.get(owner.onLoadFinish) as List<*>).size)
    }

    @Test
    fun exitAdPreloadsAfterTwoSecondsAndTapAgainExits() {
        val activity = start(sessions = 3).get()
        // idle(2) passes the two-second preload delay, and the next idle lets that load complete
        // on the main looper.
        idle(2)
        ShadowLooper.idleMainLooper()
        assertTrue(YoModel.ad.nativeSplashOwner.isLoaded())
        // Back shows the exit dialog with the remove-ads link, and its tap-again button finishes
        // the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.remove_ads).visibility)
        dialog.findViewById<Button>(R.id.tap_again_to_exit).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun popupAdWaitsForLaunchesAndSkipsThenShowsUnderItsTimeout() {
        GeneralOptions.isTutorialComplete = true
        // 10 launches are not enough: the count must be above interstitial_minimal_launch_count.
        val controller = start(sessions = 10)
        // Each pause, stop, start and resume cycle makes one popup request.
        controller.pause().stop().start().resume()
        ShadowLooper.idleMainLooper()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        GeneralSettings.setActivitySessionCount(11)
        // Two requests are skipped (they preload the ad); the third shows it.
        repeat(2) {
            controller.pause().stop().start().resume()
            ShadowLooper.idleMainLooper()
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        }
        controller.pause().stop().start().resume()
        ShadowLooper.idleMainLooper()
        val popup = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(popup)
        popup.findViewById<Button>(R.id.close_ad).performClick()
        ShadowLooper.idleMainLooper()
        // Clears the recorded dialog so that the next null check detects only a new popup.
        ShadowAlertDialog.reset()
        // Within interstitial_timeout_sec nothing more shows.
        controller.pause().stop().start().resume()
        ShadowLooper.idleMainLooper()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun paidFeatureOfferOpensTheSubscriptionPage() {
        val activity = start().get()
        var closed = false
        // showYoInterstitial shows one of three paid-feature pages. Its positive button calls the
        // Runnable and starts an activity whose pageIndex is the title's position in the list, for
        // example 1 for "All landscapes available".
        PopupAdController(activity.fragment().window).showYoInterstitial(Runnable { closed = true })
        val offer = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val title = offer.findViewById<TextView>(R.id.title).text.toString()
        val page = listOf("No advertising", "All landscapes available", "Forecast in notification area").indexOf(title)
        // Passing the title as the message shows which title was not one of the three.
        assertTrue(title, page >= 0)
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(closed)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(page, next.getIntExtra("pageIndex", -1))
    }

    @Test
    fun adsAreOffWhenNotFreeAndGoOffOnAPurchase() {
        val running = start().get()
        assertNotNull(running.adView())
        val purchase = billing2.Purchase2("""{"orderId":"o","productId":"unlimited_yearly"}""", "")
        // Reporting an unlimited_yearly purchase hides the container and removes the banner on the
        // running screen and on any screen started afterwards.
        YoModel.billingModel.updatePurchases(listOf(purchase))
        try {
            assertEquals(View.GONE, running.adsContainer().visibility)
            assertNull(running.adView())
            val activity = start().get()
            assertEquals(View.GONE, activity.adsContainer().visibility)
            assertNull(activity.adView())
        } finally {
            // Purchases are cleared even when an assertion fails, because billingModel is shared
            // with later tests.
            YoModel.billingModel.updatePurchases(emptyList())
        }
    }

    @Test
    fun appOpenTaskTimesOutWithoutAnAd() {
        // This host never loads and never calls back, so the task can end only through its own
        // timeout.
        val silent = object : AppOpenAdHost {
            override fun isLoaded() = false
            override fun setAdUnitId(id: String) {}
            override fun load(request: AdRequestHolder, callback: AppOpenAdHost.AppOpenAdLoadCallback) {}
            override fun show(activity: Activity, callback: AppOpenAdHost.AppOpenAdShowCallback) {}
        }
        val task = AppOpenAdTask(silent)
        task.start()
        // At 4 s the task is still unfinished; by 5 s it has failed with error id timeout.
        idle(4)
        assertFalse(task.isFinished)
        idle(1)
        assertEquals("timeout", task.error?.id)
    }

    @Test
    fun appOpenOwnerShowsTheLoadedAdAndLoadsAgainAfterClose() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val owner = AppOpenAdOwner()
        owner.load()
        ShadowLooper.idleMainLooper()
        assertTrue(owner.ad.isLoaded())
        // After a successful load the owner drops its load task. Once the shown ad closes, the
        // owner holds a loaded ad again.
        assertNull(owner.loadTask)
        var closed = false
        owner.showAd(activity) { closed = true }
        ShadowLooper.idleMainLooper()
        assertTrue(closed)
        assertTrue(owner.ad.isLoaded())
    }

    @Test
    fun rewardedVideoPassesTheRewardOn() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val owner = RewardedVideoOwner("admob-rewarded")
        var rewards = 0
        owner.onReward.add { rewards++ }
        owner.load()
        ShadowLooper.idleMainLooper()
        assertTrue(owner.isLoaded())
        // Showing the ad passes exactly one reward to onReward and uses the ad up, so the owner is
        // no longer loaded.
        owner.show(activity)
        ShadowLooper.idleMainLooper()
        assertEquals(1, rewards)
        assertFalse(owner.isLoaded())
    }
}
