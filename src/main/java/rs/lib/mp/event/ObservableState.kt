/*
 * Holds one value and pushes it to observers, replaying the current value to each new one.
 */
package rs.lib.mp.event

/**
 * A value whose observers hear it at once and on every change.
 */
class ObservableState<T>(initial: T) {
    private val observers = ArrayList<(T) -> Unit>()

    var value: T = initial
        set(value) {
            // Every assignment notifies, even one equal to the old value.
            field = value
            ArrayList(observers).forEach { it(value) }
        }

    fun observe(observer: (T) -> Unit) {
        observers.add(observer)
        observer(value)
    }

    fun removeObserver(observer: (T) -> Unit) {
        observers.remove(observer)
    }

    fun dispose() {
        observers.clear()
    }
}
