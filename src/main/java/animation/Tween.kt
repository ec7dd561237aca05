/*
 * Base tween that passes each frame's blend factor straight to the subclass's update.
 */
package animation

/**
 * Base of the tweens: [tick] hands the blend factor k (0 at the current value, 1 at the target)
 * to [update], which writes the blended values.
 */
abstract class Tween {
    fun tick(k: Float) {
        update(k)
    }

    protected abstract fun update(k: Float)
}
