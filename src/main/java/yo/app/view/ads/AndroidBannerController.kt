/*
 * Runs an Android banner ad for the BannerController base, which drives it through the do* hooks
 * below. doLoadBanner sizes and creates an ad view, builds a request and starts loading.
 * adListener then adds the loaded view to the ads container or reports the failure back to the
 * base. doDeleteBanner tears the view down and shows the stub again; the stub's click listener,
 * attached in doResume, opens the subscription screen.
 */
package yo.app.view.ads

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import core.MpContext
import core.Debug
import core.Log2
import reporting.Analytics
import adapi.AdEventListener
import adapi.AdRequestHolder
import adapi.AdSizeHolder
import adlib.AdViewBase
import subscription.Subscriptions
import geo.Location
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.BannerController
import yo.lib.mp.model.ad.YoAdvertisingAccess
import yo.lib.mp.model.location.LocationInfoCollection

class AndroidBannerController(private val adUnitId: String, private val context: Context, private val androidView: View) : BannerController(MpContext(context)) {
    /**
     * Set in doLoadBanner and cleared in doDeleteBanner; null means no ad view exists.
     */
    private var banner: AdViewBase? = null

    var fragment: Fragment? = null

    /**
     * Click handler for the stub. It does nothing when canUnlockForPeople is true. In sale mode,
     * for a user who has not tried the introductory subscription, it goes through
     * Subscriptions.show; otherwise it starts the subscription activity. Both paths report a click
     * through onAdClicked.
     */
    private val onNoAdsClick = View.OnClickListener {
        if (yo.lib.mp.model.YoModel.licenseManager.canUnlockForPeople) return@OnClickListener
        if (yo.lib.mp.model.YoModel.licenseManager.isSaleMode && !yo.lib.mp.model.YoModel.billingModel.hasUserTriedIntroductorySubscription) {
            Subscriptions.show(context, false)
            onAdClicked.dispatch(null)
            return@OnClickListener
        }
        val intent = Subscriptions.createIntent(context, 0)
        // Needed because context may not be an Activity, and starting an activity from another
        // context without this flag fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        onAdClicked.dispatch(null)
    }

    private val adListener: AdEventListener = object : AdEventListener {
        override fun onAdLoaded() {
            adLoaded()
            // Throws IllegalStateException if banner is null; doDeleteBanner detaches this
            // listener before it clears the field.
            val banner = checkNotNull(banner)
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            adsContainer.addView(banner.view, layoutParams)
            Log2.log(Debug.TAG, "AndroidBannerController.onAdLoaded(), mediationAdapter=" + banner.mediationAdapter())
        }

        override fun onAdFailedToLoad(errorCode: Int, internalMessage: String) {
            adFailedToLoad()
            Log2.log(Debug.TAG, String.format("onAdFailedToLoad(%s)", internalMessage) + ", mediationAdapter=${banner?.mediationAdapter()}")
        }

        override fun onAdLeftApplication() {}

        override fun onAdClosed() {}

        override fun onAdOpened() {}

        override fun onAdClicked() {
            this@AndroidBannerController.onAdClicked.dispatch(null)
            Analytics.logEvent("banner_ad_clicked", null)
        }
    }

    /**
     * Location is attached only when the remote flag ad_set_location is on and the selected
     * location id resolves to an entry with an earth position. Non-personalized extras are added
     * only when a GDPR controller exists and reports no consent, so with no controller no extras
     * are added.
     */
    private fun buildAdRequest(): AdRequestHolder {
        val builder = YoAdvertisingAccess.getAdvertising().createRequestBuilder()
        val adLocationEnabled = YoModel.remoteConfig.getBoolean("ad_set_location")
        val locationManager = YoModel.locationManager
        val info = LocationInfoCollection.getOrNull(locationManager.resolveId(locationManager.selectedId))
        val position = info?.earthPosition
        if (position != null && adLocationEnabled) {
            val location = Location()
            location.latitude = position.latitude
            location.longitude = position.longitude
            // Fixed accuracy sent with every location; only latitude and longitude come from the
            // model.
            location.accuracy = 1000f
            builder.setLocation(location)
        }
        val gdprController = YoModel.ad.gdprController
        if (gdprController != null) {
            if (!gdprController.isConsentGiven()) {
                builder.addNonPersonalizedExtras()
            }
        }
        return builder.build()
    }

    /**
     * Looked up on every access rather than cached, so it always reflects what androidView
     * currently contains.
     */
    private val adsContainer: ViewGroup
        get() = androidView.findViewById<ViewGroup>(R.id.ads_container)
    private val removeAdsTextView: TextView
        get() = adsContainer.findViewById<TextView>(R.id.ads_remove_text)

    override fun doResume() {
        adsContainer.findViewById<View>(R.id.stub).setOnClickListener(onNoAdsClick)
    }

    override fun doPause() {}
    /**
     * No-op without a banner. The listener is detached first, so no callback reaches a view that
     * is being removed and destroyed.
     */
    override fun doDeleteBanner() {
        val banner = banner ?: return
        banner.setAdListener(null)
        adsContainer.removeView(banner.view)
        banner.destroy()
        this.banner = null
        isStubVisible = true
    }

    override fun doLoadBanner() {
        // Runs first so that bannerSize matches the current orientation and policy before it is
        // handed to the new ad view.
        doUpdateBanner()
        val adView: AdViewBase = YoAdvertisingAccess.getAdvertising().createAdView(context)
        adView.setAdUnitId(YoModel.ad.resolveUnitId(adView.context, adUnitId))
        adView.setAdSize(bannerSize)
        adView.setAdType(1)
        adView.setAdListener(adListener)
        banner = adView
        isLastRequestFailed = false
        val adRequest: AdRequestHolder = buildAdRequest()
        isLoaded = false
        isLoading = true
        adView.loadAd(adRequest)
    }

    override fun doStubVisibleChange(visible: Boolean) {
        adsContainer.findViewById<View>(R.id.stub).setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * Starts from the default size. In portrait, getBannerSize replaces it when
     * simple_banner_policy is "always" or "condition", and adaptiveBannerSize replaces that in
     * turn when it is set. For example, landscape with policy "always" keeps the default size, and
     * a null default falls back to getBannerSize. The container is visible only while ads are
     * enabled and the controller is visible.
     */
    override fun doUpdateBanner() {
        val policy = YoModel.remoteConfig.getString("simple_banner_policy")
        val isPortrait = isPortraitOrientation
        var size: AdSizeHolder? = advertising.getDefaultBannerSize()
        if (isPortrait && ("always" == policy || "condition" == policy)) {
            size = advertising.getBannerSize()
        }
        if (adaptiveBannerSize != null && isPortrait) {
            size = adaptiveBannerSize
        }
        bannerSize = size ?: advertising.getBannerSize()
        adsContainer.setVisibility(if (areAdsEnabled && isVisible) View.VISIBLE else View.GONE)
    }

    override fun doUpdateStub(text: String, promoText: String) {
        val promoTextSize = if (!isPortraitOrientation) 14 else 16
        // trimIndent drops the blank first and last lines and the indent. Promo "Sale" with text
        // "Remove ads" becomes "Sale\nRemove ads", so spans over 0..promoText.length cover exactly
        // the promo line.
        val linkText = ("\n" +
            "    $promoText\n" +
            "    $text\n" +
            "    ").trimIndent()
        val textView = removeAdsTextView
        val spannable = SpannableString(linkText)
        if ("" != promoText) {
            spannable.setSpan(StyleSpan(Typeface.BOLD), 0, promoText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(0xFFFFA70D.toInt()), 0, promoText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.setText(spannable, TextView.BufferType.SPANNABLE)
        } else {
            textView.setText(text)
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, promoTextSize.toFloat())
    }

    override fun doUpdateAdsContainerHeight(height: Int) {
        adsContainer.findViewById<View>(R.id.ads_container).layoutParams.height = height
    }

    override fun doGetBanner(): AdViewBase? {
        return banner
    }

    override fun doGetWindowWidth(): Int {
        return androidView.width
    }
}
