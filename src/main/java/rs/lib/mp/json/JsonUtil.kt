/*
 * Wraps kotlinx.serialization's JSON tree: reads go through primitive, which checks that the
 * parent is an object and the value a primitive, and writes edit plain mutable maps.
 */
package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Reads and writes kotlinx JSON trees. Getters give null (or the default) for a missing key or a
 * value of another kind. The maps that [getChildMap] gives stay live inside their parent.
 */
object JsonUtil {
    fun parse(text: String): JsonElement = Json.parseToJsonElement(text)

    /**
     * Null in gives null out, not the text "null".
     */
    fun stringify(json: JsonElement?): String? = json?.toString()

    fun getChild(json: JsonElement?, key: String): JsonObject? = (json as? JsonObject)?.get(key) as? JsonObject

    fun getString(json: JsonElement?, key: String): String? = primitive(json, key)?.contentOrNull

    /**
     * intOrNull gives null for a value that is not an integer, such as 1.5 or true, so those fall
     * back to the default.
     */
    fun getInt(json: JsonElement?, key: String, default: Int): Int = primitive(json, key)?.intOrNull ?: default

    fun getBoolean(json: JsonElement?, key: String, default: Boolean): Boolean =
        primitive(json, key)?.booleanOrNull ?: default

    private fun primitive(json: JsonElement?, key: String): JsonPrimitive? =
        (json as? JsonObject)?.get(key) as? JsonPrimitive

    /**
     * The map under [key], created when absent. JsonObject keeps the map it is given, so what is
     * put into the returned map shows in the parent.
     */
    fun getChildMap(parent: MutableMap<String, JsonElement>, key: String): MutableMap<String, JsonElement> {
        // The child is a fresh copy, so a map returned by an earlier call for this key stops
        // reaching the parent once this runs again.
        val child = LinkedHashMap<String, JsonElement>()
        (parent[key] as? JsonObject)?.let { child.putAll(it) }
        // The parent is rewritten even when the key held an object, and a non-object value there
        // is replaced by an empty object.
        parent[key] = JsonObject(child)
        return child
    }

    /**
     * A null value removes the key.
     */
    fun setString(map: MutableMap<String, JsonElement>, key: String, value: String?) {
        if (value == null) map.remove(key) else map[key] = JsonPrimitive(value)
    }

    fun setInt(map: MutableMap<String, JsonElement>, key: String, value: Int) {
        map[key] = JsonPrimitive(value)
    }
}
