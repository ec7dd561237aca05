/*
 * Animates an x and y pair by keeping one FloatTween per axis and forwarding ticks, targets and
 * snaps to both.
 */
package animation

import util.Wrapper

class PointTween(
        xWrapper: Wrapper<Float>,
        yWrapper: Wrapper<Float>) : Tween() {
    private var xTween: FloatTween = FloatTween(xWrapper)
    private var yTween: FloatTween = FloatTween(yWrapper)

    override fun update(k: Float) {
        xTween.tick(k)
        yTween.tick(k)
    }

    fun setTarget(x: Float, y: Float) {
        xTween.setTarget(x)
        yTween.setTarget(y)
    }

    /**
     * Sets the current values.
     */
    fun snapTo(x: Float, y: Float) {
        // Only the start values change, and no wrapper is written here.
        xTween.setCurrent(x)
        yTween.setCurrent(y)
    }
}
