/*
 * Contract for the consent flow: a fragment hosts its UI, createTask runs it, and the flags report
 * its state.
 */
package adhost

import androidx.fragment.app.Fragment
import rs.lib.mp.task.ManagedTask

/**
 * The user's ad consent: the task asks for it; without it only non-personalized ads are requested.
 */
interface GdprHost {
    fun setFragment(fragment: Fragment)
    fun reset()
    fun createTask(): ManagedTask
    fun isDismissable(): Boolean
    fun isBlocking(): Boolean
    fun isConsentGiven(): Boolean
}
