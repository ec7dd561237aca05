// Stand-in for the myTarget ad SDK (not served here), under the names the app calls: only those
// members. Loads complete on the main looper with a plain ad; a slot id of 0 or less fails; no network.
package m1

import android.graphics.Bitmap

/**
 * An ad image: h() is its bitmap, once loaded.
 */
class b_2(private val bitmap: Bitmap?) {
    fun h(): Bitmap? = bitmap

    companion object {
        /**
         * The size of the image cache in bytes.
         */
        private var cacheSize = 0

        @JvmStatic
        fun l(size: Int) {
            cacheSize = size
        }
    }
}
