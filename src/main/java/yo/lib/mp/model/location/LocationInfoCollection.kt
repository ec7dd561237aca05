/*
 * A process-wide map from id to location; a put with an id already present replaces the old entry.
 */
package yo.lib.mp.model.location

/**
 * The locations the app knows, by id.
 */
object LocationInfoCollection {
    private val infos = HashMap<String, LocationInfo>()

    fun put(info: LocationInfo) {
        infos[info.id] = info
    }

    /**
     * Builds a new list sorted by name on every call.
     */
    fun all(): List<LocationInfo> = infos.values.sortedBy { it.name }

    fun getOrNull(id: String?): LocationInfo? = id?.let { infos[it] }

    /**
     * Throws IllegalStateException for an unknown id, where getOrNull returns null.
     */
    fun get(id: String): LocationInfo = checkNotNull(infos[id]) { "Unknown location $id" }
}
