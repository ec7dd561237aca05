/*
 * Keeps observer functions in a list and calls each one on post.
 */
package rs.lib.mp.event

/**
 * One-off events for a screen, heard by the observers there are when they are posted.
 */
class EventChannel<T> {
    private val observers = ArrayList<(T) -> Unit>()

    fun post(event: T) {
        // Iterates over a copy, so an observer added during a post hears only later events.
        ArrayList(observers).forEach { it(event) }
    }

    fun observe(observer: (T) -> Unit) {
        observers.add(observer)
    }

    fun dispose() {
        observers.clear()
    }
}
