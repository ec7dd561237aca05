/*
 * Ties an object to one looper thread: check throws IllegalStateException when called from any
 * other thread, and post queues a block to run later on that thread through a Handler.
 */
package rs.lib.mp.thread

import android.os.Handler
import android.os.Looper

/**
 * The thread an object belongs to: [check] fails off that thread, [post] runs code on it.
 */
class ThreadController(val looper: Looper) {
    private val handler = Handler(looper)

    fun check() {
        // A thread with no looper gets null here, so it always fails the check.
        check(Looper.myLooper() == looper) { "Called off the owning thread" }
    }

    fun post(runnable: () -> Unit) {
        handler.post(runnable)
    }

    companion object {
        /**
         * The controller of the calling thread; the main thread's for a thread with no looper.
         */
        fun current(): ThreadController = ThreadController(Looper.myLooper() ?: Looper.getMainLooper())
    }
}
