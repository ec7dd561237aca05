/*
 * Mutable holder that a load's outcome code is written into.
 */
package adapi

/**
 * How an ad load ended: [code] is the network's error code, or -1 when the ad loaded.
 */
class AdLoadResult {
    var code = -1
}
