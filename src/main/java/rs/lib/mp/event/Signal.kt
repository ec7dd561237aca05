/*
 * Keeps listener objects in order, marks which are one-shot, and maps each function listener to
 * its wrapper so it can be removed again; dispatch walks a snapshot of the list.
 */
package rs.lib.mp.event

/**
 * A list of listeners that [dispatch] calls in the order they were added. A listener added with
 * [addOnce] is removed before it is called. A listener may take a wider type than the signal's.
 */
class Signal<T> {
    private val listeners = ArrayList<EventListener<in T>>()
    private val onceListeners = HashSet<EventListener<in T>>()
    private val functionListeners = HashMap<(T) -> Unit, EventListener<in T>>()

    fun add(listener: EventListener<in T>) {
        // Adding a listener again keeps one entry at its first position.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    /**
     * A function is wrapped once, so [remove] with an equal function (the same member reference)
     * removes what was added.
     */
    fun add(listener: (T) -> Unit) {
        add(functionListeners.getOrPut(listener) { EventListener { listener(it) } })
    }

    fun remove(listener: (T) -> Unit) {
        // A function that was never added is ignored.
        functionListeners.remove(listener)?.let { remove(it) }
    }

    fun addOnce(listener: EventListener<in T>) {
        add(listener)
        onceListeners.add(listener)
    }

    fun remove(listener: EventListener<in T>) {
        listeners.remove(listener)
        onceListeners.remove(listener)
    }

    fun contains(listener: EventListener<in T>): Boolean = listeners.contains(listener)

    fun dispatch(value: T? = null) {
        // A copy, so listeners may add or remove listeners while they are called.
        for (listener in ArrayList(listeners)) {
            // Skips a listener removed by an earlier one during this same dispatch.
            if (!listeners.contains(listener)) continue
            // A one-shot listener is taken off before it runs, so a dispatch from inside it does
            // not call it again.
            if (onceListeners.remove(listener)) listeners.remove(listener)
            listener.onEvent(value)
        }
    }
}
