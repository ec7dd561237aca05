package app.ads

import adhost.GdprHost
import androidx.fragment.app.Fragment
import rs.lib.mp.event.Signal
import rs.lib.mp.task.ManagedTask

class GdprController : GdprHost {

    private var fragment: Fragment? = null

    private val gdprEvent = Signal<Any?>()

    override fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    /**
     * Nothing is cleared here, so the stored fragment is kept.
     */
    override fun reset() {
    }

    override fun createTask(): ManagedTask {
        return GdprTask(this)
    }

    override fun isDismissable() = true

    override fun isBlocking() = false

    /**
     * No consent form is shown here, so consent is never given and requests stay non-personalized.
     */
    override fun isConsentGiven() = false

    /**
     * Only a successful task dispatches gdprEvent; a failed task ends without notifying anyone.
     */
    fun handleTaskResult(task: GdprTask) {
        if (!task.isSuccess) return

        gdprEvent.dispatch(null)
    }
}
