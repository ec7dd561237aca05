/*
 * Lets shared ad code build every ad object without naming the network: request builders, consent
 * control, banner sizes and views, interstitial and rewarded ads by unit id, native ad loaders,
 * views and containers, and app-open ads. Only specialBannerSize has a default, so an
 * implementation may leave it out.
 */
package monetization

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
import android.view.LayoutInflater
import core.MpContext

/**
 * Creates the ads of the network in use.
 */
interface AdFactory {
    fun createRequestBuilder(): AdRequestBuilder
    fun createGdprController(): GdprHost
    fun getAdaptiveBannerSize(mpContext: MpContext, widthPx: Int): AdSizeHolder
    fun getBannerSize(): AdSizeHolder
    fun getDefaultBannerSize(): AdSizeHolder
    fun createAdView(context: Context): AdViewBase
    fun createInterstitial(id: String): InterstitialAdHost
    fun createRewardedAd(id: String): RewardedAdHost
    fun createNativeAdLoader(context: MpContext, unitId: String): NativeAdLoaderBuilder
    fun createAppOpenAd(context: Context): AppOpenAdHost
    fun createNativeAdView(layoutInflater: LayoutInflater): NativeAdViewHolder
    fun createNativeAdContainer(layoutInflater: LayoutInflater): NativeAdViewHolder

    /**
     * A banner size of the network's own, kept apart from the standard ones; none by default.
     */
    fun specialBannerSize(): AdSizeHolder? = null
}
