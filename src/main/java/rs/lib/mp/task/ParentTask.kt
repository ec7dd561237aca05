/*
 * Keeps a list of child tasks that it starts as they are added and drops each one as it finishes,
 * calling doChildFinish in between. Once any add has asked for it, the parent finishes when the
 * list becomes empty. add must run on the task's own thread.
 */
package rs.lib.mp.task

/**
 * A task that runs child tasks: [add] starts a child at once, and [doChildFinish] hears each child
 * that finishes, after it has left [children].
 */
open class ParentTask : ManagedTask() {
    val children: MutableList<ManagedTask> = ArrayList()
    private var finishWithChildren = false

    /**
     * With [finishWithChildren], this task finishes once its last child has finished.
     */
    fun add(task: ManagedTask, finishWithChildren: Boolean) {
        threadController.check()
        // An add with false never clears a flag that an earlier add has set.
        this.finishWithChildren = this.finishWithChildren || finishWithChildren
        task.parent = this
        children.add(task)
        task.start()
    }

    internal fun childFinished(task: ManagedTask) {
        children.remove(task)
        doChildFinish(task)
        if (finishWithChildren && children.isEmpty()) done()
    }

    protected open fun doChildFinish(childTask: ManagedTask) {
    }
}
