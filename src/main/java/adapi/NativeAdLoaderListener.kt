/*
 * Receives each native ad a loader produces, wrapped as NativeAdData.
 */
package adapi

import adlib.NativeAdData

interface NativeAdLoaderListener {
    fun onNativeAdLoaded(nativeAd: NativeAdData)
}
