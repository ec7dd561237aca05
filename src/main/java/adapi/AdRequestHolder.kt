/*
 * Wraps the network's own request object behind one type.
 */
package adapi

/**
 * An ad request of the network in use.
 */
interface AdRequestHolder {
    fun getAdRequest(): Any
}
