package rs.lib.mp.event

/**
 * A list of listeners that [dispatch] calls in the order they were added. A listener added with
 * [addOnce] is removed before it is called.
 */
class Signal<T> {
    private val listeners = ArrayList<EventListener<T>>()
    private val onceListeners = HashSet<EventListener<T>>()

    fun add(listener: EventListener<T>) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun addOnce(listener: EventListener<T>) {
        add(listener)
        onceListeners.add(listener)
    }

    fun remove(listener: EventListener<T>) {
        listeners.remove(listener)
        onceListeners.remove(listener)
    }

    fun contains(listener: EventListener<T>): Boolean = listeners.contains(listener)

    fun dispatch(value: T? = null) {
        // A copy, so listeners may add or remove listeners while they are called.
        for (listener in ArrayList(listeners)) {
            if (!listeners.contains(listener)) continue
            if (onceListeners.remove(listener)) listeners.remove(listener)
            listener.onEvent(value)
        }
    }
}
