/*
 * Tracks one task's life in flags and ends it only through finish, around which subclasses hook
 * doStart and doFinish; the thread controller is taken on the thread that constructs the task.
 */
package rs.lib.mp.task

import rs.lib.mp.RsError
import rs.lib.mp.thread.ThreadController

/**
 * A piece of work that runs once: [start] calls [doStart]; the work ends with [done] (or
 * [finish]), [errorFinish] or [cancel], each of which calls [doFinish], then [onFinishCallback],
 * then tells the parent. Later calls to end it are ignored.
 */
open class ManagedTask {
    val threadController: ThreadController = ThreadController.current()
    var onFinishCallback: OnFinishListener? = null
    internal var parent: ParentTask? = null
    private var name: String? = null

    var error: RsError? = null
        private set
    var isRunning = false
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set
    /**
     * A cancelled or failed task is finished but never a success.
     */
    val isSuccess: Boolean
        get() = isFinished && !isCancelled && error == null

    fun setName(name: String) {
        this.name = name
    }

    fun start() {
        // A task runs at most once: starting again, even after it finished, throws
        // IllegalStateException.
        check(!isRunning && !isFinished) { "$this already started" }
        isRunning = true
        doStart()
    }

    fun done() {
        finish()
    }

    fun finish() {
        // Start is not needed first, so an unstarted task can be finished, failed or cancelled,
        // after which start throws.
        if (isFinished) return
        isRunning = false
        isFinished = true
        val e = TaskEvent(this)
        doFinish(e)
        onFinishCallback?.onFinish(e)
        parent?.childFinished(this)
    }

    fun errorFinish(error: RsError) {
        if (isFinished) return
        // Set before finish so doFinish and the listeners already see it; isCancelled below is set
        // first for the same reason.
        this.error = error
        finish()
    }

    fun cancel() {
        if (isFinished) return
        isCancelled = true
        finish()
    }

    protected open fun doStart() {
    }

    protected open fun doFinish(e: TaskEvent) {
    }

    override fun toString(): String = name ?: javaClass.simpleName

    interface OnFinishListener {
        fun onFinish(e: TaskEvent)
    }
}
