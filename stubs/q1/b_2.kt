// Stand-in for the myTarget ad SDK (not served here), under the names the app calls: only those
// members. Loads complete on the main looper with a plain ad; a slot id of 0 or less fails; no network.
package q1

/**
 * A native ad's assets: e title, f description, i call to action, g domain, b rating, c votes,
 * l icon.
 */
class b_2(
    val e: String,
    val f: String,
    val i: String,
    val g: String,
    val b: Float,
    val c: Int,
    val l: m1.b_2?
)
