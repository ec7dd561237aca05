/*
 * Collects location and consent extras, then builds the network's request.
 */
package adapi

import geo.Location

interface AdRequestBuilder {
    fun setLocation(location: Location)
    fun addNonPersonalizedExtras()
    fun build(): AdRequestHolder
}
