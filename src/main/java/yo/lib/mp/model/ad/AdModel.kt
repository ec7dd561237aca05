/*
 * Switches ad unit ids between networks. While toUseMyTargetNetwork is false, resolveUnitId
 * returns each id unchanged; while it is true, it maps the two known units to their slots and
 * leaves any other id as it is. The splash ad owner is built on first use.
 */
package yo.lib.mp.model.ad

import adhost.GdprHost
import android.content.Context

/**
 * The app's ad settings: which network serves the ads, the consent controller, and the shared
 * native ad that popups and the exit dialog show.
 */
class AdModel {
    var toUseMyTargetNetwork = false
    var gdprController: GdprHost? = null
    val nativeSplashOwner: NativeSplashAdOwner by lazy { NativeSplashAdOwner(NATIVE_SPLASH_UNIT_ID) }

    /**
     * The unit id to load for an AdMob unit id: itself, or the myTarget slot that serves it.
     */
    fun resolveUnitId(context: Context, unitId: String): String {
        if (!toUseMyTargetNetwork) return unitId
        return MY_TARGET_SLOTS[unitId] ?: unitId
    }

    companion object {
        const val BANNER_UNIT_ID = "ca-app-pub-0000000000000000/1000000001"
        const val NATIVE_SPLASH_UNIT_ID = "ca-app-pub-0000000000000000/1000000002"
        private val MY_TARGET_SLOTS = mapOf(BANNER_UNIT_ID to "1000001", NATIVE_SPLASH_UNIT_ID to "1000002")
    }
}
