/*
 * Drives a repeating tick with a main-thread Handler. start posts the first tick after delayMs,
 * and each tick posts the next one until repeatCount ticks have run. On the last tick, running is
 * cleared before onTick is dispatched.
 */
package timer

import android.os.Handler
import android.os.Looper
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Ticks every [delayMs] on the main thread, [repeatCount] times (0: until stopped), then stops.
 */
class Timer(private val delayMs: Long, private val repeatCount: Int) {
    val onTick = Signal<Event>()
    private val handler = Handler(Looper.getMainLooper())
    private var ticks = 0
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            ticks++
            if (repeatCount != 0 && ticks >= repeatCount) running = false else handler.postDelayed(this, delayMs)
            onTick.dispatch(Event())
        }
    }

    fun start() {
        if (running) return
        running = true
        // A restart counts from zero again.
        ticks = 0
        handler.postDelayed(tick, delayMs)
    }

    fun stop() {
        running = false
        // Removing the pending tick stops future ticks; a tick that is already running still
        // dispatches.
        handler.removeCallbacks(tick)
    }

    fun isRunning(): Boolean = running
}
