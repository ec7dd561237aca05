/*
 * Runs AdProvider under Robolectric for both ad networks, picking the network through the shared
 * YoModel.ad.toUseMyTargetNetwork flag just before each provider is built. Every listener and
 * callback appends a short tag to events, so each test asserts the exact order of load, failure,
 * open, reward and close reports. Loads and shows finish only when the main looper is idled, so
 * every load or show is followed by ShadowLooper.idleMainLooper before its outcome is read.
 * tearDown puts the flag back to false so a myTarget case cannot leak into the next test.
 */
package app.ads

import adapi.AdEventListener
import adapi.NativeAdLoaderListener
import adapi.RewardedAdCallback
import adapi.RewardedAdLoadListener
import adlib.AppOpenAdHost
import adlib.NativeAdData
import advertising.RewardItemHolder
import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAdView
import com.my.target.nativeads.views.NativeAdContainer
import core.AppContextHolder
import core.MpContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class AdProviderTest {
    /**
     * Read from AppContextHolder on every access instead of being stored.
     */
    private val context get() = AppContextHolder.getContext()
    /**
     * Collects the tags written by all three listener objects below, in arrival order; JUnit gives
     * each test a fresh instance, so every test starts with an empty list.
     */
    private val events = ArrayList<String>()

    private val listener = object : AdEventListener {
        override fun onAdLoaded() { events.add("loaded") }
        override fun onAdFailedToLoad(errorCode: Int, internalMessage: String) { events.add("failed $errorCode $internalMessage") }
        override fun onAdOpened() { events.add("opened") }
        override fun onAdClosed() { events.add("closed") }
    }

    private val rewardedCallback = object : RewardedAdCallback {
        override fun onAdOpened() { events.add("opened") }
        override fun onAdClosed() { events.add("closed") }
        override fun onAdFailedToShow(errorCode: Int) { events.add("not shown") }
        override fun onUserEarnedReward(reward: RewardItemHolder) { events.add("reward") }
    }

    private val rewardedLoad = object : RewardedAdLoadListener {
        override fun onRewardedAdLoaded() { events.add("loaded") }
        override fun onRewardedAdFailedToLoad(errorCode: Int) { events.add("failed $errorCode") }
    }

    /**
     * Sets the network flag and then builds a new provider; the tests call this again for every
     * provider they need, so the flag always matches the network being checked.
     */
    private fun provider(myTarget: Boolean): AdProvider {
        YoModel.ad.toUseMyTargetNetwork = myTarget
        return AdProvider()
    }

    /**
     * setup takes the activity through create, start and resume, giving a live Activity that show
     * calls can use.
     */
    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun tearDown() {
        YoModel.ad.toUseMyTargetNetwork = false
    }

    /**
     * Gives the banner the provider's default size, the given unit id and the shared listener,
     * loads it, and idles the looper so the load callback has run before the platform view is
     * returned for child counting.
     */
    private fun loadBanner(provider: AdProvider, unitId: String): ViewGroup {
        val banner = provider.createAdView(context)
        banner.setAdSize(provider.getDefaultBannerSize())
        banner.setAdUnitId(unitId)
        banner.setAdListener(listener)
        banner.loadAd(provider.createRequestBuilder().build())
        ShadowLooper.idleMainLooper()
        return banner.getView() as ViewGroup
    }

    @Test
    fun bannersOfBothNetworksLoadOrReportTheirFailure() {
        val admob = provider(false)
        assertTrue(admob.createAdView(context) is BannerAdWrapper)
        // A loaded banner holds exactly one child view.
        assertEquals(1, loadBanner(admob, "admob-banner").childCount)
        // The failures of the empty and the "0" unit ids show up only in the events list asserted
        // at the end.
        loadBanner(admob, "")
        val myTarget = provider(true)
        assertTrue(myTarget.createAdView(context) is MyTargetBannerAd)
        assertEquals(1, loadBanner(myTarget, "794557").childCount)
        loadBanner(myTarget, "0")
        // Order: AdMob loaded, AdMob failed for the empty id, myTarget loaded, myTarget failed for
        // id "0"; both failures carry code 1, and only the message tells the networks apart.
        assertEquals(listOf("loaded", "failed 1 Invalid request", "loaded", "failed 1 Invalid slot id"), events)
    }

    @Test
    fun bannerSizesFollowTheNetwork() {
        // The AdMob default banner is 320 wide, read through the platform AdSize behind
        // getPlatformSize.
        assertEquals(320, (provider(false).getDefaultBannerSize().getPlatformSize() as com.google.android.gms.ads.AdSize).width)
        // For a width of 720 only a positive height is required.
        val adaptive = provider(false).getAdaptiveBannerSize(MpContext(context), 720)
        assertTrue(adaptive.height > 0)
        val myTargetSize = provider(true).getBannerSize()
        assertTrue(myTargetSize is MyTargetAdSize)
        // The myTarget banner size is a MyTargetAdSize with a height of 50.
        assertEquals(50, myTargetSize.height)
    }

    @Test
    fun nonPersonalizedExtrasReachTheRequest() {
        val builder = provider(false).createRequestBuilder()
        builder.addNonPersonalizedExtras()
        val request = builder.build().getAdRequest() as AdRequest
        // addNonPersonalizedExtras puts "npa" = "1" into the AdMob adapter's extras bundle; a
        // plain request has no such bundle at all.
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa"))
        val plain = provider(false).createRequestBuilder().build().getAdRequest() as AdRequest
        assertEquals(null, plain.getNetworkExtrasBundle(AdMobAdapter::class.java))
    }

    @Test
    fun interstitialLoadsShowsAndClears() {
        val interstitial = provider(false).createInterstitial("admob-interstitial")
        interstitial.setListener(listener)
        interstitial.load(provider(false).createRequestBuilder().build())
        // The ad reports loading straight after load, before the looper runs the callback.
        assertTrue(interstitial.isLoading())
        ShadowLooper.idleMainLooper()
        assertTrue(interstitial.isLoaded())
        interstitial.show(activity())
        ShadowLooper.idleMainLooper()
        // Showing uses the interstitial up: after it closes it is no longer loaded.
        assertFalse(interstitial.isLoaded())
        assertEquals(listOf("loaded", "opened", "closed"), events)
    }

    @Test
    fun rewardedAdsOfBothNetworksPassTheRewardOn() {
        // The same load, show and reward flow runs for both networks; each pair is the network
        // flag and its unit id.
        for ((myTarget, id) in listOf(false to "admob-rewarded", true to "4242")) {
            val ad = provider(myTarget).createRewardedAd(id)
            ad.load(provider(myTarget).createRequestBuilder().build(), rewardedLoad)
            ShadowLooper.idleMainLooper()
            assertTrue(ad.isLoaded())
            ad.show(activity(), rewardedCallback)
            ShadowLooper.idleMainLooper()
            assertFalse(ad.isLoaded())
        }
        // Each network must report the reward before the close.
        assertEquals(List(2) { listOf("loaded", "opened", "reward", "closed") }.flatten(), events)
    }

    @Test
    fun appOpenAdLoadsAndIsDroppedAfterClose() {
        val ad = provider(false).createAppOpenAd(context)
        ad.setAdUnitId("admob-app-open")
        ad.load(provider(false).createRequestBuilder().build(), object : AppOpenAdHost.AppOpenAdLoadCallback {
            override fun onAdLoaded() { events.add("loaded") }
            override fun onAdFailedToLoad(errorCode: Int) { events.add("failed $errorCode") }
        })
        ShadowLooper.idleMainLooper()
        assertTrue(ad.isLoaded())
        ad.show(activity(), object : AppOpenAdHost.AppOpenAdShowCallback {
            override fun onAdOpened() { events.add("opened") }
            // Show failures are not recorded, so a failed show shows up as missing tags in the
            // final list.
            override fun onFailedToShow(errorCode: Int) {}
            override fun onAdClosed() { events.add("closed") }
        })
        ShadowLooper.idleMainLooper()
        // The app-open ad drops its loaded ad once it has been shown and closed.
        assertFalse(ad.isLoaded())
        assertEquals(listOf("loaded", "opened", "closed"), events)
    }

    /**
     * Builds a loader with the shared ad listener and a loader listener that keeps the delivered
     * ad, then checks that isLoading goes from true to false across the looper idle; checkNotNull
     * fails the test if no ad arrived.
     */
    private fun loadNative(myTarget: Boolean, unitId: String): NativeAdData {
        var loaded: NativeAdData? = null
        val loader = provider(myTarget).createNativeAdLoader(MpContext(context), unitId)
            .setAdListener(listener)
            .setLoaderListener(object : NativeAdLoaderListener {
                override fun onNativeAdLoaded(nativeAd: NativeAdData) {
                    loaded = nativeAd
                }
            })
            .build()
        loader.load(provider(myTarget).createRequestBuilder().build())
        assertTrue(loader.isLoading())
        ShadowLooper.idleMainLooper()
        assertFalse(loader.isLoading())
        return checkNotNull(loaded)
    }

    @Test
    fun nativeAdsLoadAndBindIntoTheirNetworksViews() {
        val inflater = LayoutInflater.from(activity())
        val admobAd = loadNative(false, "admob-native")
        assertEquals("Test ad", admobAd.title())
        val admobView = provider(false).createNativeAdView(inflater)
        assertTrue(admobView.getView() is NativeAdView)
        admobView.bindNativeAd(admobAd)
        // Binding hands the ad's nativeWrapper to the AdMob NativeAdView.
        assertEquals(admobAd.nativeWrapper, (admobView.getView() as NativeAdView).nativeAd)
        assertTrue(provider(false).createNativeAdContainer(inflater).getView() is NativeAdView)

        val myTargetAd = loadNative(true, "77")
        assertEquals("An ad for slot 77", myTargetAd.body())
        assertEquals(120, myTargetAd.reviewCount())
        // The myTarget ad carries a review count of 120 and an icon that already holds a drawable.
        assertNotNull(myTargetAd.icon?.drawable)
        val myTargetView = provider(true).createNativeAdView(inflater)
        assertTrue(myTargetView.getView() is NativeAdContainer)
        assertFalse(myTargetView.hasCustomRenderer())
        // The test writes the title itself, since this view has no custom renderer; the text must
        // still be there after binding and a click.
        myTargetView.titleView().text = myTargetAd.title()
        myTargetView.bindNativeAd(myTargetAd)
        myTargetView.getView().performClick()
        assertEquals("Test ad", (myTargetView.titleView() as TextView).text.toString())
        assertTrue(provider(true).createNativeAdContainer(inflater).getView() is NativeAdContainer)
        // Two native loads (AdMob, then myTarget) come before the "opened" caused by the click;
        // take(3) ignores any later entries.
        assertEquals(listOf("loaded", "loaded", "opened"), events.take(3))
    }

    @Test
    fun consentTaskEndsAtOnceWithoutConsent() {
        // Without consent the GDPR task ends during start itself, reporting success while
        // isConsentGiven stays false.
        val gdpr = provider(false).createGdprController()
        val task = gdpr.createTask()
        task.start()
        assertTrue(task.isSuccess)
        assertFalse(gdpr.isConsentGiven())
    }
}
