/*
 * Checks that a ThrottledTask limited to two starts at most two children at once and holds the
 * rest in a queue. Each time a child ends, by success, error or cancel, the oldest queued task
 * starts. It also checks that a ManagedTask settles its result on its first finish and ignores any
 * later finish call.
 */
package rs.lib.mp.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.RsError

@RunWith(RobolectricTestRunner::class)
class ThrottledTaskTest {
    private val started = ArrayList<String>()

    /**
     * Appends its name to started when it starts, so the list records start order.
     */
    private inner class Job(val name: String) : ManagedTask() {
        override fun doStart() {
            started.add(name)
        }
    }

    @Test
    fun runsAtMostMaxAndStartsQueuedTasksInOrder() {
        val throttled = ThrottledTask(2)
        val jobs = listOf("a", "b", "c", "d").map { Job(it) }
        jobs.forEach { throttled.addTask(it) }
        assertEquals(listOf("a", "b"), started)
        assertEquals(2, throttled.children.size)

        // Ending b rather than a shows that any child that ends frees a slot, and c starts next as
        // the oldest queued task; children keeps only tasks still running.
        jobs[1].done()
        assertEquals(listOf("a", "b", "c"), started)
        jobs[0].errorFinish(RsError("error", null))
        assertEquals(listOf("a", "b", "c", "d"), started)
        assertEquals(listOf(jobs[2], jobs[3]), throttled.children)

        // Cancel also counts as ending, so once c and d end no child remains.
        jobs[2].cancel()
        jobs[3].done()
        assertTrue(throttled.children.isEmpty())
        // With the queue empty a new task starts at once.
        throttled.addTask(Job("e"))
        assertEquals("e", started.last())
    }

    @Test
    fun finishingEndsTheTaskOnce() {
        val job = Job("a")
        var finishes = 0
        job.onFinishCallback = object : ManagedTask.OnFinishListener {
            override fun onFinish(e: TaskEvent) {
                finishes++
            }
        }
        job.start()
        assertTrue(job.isRunning)
        job.errorFinish(RsError("timeout", "Error"))
        // These calls after the first finish change neither the callback count nor the error
        // result.
        job.done()
        job.cancel()
        assertEquals(1, finishes)
        assertFalse(job.isRunning)
        assertFalse(job.isSuccess)
        assertFalse(job.isCancelled)
        assertEquals("timeout", job.error?.id)
    }
}
