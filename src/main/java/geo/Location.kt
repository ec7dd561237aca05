package geo

/**
 * Where the user is, for ad requests; [radius] is the accuracy in meters.
 */
class Location {
    var latitude = 0.0
    var longitude = 0.0
    var radius = 0f
}
