/*
 * Plain data: id, display name, and latitude and longitude in degrees.
 */
package yo.lib.mp.model.location

/**
 * A place the app shows weather for.
 */
class LocationInfo(val id: String, val name: String, val earthPosition: EarthPosition) {
    class EarthPosition(val latitude: Double, val longitude: Double)
}
