/*
 * A one-way ready flag: setReady sets it and fires onReady the first time only, and later calls do
 * nothing.
 */
package state

import rs.lib.mp.event.Signal

/**
 * Whether the app has finished setting up its model; screens wait for it.
 */
object AppState {
    private var ready = false
    val onReady = Signal<Any?>()

    fun isReady(): Boolean = ready

    fun setReady() {
        if (ready) return
        ready = true
        onReady.dispatch(null)
    }
}
