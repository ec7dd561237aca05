/*
 * stripGnOrNull keeps whatever follows the prefix: "gn:123" gives "123", while "123" and null give
 * null.
 */
package yo.lib.mp.model.location

/**
 * Location ids: a GeoNames id is written "gn:" and its number.
 */
object LocationId {
    private const val GN_PREFIX = "gn:"

    /**
     * The GeoNames number of [id]; null when [id] is not a GeoNames id.
     */
    fun stripGnOrNull(id: String?): String? = id?.takeIf { it.startsWith(GN_PREFIX) }?.removePrefix(GN_PREFIX)
}
