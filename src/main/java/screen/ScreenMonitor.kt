/*
 * Listens for the system's screen-on and screen-off broadcasts and re-sends each one as a dispatch
 * of screenOn or screenOff. isActive reports the last broadcast heard.
 */
package screen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import rs.lib.mp.event.Signal

/**
 * Whether the screen is on, told by the system's screen broadcasts once [start] has run.
 */
object ScreenMonitor {
    val screenOn = Signal<Any?>()
    val screenOff = Signal<Any?>()
    /**
     * Starts true, so before the first broadcast the screen counts as on.
     */
    private var active = true

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any action other than screen-on counts as off; the filter lets only these two
            // actions through.
            active = intent.action == Intent.ACTION_SCREEN_ON
            if (active) screenOn.dispatch(null) else screenOff.dispatch(null)
        }
    }

    fun start(context: Context) {
        val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        context.registerReceiver(receiver, filter)
    }

    fun isActive(): Boolean = active
}
