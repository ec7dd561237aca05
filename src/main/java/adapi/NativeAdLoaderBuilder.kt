/*
 * Fluent builder: each setter returns the builder, and build yields the loader.
 */
package adapi

interface NativeAdLoaderBuilder {
    fun setAdListener(adListener: AdEventListener): NativeAdLoaderBuilder
    fun setLoaderListener(onLoaderListener: NativeAdLoaderListener): NativeAdLoaderBuilder
    fun build(): AdLoaderHandle
}
