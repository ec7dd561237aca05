// Stand-in for the myTarget ad SDK (not served here), under the names the app calls: only those
// members. Loads complete on the main looper with a plain ad; a slot id of 0 or less fails; no network.
package p1

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * A native ad: u() sets the listener, m() loads, o() registers the view that shows it (a tap on it
 * is a click), i() unregisters it.
 */
class c_2(private val slotId: Int, context: Context) {
    private var listener: c_3? = null
    private var view: View? = null

    fun u(listener: c_3) {
        this.listener = listener
    }

    fun m() {
        Handler(Looper.getMainLooper()).post {
            if (slotId <= 0) {
                listener?.h("Invalid slot id", this)
                return@post
            }
            val icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
            icon.eraseColor(Color.BLUE)
            listener?.e(q1.b_2("Test ad", "An ad for slot $slotId", "Install", "example.com", 4.5f, 120, m1.b_2(icon)), this)
        }
    }

    fun o(view: View) {
        this.view = view
        view.setOnClickListener { listener?.a(this) }
        listener?.d(this)
    }

    fun i() {
        view?.setOnClickListener(null)
        view = null
    }

    interface c_3 {
        fun e(banner: q1.b_2, ad: c_2)
        fun c(ad: c_2)
        fun d(ad: c_2)
        fun g(ad: c_2)
        fun a(ad: c_2)
        fun i(ad: c_2)
        fun h(reason: String, ad: c_2)
    }
}
