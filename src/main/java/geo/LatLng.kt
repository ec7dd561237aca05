/*
 * Holds a latitude and longitude pair that compares and hashes by value.
 */
package geo

data class LatLng(val latitude: Double, val longitude: Double)
