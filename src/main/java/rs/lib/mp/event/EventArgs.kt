package rs.lib.mp.event

/**
 * What a change event tells its listeners.
 */
open class EventArgs
