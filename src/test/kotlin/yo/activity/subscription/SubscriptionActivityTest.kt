/*
 * Drives the subscription screen under Robolectric with a recording billing host that wraps
 * GoogleBillingManager. setUp builds a fresh host and installs it in YoModel's billing controller
 * before each test. Tests start the activity with boolean extras and run the main looper so posted
 * work completes. They then check the loading, error and subscription sections, the variants, the
 * pager, coupons and sale reminders. Counts the host records are compared with counts taken before
 * a click. tearDown puts YoModel.store back to GOOGLE because some tests switch it to HUAWEI.
 */
package yo.activity.subscription

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.viewpager.widget.ViewPager
import billing.BillingService
import billing.GoogleBillingManager
import billinghost.BillingHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.task.ManagedTask
import yo.app.R
import yo.lib.mp.model.BillingController
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SubscriptionActivityTest {
    /**
     * The app's Play back end, recording what the screen asks of it.
     */
    private class RecordingHost(private val manager: GoogleBillingManager) : BillingHost by manager {
        /**
         * Each launch is recorded as skuId/billingType, for example unlimited_monthly/subs for the
         * monthly variant.
         */
        val launches = ArrayList<String>()
        var queries = 0
        /**
         * Counts setTestMode calls, which the restore test expects once for each Restore Purchases
         * click.
         */
        var restores = 0

        override fun launchPurchase(activity: ComponentActivity, requestCode: Int, skuId: String, oldSkuId: String?, billingType: String) {
            launches.add("$skuId/$billingType")
            manager.launchPurchase(activity, requestCode, skuId, oldSkuId, billingType)
        }

        override fun querySkuDetailsAsync(refresh: Boolean, subSkus: ArrayList<String>): ManagedTask {
            queries++
            return manager.querySkuDetailsAsync(refresh, subSkus)
        }

        override fun setTestMode(value: Boolean) {
            restores++
            manager.setTestMode(value)
        }
    }

    private lateinit var host: RecordingHost

    @Before
    fun setUp() {
        host = RecordingHost(GoogleBillingManager())
        // The shared controller is replaced so that the screen reaches this host, and a new host
        // per test keeps counters from carrying over between tests.
        YoModel.billingController = BillingController(BillingService(host), YoModel.billingModel)
    }

    @After
    fun tearDown() {
        YoModel.store = Store.GOOGLE
    }

    private fun start(vararg extras: Pair<String, Boolean>): ActivityController<SubscriptionActivity> {
        val intent = Intent()
        extras.forEach { intent.putExtra(it.first, it.second) }
        val controller = Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup()
        // Runs work posted to the main looper during setup, so the screen has moved on from
        // loading before assertions read it.
        ShadowLooper.idleMainLooper()
        return controller
    }

    private fun SubscriptionActivity.variantViews(): List<View> {
        val container = findViewById<ViewGroup>(R.id.variants)
        return (0 until container.childCount).map { container.getChildAt(it) }
    }

    @Test
    fun mockVariantsAreListedAndBuyingStartsThePurchaseFlow() {
        // With arg_mock_sku the screen lists three variants without asking the store. Without it,
        // as the retry test shows, the error section appears instead.
        val activity = start("arg_mock_sku" to true).get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_section).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.subscriptions_section).visibility)
        val variants = activity.variantViews()
        assertEquals(listOf("1 Year", "1 Month", "Lifetime"), variants.map { it.findViewById<TextView>(R.id.duration).text.toString() })
        assertEquals("200", variants[0].findViewById<TextView>(R.id.price).text.toString())

        // Selecting the second variant, 1 Month, and pressing the button launches its SKU with
        // billing type subs.
        variants[1].performClick()
        activity.findViewById<Button>(R.id.button).performClick()
        assertEquals(listOf("unlimited_monthly/subs"), host.launches)
    }

    @Test
    fun pagesAutoAdvanceWithTheirDots() {
        val activity = start("arg_mock_sku" to true).get()
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(3, activity.findViewById<ViewGroup>(R.id.dots).childCount)
        // After 5 s the pager has moved from page 0 to page 1 and the matching dot is selected.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(1, pager.currentItem)
        assertTrue(activity.findViewById<ViewGroup>(R.id.dots).getChildAt(1).isSelected)
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun withoutPlayStoreTheErrorSectionOffersRetry() {
        // Without arg_mock_sku the variants depend on the host's SKU query, and here that leaves
        // the error section showing "No connection".
        val activity = start().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_section).visibility)
        assertEquals("No connection", activity.findViewById<TextView>(R.id.error).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.subscriptions_section).visibility)
        val retry = activity.findViewById<Button>(R.id.retry)
        assertEquals("Retry", retry.text.toString())
        val queries = host.queries
        // Retry makes exactly one new SKU query, measured against the count after setup, and the
        // error section stays.
        retry.performClick()
        assertEquals(queries + 1, host.queries)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_section).visibility)
    }

    @Test
    fun restoreLifetimeAndClose() {
        val activity = start("arg_mock_sku" to true).get()
        val queries = host.queries
        // Restore Purchases calls setTestMode once and makes one more SKU query.
        activity.findViewById<TextView>(R.id.restore_purchases).performClick()
        assertEquals(1, host.restores)
        assertEquals(queries + 1, host.queries)

        // Choosing the third variant, Lifetime, makes the button start an ACTION_VIEW activity for
        // the remote-config full_version_url.
        activity.variantViews()[2].performClick()
        activity.findViewById<Button>(R.id.button).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(YoModel.remoteConfig.getString("full_version_url"), store.dataString)

        activity.findViewById<View>(R.id.overlapping_close_button).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun huaweiOffersACouponAndNoLifetime() {
        // With the HUAWEI store the coupon group shows and the list holds two variants instead of
        // three.
        YoModel.store = Store.HUAWEI
        val activity = start("arg_mock_sku" to true).get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.coupon_group).visibility)
        assertEquals(2, activity.variantViews().size)
        assertEquals("Apply", activity.findViewById<TextView>(R.id.apply_coupon).text.toString())
    }

    @Test
    fun rotationKeepsTheScreenAndHidesThePageImages() {
        val controller = start("arg_mock_sku" to true)
        val config = Configuration(controller.get().resources.configuration)
        config.orientation = Configuration.ORIENTATION_LANDSCAPE
        // In landscape the first page's image is hidden, the three variants remain and the button
        // still launches one purchase.
        controller.configurationChange(config)
        ShadowLooper.idleMainLooper()
        val activity = controller.get()
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        assertEquals(View.GONE, pager.getChildAt(0).findViewById<View>(R.id.image).visibility)
        assertEquals(3, activity.variantViews().size)
        activity.findViewById<Button>(R.id.button).performClick()
        assertEquals(1, host.launches.size)
    }

    @Test
    fun doneInTheCouponFieldAppliesTheCoupon() {
        YoModel.store = Store.HUAWEI
        val activity = start("arg_mock_sku" to true).get()
        val coupon = activity.findViewById<EditText>(R.id.coupon)
        coupon.setText("SPRING")
        coupon.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The billing model's declared field coupon is read by reflection to confirm that the IME
        // Done action stored the entered text.
        val stored = YoModel.billingModel.javaClass.getDeclaredField("coupon").apply { isAccessible = true }
        assertEquals("SPRING", stored.get(YoModel.billingModel))
    }

    @Test
    fun saleModeOffersRemindMeLater() {
        // With saleMode and reminder set, the sale label, a single variant and the Remind Me Later
        // checkbox all show.
        val controller = start("arg_mock_sku" to true, "saleMode" to true, "reminder" to true)
        val activity = controller.get()
        assertEquals("Sale! 0% off", activity.findViewById<TextView>(R.id.sale).text.toString())
        assertEquals(1, activity.variantViews().size)
        val showAgain = activity.findViewById<CheckBox>(R.id.show_again)
        assertEquals(View.VISIBLE, showAgain.visibility)
        assertEquals("Remind Me Later", showAgain.text.toString())
        showAgain.performClick()
        assertTrue(showAgain.isChecked)
        // Destroying the screen with the box checked sets the next sale offer for two sessions
        // after the current session count.
        controller.pause().stop().destroy()
        assertEquals(yo.lib.mp.model.options.GeneralSettings.getActivitySessionCount() + 2, GeneralOptions.getNextOfferLaunchCount("sale"))
    }
}
