/*
 * A single-method listener that Signal stores and calls on dispatch.
 */
package rs.lib.mp.event;

/**
 * Hears what a {@link Signal} dispatches. Written in Java so that listeners may take the value as
 * nullable or not.
 */
public interface EventListener<T> {
    void onEvent(T value);
}
