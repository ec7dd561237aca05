/*
 * Copies a bundle's entries into a map keyed by the same names.
 */
package androidutil

import android.os.Bundle

object BundleMapper {
    fun toMap(bundle: Bundle): Map<String, Any?> = bundle.keySet().associateWith { bundle.get(it) }
}
