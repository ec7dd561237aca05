/*
 * An event that carries the task it is about.
 */
package rs.lib.mp.task

import rs.lib.mp.event.Event

class TaskEvent(val task: ManagedTask) : Event()
