/*
 * Tracks the selected location id, which starts at HOME, and dispatches onChange only when select
 * gets a different id. Resolving HOME gives the default home's id, and the default home is put
 * into LocationInfoCollection whenever a manager is built.
 */
package yo.lib.mp.model.location

import rs.lib.mp.event.EventArgs
import rs.lib.mp.event.Signal

/**
 * The selected location. "#home" stands for the home location, [DEFAULT_HOME].
 */
class LocationManager {
    val onChange = Signal<EventArgs?>()
    /**
     * Fixed for the life of this manager.
     */
    private val homeId = DEFAULT_HOME.id
    var selectedId: String? = HOME
        private set

    init {
        LocationInfoCollection.put(DEFAULT_HOME)
    }

    fun select(id: String?) {
        // null is a valid selection and is compared like any other id.
        if (selectedId == id) return
        selectedId = id
        onChange.dispatch(EventArgs())
    }

    /**
     * The location id that [id] stands for; null for null.
     */
    fun resolveId(id: String?): String? = if (id == HOME) homeId else id

    /**
     * The id of the known city that [id] stands for; null when there is none.
     */
    fun resolveCityIdOrNull(id: String?): String? = resolveId(id)?.takeIf { LocationInfoCollection.getOrNull(it) != null }

    companion object {
        const val HOME = "#home"
        val DEFAULT_HOME = LocationInfo("gn:2643743", "London", LocationInfo.EarthPosition(51.5085, -0.1257))
    }
}
