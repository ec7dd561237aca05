/*
 * Completes as soon as it starts and hands itself back to its GdprController on finish.
 */
package app.ads

import rs.lib.mp.task.ManagedTask
import rs.lib.mp.task.TaskEvent

class GdprTask(private val controller: GdprController) : ManagedTask() {

    override fun doStart() {
        finish()
    }

    override fun doFinish(e: TaskEvent) {
        controller.handleTaskResult(this)
    }
}
