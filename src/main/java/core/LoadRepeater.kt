/*
 * Schedules retries of a load on the main thread; since backOff first removes the waiting retry,
 * at most one retry is ever pending.
 */
package core

import android.os.Handler
import android.os.Looper

/**
 * Retries a load: each [backOff] runs [load] again after the next of the delays (seconds), the
 * last one repeating; [reset] cancels a waiting retry and starts from the first delay again.
 */
class LoadRepeater(private val load: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private var delays = intArrayOf(1)
    private var index = 0
    private val retry = Runnable { load() }

    fun setDelays(delays: IntArray) {
        this.delays = delays
    }

    fun backOff() {
        handler.removeCallbacks(retry)
        // With delays {1, 5, 30}, successive calls wait 1, 5, 30, then 30 seconds again.
        handler.postDelayed(retry, delays[index] * 1000L)
        if (index < delays.size - 1) index++
    }

    fun reset() {
        handler.removeCallbacks(retry)
        index = 0
    }
}
