// Stand-in for the myTarget ad SDK (not served here), under the names the app calls: only those
// members. Loads complete on the main looper with a plain ad; a slot id of 0 or less fails; no network.
package com.my.target.ads

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.math.roundToInt

/**
 * A banner: h() loads, c() destroys; the listener hears a(failed), b(clicked), c(loaded).
 */
class MyTargetView(context: Context) : FrameLayout(context) {
    var listener: b_2? = null
    var slotId = 0
    private var adSize: AdSize? = null

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun h() {
        Handler(Looper.getMainLooper()).post {
            if (slotId <= 0) {
                listener?.a("Invalid slot id", this)
                return@post
            }
            removeAllViews()
            val ad = TextView(context)
            ad.text = "Test ad"
            ad.setOnClickListener { listener?.b(this) }
            addView(ad)
            listener?.c(this)
        }
    }

    fun c() {
        removeAllViews()
        listener = null
    }

    /**
     * A banner size: j() and g() are the width and height in dp, h() the height in pixels.
     */
    class AdSize(private val width: Int, private val height: Int) {
        fun j(): Int = width

        fun g(): Int = height

        fun h(): Int = (height * Resources.getSystem().displayMetrics.density).roundToInt()

        companion object {
            @JvmField
            val f = AdSize(320, 50)

            /**
             * The adaptive banner for the screen's width: 50 dp high, 90 dp from 728 dp on.
             */
            @JvmStatic
            fun f(context: Context): AdSize {
                val metrics = context.resources.displayMetrics
                val widthDp = (metrics.widthPixels / metrics.density).roundToInt()
                return AdSize(widthDp, if (widthDp >= 728) 90 else 50)
            }
        }
    }

    interface b_2 {
        fun a(reason: String, myTargetView: MyTargetView)
        fun b(myTargetView: MyTargetView)
        fun c(myTargetView: MyTargetView)
        fun d(myTargetView: MyTargetView)
    }
}
