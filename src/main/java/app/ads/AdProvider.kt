/*
 * Implements AdFactory by choosing, for most ad kinds, between MyTarget classes and Google Mobile
 * Ads wrappers, based on YoModel.ad.toUseMyTargetNetwork. The flag is read again on every factory
 * call, so a change affects only ads created afterwards. Interstitials and app-open ads use the
 * Google wrappers whatever the flag says, and native ad loaders use MyTarget only when the unit id
 * parses as an integer. Native ad views also depend on whether the device is in two-pane mode and
 * in landscape. In debug builds, the constructor registers test device ids with MobileAds.
 */
package app.ads

import adapi.AdRequestBuilder
import adapi.AdSizeHolder
import adapi.NativeAdLoaderBuilder
import adhost.GdprHost
import adlib.AdViewBase
import adlib.AppOpenAdHost
import adlib.InterstitialAdHost
import adlib.NativeAdViewHolder
import adlib.RewardedAdHost
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAdView
import com.my.target.ads.MyTargetView
import com.my.target.nativeads.views.NativeAdContainer
import core.AppContextHolder
import core.Debug
import core.MpContext
import device.DeviceProfile
import monetization.AdFactory
import resources.AdLayouts
import ui.DisplayUtil
import yo.lib.mp.model.YoModel

class AdProvider : AdFactory {
    /**
     * Both holders are created once, when the class is first used. getBannerSize and
     * getDefaultBannerSize return these same instances to every caller instead of building new
     * ones.
     */
    companion object {
        private val bannerSize = AdSizeBanner(AdSize.BANNER)
        private val smartBannerSize = AdSizeBanner(AdSize.SMART_BANNER)
    }

    /**
     * MobileAds.setRequestConfiguration applies to the whole process. Each AdProvider built in
     * debug mode sets the same list again.
     */
    init {
        if (Debug.enabled) {
            val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                .setTestDeviceIds(
                    listOf(
                        "C94F3A603F02A05531A0CA6128C30403",
                        "50F7483D989440B89466AA0614E4550D",
                        "4F4E4492F8191310F6FB57D6D09014B4",
                        "8400A1AA1F14205A92F3E4E4726ECAE6"
                    )
                )
                .build()
            MobileAds.setRequestConfiguration(requestConfiguration)
        }
    }

    private fun isMyTargetEnabled(): Boolean {
        return YoModel.ad.toUseMyTargetNetwork
    }

    override fun createRequestBuilder(): AdRequestBuilder {
        return AdRequestBuilderImpl()
    }

    override fun createGdprController(): GdprHost {
        return GdprController()
    }

    /**
     * widthPx is in pixels and is converted to dp for the anchored adaptive size. The other
     * branch does not use the width.
     */
    override fun getAdaptiveBannerSize(mpContext: MpContext, widthPx: Int): AdSizeHolder {
        val dpWidth = DisplayUtil.pxToDp(widthPx)
        if (isMyTargetEnabled()) {
            return MyTargetAdSize(MyTargetView.AdSize.f(mpContext.native))
        }
        // The adaptive height is computed for the orientation at call time, from the width in dp.
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mpContext.native, dpWidth)
        return AdSizeBanner(adSize)
    }

    /**
     * On the Google side this is the smart banner size, while getDefaultBannerSize below returns
     * the fixed BANNER size.
     */
    override fun getBannerSize(): AdSizeHolder {
        if (isMyTargetEnabled()) {
            return MyTargetAdSize(MyTargetView.AdSize.f)
        }
        return smartBannerSize
    }

    override fun getDefaultBannerSize(): AdSizeHolder {
        if (isMyTargetEnabled()) {
            return MyTargetAdSize(MyTargetView.AdSize.f)
        }
        return bannerSize
    }

    override fun createAdView(context: Context): AdViewBase {
        if (isMyTargetEnabled()) {
            return MyTargetBannerAd(context)
        }
        return BannerAdWrapper(context)
    }

    override fun createInterstitial(id: String): InterstitialAdHost {
        return InterstitialAdWrapper(id)
    }

    override fun createRewardedAd(id: String): RewardedAdHost {
        if (isMyTargetEnabled()) {
            // A non-numeric id throws NumberFormatException here, unlike createNativeAdLoader,
            // which falls back.
            return RewardedAdAdapter(Integer.parseInt(id))
        }
        return RewardedAdWrapper(id)
    }

    /**
     * A unit id such as "123" becomes MyTarget slot 123. A unit id that does not parse, such as
     * "abc", falls through to the Google loader even when the flag is on.
     */
    override fun createNativeAdLoader(context: MpContext, unitId: String): NativeAdLoaderBuilder {
        m1.b_2.l(5242880)
        if (isMyTargetEnabled()) {
            val slotId = unitId.toIntOrNull()
            if (slotId != null) {
                return MyTargetNativeAdLoader(context.native, slotId)
            }
        }
        return NativeAdLoaderBuilderImpl(context.native, unitId)
    }

    override fun createAppOpenAd(context: Context): AppOpenAdHost {
        return AppOpenAdWrapper(context)
    }

    /**
     * The app-wide context supplies the orientation, not the inflater's context. The landscape
     * layout is chosen only when two-pane mode and landscape are both true.
     */
    override fun createNativeAdView(layoutInflater: LayoutInflater): NativeAdViewHolder {
        val isTwoPaneMode = DeviceProfile.isTwoPaneMode()
        val isLandscape =
            AppContextHolder.getContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (isMyTargetEnabled()) {
            val bodyId = if (isTwoPaneMode && isLandscape) {
                AdLayouts.myTargetNativeAdLandscape
            } else {
                AdLayouts.myTargetNativeAd
            }
            // Inflating with a null parent drops the root's layout params. The cast throws
            // ClassCastException if the layout root is not a NativeAdContainer.
            val view = layoutInflater.inflate(bodyId, null) as NativeAdContainer
            return NativeAdViewBinder(view)
        }
        val containerId = if (isTwoPaneMode && isLandscape) {
            AdLayouts.nativeAdLandscape
        } else {
            AdLayouts.nativeAd
        }
        val view = layoutInflater.inflate(containerId, null) as NativeAdView
        return NativeAdViewWrapper(view)
    }

    /**
     * Compact layouts have no landscape variant, so orientation and two-pane mode are not checked.
     */
    override fun createNativeAdContainer(layoutInflater: LayoutInflater): NativeAdViewHolder {
        if (isMyTargetEnabled()) {
            val view = layoutInflater.inflate(AdLayouts.myTargetCompactNativeAd, null) as NativeAdContainer
            return NativeAdViewBinder(view)
        }
        val view = layoutInflater.inflate(AdLayouts.compactNativeAd, null) as NativeAdView
        return NativeAdViewWrapper(view)
    }
}
