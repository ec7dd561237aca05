/*
 * Tests points against a map rectangle given by two corners.
 */
package geo

/**
 * The map's visible rectangle: [nearLeft] is its south-west corner, [farRight] its north-east one.
 */
class VisibleRegion(val nearLeft: LatLng, val farRight: LatLng) {
    /**
     * Edges count as inside.
     */
    fun contains(point: LatLng): Boolean {
        // Both ranges must run from smaller to larger: with latitudes 10 and 20 at the corners, 15
        // is inside and 25 is not.
        return point.latitude >= nearLeft.latitude && point.latitude <= farRight.latitude &&
            point.longitude >= nearLeft.longitude && point.longitude <= farRight.longitude
    }
}
