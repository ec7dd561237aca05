package rs.lib.mp.task

/**
 * ParentTask that caps the number of running children to [maxChildren].
 * Additional [addTask] calls wait in [queue] and are added as children
 * finish via [doChildFinish].
 *
 * @see rs.lib.mp.task.ParentTask
 */
class ThrottledTask(private var maxChildren: Int) : ParentTask() {
    private val queue: ArrayList<ManagedTask> = ArrayList()

    fun addTask(task: ManagedTask) {
        threadController.check()
        // Once maxChildren children exist, further tasks wait in the queue.
        if (children.size < maxChildren) {
            add(task, false)
        } else {
            queue.add(task)
        }
    }

    override fun doChildFinish(childTask: ManagedTask) {
        if (queue.isEmpty()) return
        // Queued tasks start in FIFO order, one for each finished child.
        val task = queue.removeAt(0)
        add(task, false)
    }
}
