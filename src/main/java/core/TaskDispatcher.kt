/*
 * Runs queued work on one looper's thread in posting order; the companion caches one dispatcher
 * for the main looper.
 */
package core

import android.os.Handler
import android.os.Looper

/**
 * Runs code on the thread of a looper: [post] queues it, [runPending] runs what is queued at once.
 */
class TaskDispatcher(private val looper: Looper) {
    private val handler = Handler(looper)
    private val queue = ArrayList<() -> Unit>()

    fun post(task: () -> Unit) {
        queue.add(task)
        // Each post schedules a drain, but an earlier drain may already have run this task,
        // leaving the later one an empty queue.
        handler.post { runPending() }
    }

    fun runPending() {
        checkThread()
        // Removing before running lets a task post further tasks, which run in this same drain.
        while (queue.isNotEmpty()) queue.removeAt(0)()
    }

    fun checkThread() {
        check(Looper.myLooper() == looper) { "Called off the dispatcher's thread" }
    }

    companion object {
        private var main: TaskDispatcher? = null

        fun mainThread(): TaskDispatcher {
            val looper = Looper.getMainLooper()
            val dispatcher = main
            if (dispatcher != null && dispatcher.looper == looper) return dispatcher
            return TaskDispatcher(looper).also { main = it }
        }

        /**
         * The dispatcher of the calling thread; only the main thread has one.
         */
        fun current(): TaskDispatcher = mainThread()

        fun currentTimeMillis(): Long = System.currentTimeMillis()
    }
}
