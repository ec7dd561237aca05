/*
 * A mutable position holder whose fields stay zero until set.
 */
package geo

/**
 * Where the user is, for ad requests; [accuracy] is in meters.
 */
class Location {
    var latitude = 0.0
    var longitude = 0.0
    var accuracy = 0f
}
