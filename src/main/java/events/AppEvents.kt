/*
 * Holds app-wide signals that any code may dispatch or listen to.
 */
package events

import rs.lib.mp.event.Signal

/**
 * App-wide events.
 */
object AppEvents {
    val overflowMenuOpen = Signal<Any?>()
}
