/*
 * Maps each native ad form, standard, landscape and compact, to its layout for either of two
 * networks.
 */
package resources

import yo.app.R

/**
 * The native ad layouts of both networks.
 */
object AdLayouts {
    val nativeAd = R.layout.native_ad
    val nativeAdLandscape = R.layout.native_ad_landscape
    val compactNativeAd = R.layout.native_ad_compact
    val myTargetNativeAd = R.layout.my_target_native_ad
    val myTargetNativeAdLandscape = R.layout.my_target_native_ad_landscape
    val myTargetCompactNativeAd = R.layout.my_target_native_ad_compact
}
