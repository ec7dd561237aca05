/*
 * Arguments backed by a private copy of the given map.
 */
package args

class ArgumentsMap(map: Map<String, Any?>) : Arguments {
    private val values = HashMap(map)

    /**
     * A missing or null key gives default; a non-Boolean value throws ClassCastException.
     */
    override fun getBoolean(key: String, default: Boolean): Boolean = values[key] as Boolean? ?: default

    override fun putBoolean(key: String, value: Boolean) {
        values[key] = value
    }
}
