// Stand-in for the myTarget ad SDK (not served here), under the names the app calls: only those
// members. Loads complete on the main looper with a plain ad; a slot id of 0 or less fails; no network.
package j1

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * A rewarded ad: n() sets the listener, g() loads, k() shows. The listener hears a(reward),
 * b(failed), c(loaded), d(shown), e(dismissed), f(clicked).
 */
class g_2(private val slotId: Int, context: Context) {
    private var listener: c_2? = null
    private var loaded = false

    fun n(listener: c_2) {
        this.listener = listener
    }

    fun g() {
        Handler(Looper.getMainLooper()).post {
            if (slotId <= 0) {
                listener?.b("Invalid slot id", this)
            } else {
                loaded = true
                listener?.c(this)
            }
        }
    }

    /**
     * The user watches the whole ad, earns the reward, then closes it.
     */
    fun k() {
        check(loaded) { "Not loaded" }
        loaded = false
        Handler(Looper.getMainLooper()).post {
            listener?.d(this)
            listener?.a(f_2(), this)
            listener?.e(this)
        }
    }

    interface c_2 {
        fun a(reward: f_2, ad: g_2)
        fun b(reason: String, ad: g_2)
        fun c(ad: g_2)
        fun d(ad: g_2)
        fun e(ad: g_2)
        fun f(ad: g_2)
    }
}
