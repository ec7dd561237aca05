/*
 * A mutable box, so every holder of the same wrapper sees each set at once.
 */
package util

/**
 * Holds a value that a tween reads once and writes on every tick.
 */
class Wrapper<T>(private var value: T) {
    fun get(): T = value

    fun set(value: T) {
        this.value = value
    }
}
