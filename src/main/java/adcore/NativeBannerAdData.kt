package adcore

/**
 * A native banner ad of the network in use.
 */
interface NativeBannerAdData
